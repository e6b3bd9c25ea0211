/*
 * Holds the role state a game reports on events such as entering the game or levelling up.
 * TwConnectSDK.submitExtendData turns the object into JSON, keeps that string in memory and saves
 * it through SPUtils under "eltator_user_extra_data" until a logout or account deletion clears
 * both. It then hands the object and its data type to the lifecycle proxy and sends it to the
 * server only while a user is logged in. Every field is tied to a snake_case key by
 * @SerializedName, so the stored JSON and the server payload follow those keys rather than the
 * Java names.
 */
package com.eltator.game.sdk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Role data the game submits (role report); kept as JSON by the SDK for the menu pages. */
public class TWUserExtraData implements Serializable {
    /**
     * Java serialization compares this value when reading an instance back, so it stays fixed
     * while serialized copies must remain readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Passed on as its decimal string, so dataType 3 reaches the lifecycle proxy as the ext "3".
     * No range is checked here.
     */
    @SerializedName("data_type")
    private int dataType;
    @SerializedName("event_type")
    private String eventType;
    @SerializedName("additional_parameters")
    private String additionalParameters;
    /**
     * An int, unlike the String "user_id" in TWPayParams. A missing key reads back as 0.
     */
    @SerializedName("user_id")
    private int userID;
    /**
     * The class has no setter for this field, so it stays null unless the object is filled by JSON
     * deserialization.
     */
    @SerializedName("server_platform")
    private String serverPlatform;
    @SerializedName("server_id")
    private String serverID;
    @SerializedName("server_name")
    private String serverName;
    @SerializedName("role_id")
    private String roleID;
    @SerializedName("role_name")
    private String roleName;
    /**
     * A String here, while TWPayParams stores "role_level" as an int, so the same level has a
     * different JSON type in the two payloads.
     */
    @SerializedName("role_level")
    private String roleLevel;
    /**
     * This long and the ones for "role_grade_utime" and "total_online_time" read back as 0 when
     * their key is absent. Their units are whatever the game sends, and nothing here converts
     * them.
     */
    @SerializedName("role_create_time")
    private long roleCreateTime;
    @SerializedName("role_gender")
    private int roleGender;
    @SerializedName("profession")
    private String profession;
    /**
     * This field and "professionroleid", "power" and "vip" are ints, so an absent key reads back
     * as 0 and cannot be told apart from a real zero.
     */
    @SerializedName("professionid")
    private int professionid;
    @SerializedName("professionroleid")
    private int professionroleid;
    @SerializedName("professionrolename")
    private String professionrolename;
    @SerializedName("power")
    private int power;
    /**
     * An int here but a String in TWPayParams, so the "vip" key changes JSON type between the role
     * report and the pay parameters.
     */
    @SerializedName("vip")
    private int vip;
    /**
     * The amount-like values "money_num", "balance" and "total_pay_amount" are Strings, so they
     * reach the JSON exactly as the game formats them, with no rounding or parsing.
     */
    @SerializedName("money_num")
    private String moneyNum;
    @SerializedName("guild_id")
    private String guildId;
    @SerializedName("guild_name")
    private String guildName;
    @SerializedName("guild_level")
    private String guildLevel;
    @SerializedName("guild_leader")
    private String guildLeader;
    @SerializedName("role_grade_desc")
    private String roleGradeDesc;
    @SerializedName("role_grade_utime")
    private long roleGradeUTime;
    @SerializedName("balance")
    private String balance;
    @SerializedName("total_pay_amount")
    private String totalPayAmount;
    @SerializedName("total_online_time")
    private long totalOnlineTime;

    /**
     * submitExtendData reads this to tag the lifecycle event before the role is sent to the
     * server.
     */
    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getAdditionalParameters() {
        return additionalParameters;
    }

    public void setAdditionalParameters(String additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /**
     * Returns null for objects built through the setters, since nothing else assigns this field.
     */
    public String getServerPlatform() {
        return serverPlatform;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public int getRoleGender() {
        return roleGender;
    }

    public void setRoleGender(int roleGender) {
        this.roleGender = roleGender;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public int getProfessionid() {
        return professionid;
    }

    public void setProfessionid(int professionid) {
        this.professionid = professionid;
    }

    public int getProfessionroleid() {
        return professionroleid;
    }

    public void setProfessionroleid(int professionroleid) {
        this.professionroleid = professionroleid;
    }

    public String getProfessionrolename() {
        return professionrolename;
    }

    public void setProfessionrolename(String professionrolename) {
        this.professionrolename = professionrolename;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public String getGuildId() {
        return guildId;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public String getGuildName() {
        return guildName;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public String getGuildLevel() {
        return guildLevel;
    }

    public void setGuildLevel(String guildLevel) {
        this.guildLevel = guildLevel;
    }

    public String getGuildLeader() {
        return guildLeader;
    }

    public void setGuildLeader(String guildLeader) {
        this.guildLeader = guildLeader;
    }

    public String getRoleGradeDesc() {
        return roleGradeDesc;
    }

    public void setRoleGradeDesc(String roleGradeDesc) {
        this.roleGradeDesc = roleGradeDesc;
    }

    public long getRoleGradeUTime() {
        return roleGradeUTime;
    }

    public void setRoleGradeUTime(long roleGradeUTime) {
        this.roleGradeUTime = roleGradeUTime;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTotalPayAmount() {
        return totalPayAmount;
    }

    public void setTotalPayAmount(String totalPayAmount) {
        this.totalPayAmount = totalPayAmount;
    }

    public long getTotalOnlineTime() {
        return totalOnlineTime;
    }

    public void setTotalOnlineTime(long totalOnlineTime) {
        this.totalOnlineTime = totalOnlineTime;
    }
}
