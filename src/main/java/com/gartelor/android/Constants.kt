/*
 * Builds the app's server URLs once, the first time the object is touched. BASE comes from the
 * string resource server_url, API adds "api/", and each endpoint is API plus a fixed path. BASE is
 * read through App.getContext(), so nothing may reach this object before App.onCreate has stored
 * the instance, or the lateinit read throws. Paths are joined by plain concatenation, so
 * server_url needs its own trailing "/" for them to come out right. The object also holds small
 * fixed lists for pickers: genders, and job directions paired with their codes by index.
 */
package com.gartelor.android

import com.gartelor.android.entity.KeyValuePair

/**
 * The server's endpoints, on the base URL of the string resource server_url. A name ending in "/"
 * is a prefix that callers complete with an id or a type.
 */
object Constants {
    /**
     * Evaluated a single time, when the object initializes, so a later change of configuration
     * does not reach URLs already built.
     */
    private val BASE = App.getContext().getString(R.string.server_url)
    /**
     * Every endpoint below hangs off this. For example, login becomes the value of server_url
     * followed by "api/login".
     */
    private val API = BASE + "api/"

    /** Stored files are served under this URL; an uploaded file's path is appended to it. */
    val ADDRESS_URL = BASE + "files/"

    /** Folder (under the app's files dir) for downloads and temporary pictures. */
    const val pictureTempPath = "pictureTemp"

    /**
     * Each pair carries the code M or F as its key and the label as its value, so a picker shows
     * the label and a request sends the code.
     */
    val genderArray = listOf(KeyValuePair("M", "男"), KeyValuePair("F", "女"))

    /** Job directions shown to the user; positionDirectionCodes holds their codes, by index. */
    val positionDirections = listOf("技术方向", "营销方向", "管理方向")
    /**
     * Must keep the same length and order as positionDirections. Index 0 pairs 技术方向 with
     * technology, and index 2 pairs 管理方向 with manage. A new direction has to go into both lists at
     * the same index.
     */
    val positionDirectionCodes = listOf("technology", "marketing", "manage")

    // account
    val login = API + "login"
    val register = API + "register"
    val sendCode = API + "sms/code"
    val forgetPwd = API + "password/reset"
    val loginOut = API + "logout"
    val loginOff = API + "account/cancel"
    val getSystemConfig = API + "system/config"
    val getUserAgreement = API + "system/agreement"
    val upload = API + "upload"
    val approval = API + "approval"
    val addFeedback = API + "feedback"

    // dictionaries
    val getEducationList = API + "dict/education"
    val getJobStatusList = API + "dict/job-status"
    val getSkillLabel = API + "dict/skill-labels"
    val getWelfares = API + "dict/welfares"
    val getSchoolList = API + "schools"
    val certInfos = API + "dict/certificates"
    val banners = API + "banners/"

    // seeker, teacher and company profiles
    val seekerMy = API + "seeker/my"
    val seekerModifyMy = API + "seeker/modify"
    val seekerEditAvatar = API + "seeker/avatar"
    val teacherMy = API + "teacher/my"
    val teacherModifyMy = API + "teacher/modify"
    val teacherEditAvatar = API + "teacher/avatar"
    val teacherDetail = API + "teacher/detail/"
    val companyMy = API + "company/my"
    val companyModifyMy = API + "company/modify"
    val companyEditAvatar = API + "company/avatar"
    val companyDetail = API + "company/detail/"
    val companys = API + "companies"

