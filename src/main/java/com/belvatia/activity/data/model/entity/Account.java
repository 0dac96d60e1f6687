/*
 * Holds one user's account profile as a mutable bean. Its fields cover a nullable Long row id,
 * login and membership flags, grade, names and avatar, and third-party login fields. They also
 * cover per-subject version strings, membership day counts with expiry strings, location and a
 * login token. The full constructor fills all twenty-nine fields in declaration order. The empty
 * one leaves them at Java defaults: null, false, 0. Getters and setters each touch one field with
 * no checks; isThirdLogin is the only method that combines fields.
 */
package com.belvatia.activity.data.model.entity;

import android.text.TextUtils;

public class Account {
    /**
     * Boxed, so it stays null until a value is set.
     */
    private Long _id;//id
    private boolean isRegistered;//是否登录
    private String userId;//用户id
    private String hjzId;//账号
    private int gradeInt;//年级
    private String gradeStr;//年级文字描述
    private boolean isVip;//是否是vip用户
    private boolean isExpVip;//是否是体验vip
    private String userName;//用户名
    private String avatar;//头像
    private String gender;
    private String phone;//手机号
    private String thirdPlatform;//三方登录标识
    private String thirdId;//三方用户ID
    private String thirdName;//三方用户名
    private String thirdGender;//三方性别
    private String chineseVersion;//语文版本
    private String mathVersion;//数学版本
    private String englishVersion;//英语版本
    private boolean showDiandu;//语文点读显示与否
    /**
     * Each day count and its date string are separate fields; nothing here keeps them consistent
     * with each other.
     */
    private int expVipDays;//体验vip剩余天数
    private String expVipDate;//体验vip到期时间
    private int vipDays;//vip剩余天数
    private String vipDate;//vip到期时间
    private String province;//省
    private String city;//城市
    private String loginToken;//登录token
    /**
     * Read by both getAdmin and isAdmin.
     */
    private boolean admin;
    private boolean isNewUser;

    /**
     * Arguments follow the field declaration order. Swapping two neighbouring String or boolean
     * arguments still compiles but stores the values in the wrong fields.
     */
    public Account(Long _id, boolean isRegistered, String userId, String hjzId, int gradeInt, String gradeStr, boolean isVip, boolean isExpVip, String userName, String avatar, String gender, String phone, String thirdPlatform, String thirdId, String thirdName, String thirdGender, String chineseVersion, String mathVersion, String englishVersion, boolean showDiandu, int expVipDays, String expVipDate, int vipDays, String vipDate, String province, String city, String loginToken, boolean admin, boolean isNewUser) {
        this._id = _id;
        this.isRegistered = isRegistered;
        this.userId = userId;
        this.hjzId = hjzId;
        this.gradeInt = gradeInt;
        this.gradeStr = gradeStr;
        this.isVip = isVip;
        this.isExpVip = isExpVip;
        this.userName = userName;
        this.avatar = avatar;
        this.gender = gender;
        this.phone = phone;
        this.thirdPlatform = thirdPlatform;
        this.thirdId = thirdId;
        this.thirdName = thirdName;
        this.thirdGender = thirdGender;
        this.chineseVersion = chineseVersion;
        this.mathVersion = mathVersion;
        this.englishVersion = englishVersion;
        this.showDiandu = showDiandu;
        this.expVipDays = expVipDays;
        this.expVipDate = expVipDate;
        this.vipDays = vipDays;
        this.vipDate = vipDate;
        this.province = province;
        this.city = city;
        this.loginToken = loginToken;
        this.admin = admin;
        this.isNewUser = isNewUser;
    }

    /**
     * Leaves every field at its default: null objects, false flags and zero counts.
     */
    public Account() {
    }

    /**
     * Returns the same value as isAdmin; both read the single admin field.
     */
    public boolean getAdmin() {
        return this.admin;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getChineseVersion() {
        return this.chineseVersion;
    }

    public String getCity() {
        return this.city;
    }

    public String getEnglishVersion() {
        return this.englishVersion;
    }

    public String getExpVipDate() {
        return this.expVipDate;
    }

    public int getExpVipDays() {
        return this.expVipDays;
    }

    public String getGender() {
        return this.gender;
    }

    public int getGradeInt() {
        return this.gradeInt;
    }

    public String getGradeStr() {
        return this.gradeStr;
    }

    public String getHjzId() {
        return this.hjzId;
    }

    /**
     * Boolean accessors keep the field's is prefix after get, so isExpVip is read by getIsExpVip
     * and written by setIsExpVip.
     */
    public boolean getIsExpVip() {
        return this.isExpVip;
    }

    public boolean getIsNewUser() {
        return this.isNewUser;
    }

    public boolean getIsRegistered() {
        return this.isRegistered;
    }

    public boolean getIsVip() {
        return this.isVip;
    }

    public String getLoginToken() {
        return this.loginToken;
    }

    public String getMathVersion() {
        return this.mathVersion;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getProvince() {
        return this.province;
    }

    public boolean getShowDiandu() {
        return this.showDiandu;
    }

    public String getThirdGender() {
        return this.thirdGender;
    }

    public String getThirdId() {
        return this.thirdId;
    }

    public String getThirdName() {
        return this.thirdName;
    }

    public String getThirdPlatform() {
        return this.thirdPlatform;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getVipDate() {
        return this.vipDate;
    }

    public int getVipDays() {
        return this.vipDays;
    }

    /**
     * The underscored accessor pair matches the _id field name.
     */
    public Long get_id() {
        return this._id;
    }

    public boolean isAdmin() {
        return this.admin;
    }

    public boolean isThirdLogin() {
        // True only when thirdPlatform is not exactly "phone" and thirdId is non-empty.
        // TextUtils.equals is null-safe, so platform null with thirdId "abc" gives true. Platform
        // "phone" gives false with any thirdId, and a null or empty thirdId gives false with any
        // platform.
        return !TextUtils.equals("phone", getThirdPlatform()) && !TextUtils.isEmpty(getThirdId());
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChineseVersion(String chineseVersion) {
        this.chineseVersion = chineseVersion;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEnglishVersion(String englishVersion) {
        this.englishVersion = englishVersion;
    }

    public void setExpVipDate(String expVipDate) {
        this.expVipDate = expVipDate;
    }

    /**
     * Setters store values as given; a negative day count or an empty string is kept unchanged.
     */
    public void setExpVipDays(int expVipDays) {
        this.expVipDays = expVipDays;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGradeInt(int gradeInt) {
        this.gradeInt = gradeInt;
    }

    public void setGradeStr(String gradeStr) {
        this.gradeStr = gradeStr;
    }

    public void setHjzId(String hjzId) {
        this.hjzId = hjzId;
    }

    public void setIsExpVip(boolean isExpVip) {
        this.isExpVip = isExpVip;
    }

    public void setIsNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setIsRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    /**
     * The token is held as a plain field and kept as long as this object lives.
     */
    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setMathVersion(String mathVersion) {
        this.mathVersion = mathVersion;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setShowDiandu(boolean showDiandu) {
        this.showDiandu = showDiandu;
    }

    public void setThirdGender(String thirdGender) {
        this.thirdGender = thirdGender;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVipDate(String vipDate) {
        this.vipDate = vipDate;
    }

    public void setVipDays(int vipDays) {
        this.vipDays = vipDays;
    }

    /**
     * Accepts null, which returns the object to the state it has before it gets a row id.
     */
    public void set_id(Long _id) {
        this._id = _id;
    }
}
