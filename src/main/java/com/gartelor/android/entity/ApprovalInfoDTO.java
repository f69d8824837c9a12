/*
 * Carries one approval record: a status code, approval and creation times, an id, a rejection
 * remark and a list of items, each item pairing a key with a path. Both the record and ItemsItem
 * implement Serializable, and status is the only field with a setter.
 */
package com.gartelor.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ApprovalInfoDTO implements Serializable {
    private ArrayList<ItemsItem> items;

    private int status;
    private String approvalTime;
    private String createdAt;
    private String id;
    private String rejectRemark;
    /**
     * The only field that can be changed through a method after the object exists.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    // 身份证正面
    public static final String id_card_front="id_card_front";
    //身份证反面
    public static final String id_card_back="id_card_back";
    //营业执照面
    public static final String business_license="business_license";
    //法人身份证面
    public static final String corporate_id="corporate_id";
    //教师资格证面
    public static final String teacher_qualification_certificate="teacher_qualification_certificate";
    //教师编制面
    public static final String teacher_work_card="teacher_work_card";
    //校/单位证明面
    public static final String school_unit_certificate="school_unit_certificate";


    public String getCreatedAt() {
        return createdAt;
    }

    public String getApprovalTime() {
        return approvalTime;
    }

    public String getRejectRemark() {
        return rejectRemark;
    }

    public String getId() {
        return id;
    }

    public ArrayList<ItemsItem> getItems() {
        return items;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Must be Serializable as well, because serializing the record walks the items list and a
     * non-serializable element makes it throw NotSerializableException.
     */
    public static class ItemsItem implements Serializable{
        private String itemKey;
        private String path;

        public String getPath() {
            return path;
        }

        public String getItemKey() {
            return itemKey;
        }
    }
}