    // resume
    val onlineResume = API + "resume/my"
    val otherResume = API + "resume/detail/"
    val resumeList = API + "resume/list"
    val searchResume = API + "resume/search"
    val resumeSetWantJob = API + "resume/want-job"
    val resumeSetEducation = API + "resume/education"
    val resumeSetExperience = API + "resume/experience"
    /**
     * Reading and saving certificates share the path resume/certificates; only the save suffix
     * tells the two apart.
     */
    val resumeGetCertificates = API + "resume/certificates"
    val resumeSetCertificates = API + "resume/certificates/save"
    val resumeDelCertificate = API + "resume/certificates/delete/"
    val resumeFile = API + "resume/file"
    val delResumeFile = API + "resume/file/delete"
    val resumeSetCombatVideo = API + "resume/combat-video"
    val personnelTags = API + "personnel/tags"
    val allTag = API + "personnel/tags/all"
    val addPersonnelTag = API + "personnel/tags/show"
    val setPersonnelTagShow = API + "personnel/medals/show"
    val medal = API + "personnel/medals"
    /**
     * Listing and adding are complete paths, while delCombatVideo ends in "/" and so needs the
     * caller's suffix.
     */
    val getCombatVideoList = API + "combat-video/list"
    val addCombatVideo = API + "combat-video/add"
    val delCombatVideo = API + "combat-video/delete/"

    // positions
    val positionList = API + "position/list"
    val searchPosition = API + "position/search"
    val positionDetail = API + "position/detail/"
    val savePosition = API + "position/save"
    val delPosition = API + "position/delete/"
    val sendPosition = API + "position/send/"
    val getSendPosition = API + "position/sent"
    val companyPositions = API + "company/positions"
    /**
     * This one takes a suffix, while delSendRecord below is complete as it stands.
     */
    val getPositionDeliveryRecord = API + "position/deliveries/"
    val delSendRecord = API + "position/deliveries/delete"

    // collections
    val collection = API + "collection"
    val getCollectionCourse = API + "collection/courses"
    val getCollectionCompany = API + "collection/companies"
    val getCollectionPosition = API + "collection/positions"

    // courses
    val courseHome = API + "course/home"
    val coursePage = API + "course/page"
    val courseCategories = API + "course/categories/"
    val courseDetail = API + "course/detail/"
    val courseChapters = API + "course/chapters/"
    val courseCertificates = API + "course/certificates/"
    val coursePositions = API + "course/positions/"
    val courseShareCount = API + "course/share/"
    /**
     * Like and unlike are separate prefixes, each completed by the caller, rather than one path
     * that toggles.
     */
    val couseLike = API + "course/like/"
    val couseUnLike = API + "course/unlike/"
    val viewCount = API + "course/view/"
    val finishCourse = API + "course/study-record"
    val courseExercises = API + "course/exercises"
    val courseCombatVideo = API + "course/combat-video/"
    val pageCourse = API + "course/studying"
    val pageFinishExercises = API + "course/finished-exercises"
    val teacherCourses = API + "teacher/courses"
    val teacherCourseCreate = API + "teacher/course/create"
    val teacherCourseEdit = API + "teacher/course/edit"
    val teacherCourseDelete = API + "teacher/course/delete/"
    val news = API + "news"
    val newsDetail = API + "news/detail/"
    /** Callers append "/" + id for one exam. */
    val exam = API + "exam"

    // company training and staff
    val companyCourseGroup = API + "company/course-groups"
    val companyCreateGroup = API + "company/course-groups/create"
    val removeCourseGroup = API + "company/course-groups/delete"
    val companyCourses = API + "company/courses"
    val companyCreateCourse = API + "company/courses/create"
    val companyChooseCourse = API + "company/courses/choose"
    /**
     * Unlike removeCourseGroup above, which is complete, this delete path needs a suffix.
     */
    val companyDeletCourse = API + "company/courses/delete/"
    val companyStaffs = API + "company/staffs"
    val addCompanyStaff = API + "company/staffs/add"
    val companyListUser = API + "company/course-staffs"
    val companySaveUser = API + "company/course-staffs/save"
    val companyStudyRecord = API + "company/study-record/"
    val myCompany = API + "employee/company"
    /**
     * Takes a suffix. CompanySimpleInfoDTO carries both an id and a companyId, and the caller
     * decides which of the two goes here.
     */
    val quitCompany = API + "employee/quit/"
    val userCompanyCourse = API + "employee/courses"
}
