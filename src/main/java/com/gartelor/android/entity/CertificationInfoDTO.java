/*
 * Holds one certification listing: title, synopsis, introduction, cover, links, creation time, an
 * int type, tag names, mechanism paths and a list of addresses, all read through getters only.
 */
package com.gartelor.android.entity;

import java.util.List;

public class CertificationInfoDTO {
    /**
     * Each entry is an AddressListItem, which pairs a name with an address string.
     */
    private List<AddressListItem> addressList;
    private String cover;
    private String createdAt;
    private String id;
    private String introduction;
    private String links;
    private List<String> mechanismPaths;
    private String synopsis;
    private List<String> tagNames;
    private String title;
    private int type;

    public String getCover() {
        return cover;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public List<String> getMechanismPaths() {
        return mechanismPaths;
    }

    public List<AddressListItem> getAddressList() {
        return addressList;
    }

    public String getLinks() {
        return links;
    }

    public String getId() {
        return id;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }



    public String getIntroduction() {
        return introduction;
    }

    public List<String> getTagNames() {
        return tagNames;
    }
}
