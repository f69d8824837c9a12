/*
 * Holds contact and location settings as strings: qq, wechat, phone, email, region codes, address
 * and coordinates. It exposes getters only and implements Serializable, so Java serialization can
 * write it out.
 */
package com.gartelor.android.entity;

import java.io.Serializable;

public class SystemConfigInfoDTO implements Serializable {

    private String qq;
    private String cityCode;
    private String wechat;
    private String areaCode;
    private String address;
    private String phone;
    private String provinceCode;
    /**
     * Longitude and latitude are strings rather than numbers, so they must be parsed before use.
     */
    private String longitude;
    private String latitude;
    private String email;
    /**
     * Returned raw, without the "-" stripping that PositionInfoDTO.getAddressName applies.
     */
    private String addressCodeName;

    public String getQq() {
        return qq;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getWechat() {
        return wechat;
    }

    public String getAddressCodeName() {
        return addressCodeName;
    }

    public String getEmail() {
        return email;
    }

    public String getLongitude() {
        return longitude;
    }
}
