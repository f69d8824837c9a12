/*
 * Holds a company profile read through getters only: identity fields, contact phone, region codes,
 * coordinates, staff count in two string forms, tag names and a list of CompanyFileInfo files.
 * getAddressName is the only method that derives a value, turning the dash-separated region name
 * into one unbroken string.
 */
package com.gartelor.android.entity;

import android.text.TextUtils;

import java.util.List;

public class CompanyInfoDTO{

    /**
     * Held as a String, with a separate text form kept in staffNumText.
     */
    private String staffNum;

    private String staffNumText;
    private String address;
    private String areaCode;
    private String cityCode;
    private String creditCode;
    private List<CompanyFileInfo> files;
    private String id;
    private String introduction;
    /**
     * Latitude and longitude are stored as strings, so callers must parse them before any numeric
     * use.
     */
    private String latitude;
    private String legalPerson;
    private String logo;
    private String longitude;
    private String name;
    private String provinceCode;
    private String telPhone;
    private String typeDesc;
    private String userId;
    private String addressCodeName;
    private List<String> tagNames;

    public String getStaffNumText() {
        return staffNumText;
    }

    public String getStaffNum() {
        return staffNum;
    }

    public List<String> getTagNames() {
        return tagNames;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public List<CompanyFileInfo> getFiles() {
        return files;
    }

    public String getAddress() {
        return address;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getAddressCodeName() {
        return addressCodeName;
    }

    /**
     * Null or empty names are returned unchanged, which also keeps replace from being called on
     * null; otherwise every dash is removed, e.g. "A-B-C" becomes "ABC".
     */
    public String getAddressName() {
        return TextUtils.isEmpty(addressCodeName)?addressCodeName:addressCodeName.replace("-","");
    }



    public String getUserId() {
        return userId;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public String getCreditCode() {
        return creditCode;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }
}
