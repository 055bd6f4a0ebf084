/*
 * Holds the register form's values, filled through setters and read through getters. Every field
 * is text, including gender and the codes, and nothing here checks their format or presence. It is
 * not a BaseModel, so it carries no stat or msg.
 */
package com.selvavik.hotel.model;

/**
 * What the register screen collects and the register call sends.
 */
public class Register implements InnModel {

    private String phone;
    private String password;
    private String nick;
    private String gender;
    private String code;
    private String inviteCode;
    private String id;
    /**
     * Separate from code. Both can be set at once, since no setter clears the other.
     */
    private String phoneVerifyCode;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoneVerifyCode() {
        return phoneVerifyCode;
    }

    public void setPhoneVerifyCode(String phoneVerifyCode) {
        this.phoneVerifyCode = phoneVerifyCode;
    }
}
