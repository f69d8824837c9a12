/*
 * Bundles the values gathered for a company form: name, code, master text, a chosen LocationInfo,
 * detail address, front and back card image paths and a list of CertificatesInfo. All eight are
 * set once by the constructor and only read afterwards, since no setters exist.
 */
package com.gartelor.android.entity;

import java.util.ArrayList;

public class CompanyFillInfo {
    private String companyNameText;
    private String companyCodeText;
    private String companyMasterText;
    private LocationInfo chooseLocation;
    private String detailAddressText;
    private String cardFrontImagePath;
    private String cardBackImagePath;
    private  ArrayList<CertificatesInfo> mCertificatesList;

    /**
     * Arguments are stored as given with no null or empty checks, so a getter returns null
     * wherever the caller passed null.
     */
    public CompanyFillInfo(String companyNameText,
                       String companyCodeText,
                       String companyMasterText,
                       LocationInfo chooseLocation,
                       String detailAddressText,
                       String cardFrontImagePath,
                       String cardBackImagePath,
                       ArrayList<CertificatesInfo> mCertificatesList) {
        this.companyNameText = companyNameText;
        this.companyCodeText = companyCodeText;
        this.companyMasterText = companyMasterText;
        this.chooseLocation = chooseLocation;
        this.detailAddressText = detailAddressText;
        this.cardFrontImagePath = cardFrontImagePath;
        this.cardBackImagePath = cardBackImagePath;
        this.mCertificatesList = mCertificatesList;
    }

    public String getCompanyNameText() {
        return companyNameText;
    }

    public String getCompanyCodeText() {
        return companyCodeText;
    }

    public String getCompanyMasterText() {
        return companyMasterText;
    }


    public LocationInfo getChooseLocation() {
        return chooseLocation;
    }

    public String getDetailAddressText() {
        return detailAddressText;
    }

    public String getCardFrontImagePath() {
        return cardFrontImagePath;
    }

    public String getCardBackImagePath() {
        return cardBackImagePath;
    }

    /**
     * Returns the same list object the constructor received, not a copy; changes made through
     * either reference are seen by both.
     */
    public ArrayList<CertificatesInfo> getCertificatesList() {
        return mCertificatesList;
    }


}
