/*
 * Holds one address entry's name and address text, read through getters only.
 */
package com.gartelor.android.entity;

public class AddressListItem {
    private String address;
    private String name;

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}
