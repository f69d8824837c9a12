/*
 * Holds one job posting. Salary and experience ranges are int pairs, region codes are ints, and
 * there are HR contact fields, welfare and skill labels as KeyValuePair lists, and a nested
 * CompanyInfoDTO. Only isShow has a setter, so it is the one flag callers can change after
 * loading. getAddressName is the only derived value: it strips "-" from the region name.
 */
package com.gartelor.android.entity;

import android.text.TextUtils;

import java.util.List;

public class PositionInfoDTO {

    private boolean isSend;
    private String address;
    /**
     * Region codes are ints here, whereas PersonDetailInfo keeps them as strings.
     */
    private int provinceCode;
    private int cityCode;
    private int areaCode;
    private int num;
    private String hrWork;
    private String description;
    /**
     * Each min and max pair is stored as separate fields, and this class does not enforce any
     * ordering between them.
     */
    private int maxExperience;
    private String demand;
    private int minExperience;
    private String positionName;
    private String createdAt;
    private int companyId;
    private String id;
    private boolean isShow;
    private String addressCodeName;
    private int maxSalary;
    private String hrName;
    private int minSalary;
    private String hrImg;
    /**
     * Coordinates are kept as strings, so callers must parse them before any numeric use.
     */
    private String longitude;
    private String latitude;
    private String approvalNum;
    private String education;
    private List<KeyValuePair> welfares;
    private CompanyInfoDTO companyInfo;
    private String educationValue;
    private boolean isCollection;

    private List<KeyValuePair> skillLabel;

    public String getHrImg() {
        return hrImg;
    }

    public String getHrName() {
        return hrName;
    }

    public String getHrWork() {
        return hrWork;
    }

    public String getApprovalNum() {
        return approvalNum;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getMaxSalary() {
        return maxSalary;
    }

    public String getAddress() {
        return address;
    }

    public String getEducation() {
        return education;
    }

    public int getCityCode() {
        return cityCode;
    }

    /**
     * Unlike PersonDetailInfo.getAddressShowText, a null or empty addressCodeName is returned
     * unchanged, so this can return null. Otherwise every "-" is removed, so "A-B" gives "AB".
     */
    public String getAddressName() {

        return TextUtils.isEmpty(addressCodeName) ? addressCodeName : addressCodeName.replace("-", "");
    }

    public CompanyInfoDTO getCompanyInfo() {
        return companyInfo;
    }

    public int getProvinceCode() {
        return provinceCode;
    }

    public int getNum() {
        return num;
    }

    public boolean isIsCollection() {
        return isCollection;
    }

    public String getDescription() {
        return description;
    }

    public int getMaxExperience() {
        return maxExperience;
    }

    public int getMinSalary() {
        return minSalary;
    }

    public String getAddressCodeName() {
        return addressCodeName;
    }

    public String getDemand() {
        return demand;
    }

    public boolean isIsShow() {
        return isShow;
    }

    /**
     * Writes the field read by isIsShow; note that the getter keeps the doubled "Is" prefix.
     */
    public void setShow(boolean show) {
        isShow = show;
    }

    public String getPositionName() {
        return positionName;
    }

    public List<KeyValuePair> getWelfares() {
        return welfares;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public int getCompanyId() {
        return companyId;
    }

    public boolean isIsSend() {
        return isSend;
    }

    public String getId() {
        return id;
    }

    public String getEducationValue() {
        return educationValue;
    }

    public int getMinExperience() {
        return minExperience;
    }

    public List<KeyValuePair> getSkillLabel() {
        return skillLabel;
    }
}
