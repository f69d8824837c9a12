/*
 * Holds a person's profile and resume as a read-only bean. It has flat string fields plus nested
 * ResumeFile, WantJob, experience, certificate, tag and medal objects. After construction only
 * setCollection changes a field. Two getters derive display text from stored values:
 * getBirthdayYear cuts the leading part from birthday, and getAddressShowText joins the region
 * name with the street address.
 */
package com.gartelor.android.entity;

import android.text.TextUtils;

import java.util.List;

public class PersonDetailInfo {

    /**
     * Describes an attached resume file by path, size text, owner id and remark, all kept as
     * strings with getters only.
     */
    public static class ResumeFile {

        private String path;
        private String fileSize;
        private String userId;
        private String remark;

        public String getPath() {
            return path;
        }

        public String getFileSize() {
            return fileSize;
        }

        public String getRemark() {
            return remark;
        }

        public String getUserId() {
            return userId;
        }
    }


    /**
     * Describes the wanted job: title, province and city codes, a status with its display value,
     * and a salary range held as int minMoney and maxMoney.
     */
    public static class WantJob {

        private String cityCode;
        private int maxMoney;
        private String status;
        private String codeName;
        private int minMoney;
        private String wantJob;
        private String userId;
        private String id;
        private String provinceCode;
        private String statusValue;

        public String getWantJob() {
            return wantJob;
        }

        public String getCityCode() {
            return cityCode;
        }

        public String getProvinceCode() {
            return provinceCode;
        }


        public String getStatusValue() {
            return statusValue;
        }

        public String getCodeName() {
            return codeName;
        }

        public int getMinMoney() {
            return minMoney;
        }

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public int getMaxMoney() {
            return maxMoney;
        }

        public String getStatus() {
            return status;
        }
    }

    private String sex;
    private String introduction;
    private String educationValue;
    private String avatar;
    private String education;
    /**
     * 工作年限
     */
    private String workYear;
    private String name;
    private String joinWorkTime;
    private String address;
    private String telPhone;
    private String graduationSchool;
    private String schoolId;
    private String professorMajor;
    private String cityCode;
    private String userId;
    private String email;
    private ResumeFile resumeFile;
    /**
     * This flag has two getters, isAttestation() and isIsAttestation(), and both return the same
     * field.
     */
    private boolean isAttestation;
    private String areaCode;
    private String birthday;
    private String nativePlace;
    private String provinceCode;
    private String addressCodeName;
    private String positionSchool;
    private String combatVideo;
    private String type;
    private WantJob wantJob;
    /**
     * The experience, certificate and tag lists are returned exactly as held, without a copy and
     * without replacing null.
     */
    private List<WorkExperienceDTO> workExps;
    private List<EducationalExperienceDTO> educExps;
    private List<CertificatesInfo> certificates;

    private String idCard;
    private String major;
    /**
     * isCollection is the only field with a setter, so it can be toggled locally after the profile
     * is loaded.
     */
    private boolean isCollection;
    private String combatVideoPath;
    /**
     * Like isAttestation, this flag is read by both isResumeFile() and isIsResumeFile().
     */
    private boolean isResumeFile;
    private List<PersonnelTagDTO> tags;
    /**
     * medalList and isShowMedal are independent: isShowMedal() returns only the flag and never
     * looks at medalList.
     */
    private MedalWrapperInfo medalList;
    private boolean isShowMedal;

    private CompatVideoDTO combatVideoInfo;

    public boolean isShowMedal() {
        return isShowMedal;
    }

    public MedalWrapperInfo getMedalList() {
        return medalList;
    }

    public String getJoinWorkTime() {
        return joinWorkTime;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public CompatVideoDTO getCombatVideoInfo() {
        return combatVideoInfo;
    }

    public List<PersonnelTagDTO> getTags() {
        return tags;
    }

    public boolean isResumeFile() {
        return isResumeFile;
    }

    public boolean isAttestation() {
        return isAttestation;
    }

    public String getPositionSchool() {
        return positionSchool;
    }

    public String getProfessorMajor() {
        return professorMajor;
    }

    public List<EducationalExperienceDTO> getEducExps() {
        return educExps;
    }

    public List<WorkExperienceDTO> getWorkExps() {
        return workExps;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Returns the text before the first "-" in birthday, or "" when birthday is null or empty. For
     * example, "x-y-z" gives "x", and a value with no "-" comes back whole. Because split drops
     * trailing empty strings, a birthday of just "-" yields an empty array and the method returns
     * "". A leading "-" gives an empty first piece, which is also "".
     */
    public String getBirthdayYear() {
        if (TextUtils.isEmpty(birthday)) {
            return "";
        }
        String[] temp = birthday.split("-");
        if (null != temp && temp.length >= 1) {
            return temp[0];
        }
        return "";
    }

    public WantJob getWantJob() {
        return wantJob;
    }

    public String getEducation() {
        return education;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getIdCard() {
        return idCard;
    }

    public ResumeFile getResumeFile() {
        return resumeFile;
    }

    public String getType() {
        return type;
    }

    public String getAddressCodeName() {
        return addressCodeName;
    }

    /**
     * Detailed form, identical to getAddressShowText(true), so the street address is appended.
     */
    public String getAddressShowText() {
        return getAddressShowText(true);
    }

    /**
     * Returns "" when addressCodeName is null or empty, even if address is set. Otherwise every
     * "-" is removed from addressCodeName, and address is appended when isDetail is true. For
     * example, "A-B-C" with address "D" gives "ABCD", or just "ABC" when isDetail is false.
     */
    public String getAddressShowText(boolean isDetail) {
        return TextUtils.isEmpty(addressCodeName) ? "" : addressCodeName.replace("-", "") + (isDetail ? address : "");
    }

    public String getCombatVideoPath() {
        return combatVideoPath;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public String getMajor() {
        return major;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getCombatVideo() {
        return combatVideo;
    }

    public String getEducationValue() {
        return educationValue;
    }

    public String getEmail() {
        return email;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getAddress() {
        return address;
    }

    public boolean isIsResumeFile() {
        return isResumeFile;
    }

    public String getGraduationSchool() {
        return graduationSchool;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getSex() {
        return sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isIsAttestation() {
        return isAttestation;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public List<CertificatesInfo> getCertificates() {
        return certificates;
    }

    public String getName() {
        return name;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public String getWorkYear() {
        return workYear;
    }
}
