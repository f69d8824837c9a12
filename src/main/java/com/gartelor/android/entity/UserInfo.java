package com.gartelor.android.entity;

import java.io.Serializable;

/**
 * The logged-in account, cached by UserManager. userRole travels as the role's remote name
 * ("personnel", "teacher", "company").
 */
public class UserInfo implements Serializable {
    private String userToken;
    private String userId;
    private String userRole;
    private String companyId;
    private String loginPhone;

    public String getUserToken() {
        return userToken;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * An unknown or missing role reads as Seeker.
     */
    public UserRole getUserRole() {
        for (UserRole role : UserRole.values()) {
            if (role.getRemote().equals(userRole)) return role;
        }
        return UserRole.Seeker;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getLoginPhone() {
        return loginPhone;
    }
}
