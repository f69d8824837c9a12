package com.gartelor.android.entity;

/**
 * The company an employee belongs to: id is the membership record, companyId the company, name and
 * phone the employee's.
 */
public class CompanySimpleInfoDTO {
    private String id;
    private String companyId;
    private String companyName;
    private String name;
    private String phone;

    public String getId() {
        return id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
