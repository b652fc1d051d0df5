/*
 * Plain entity for one row of USER_MODE, read and written by UserModeDao. It holds a nullable Long
 * id that serves as the row key, plus phone, names, hx_passWord, avatar address, token, sex and
 * vip. Every field is a reference type, so a SQL NULL maps to null rather than 0.
 */
package com.dralalix.examapp.greendao;

/**
 * Entity mapped to table "USER_MODE".
 */
public class UserMode {

    /**
     * Null before the first insert. UserModeDao then writes the new row id here.
     */
    private Long id;
    private String userPhone;
    private String userName;
    private String hx_passWord;
    private String nickName;
    private String avatarUrl;
    private String token;
    /**
     * Integer rather than int, so an unset value stays null and is stored as NULL.
     */
    private Integer sex;
    private Integer vip;

    /**
     * Used by UserModeDao.readEntity, which then fills the fields through the setters.
     */
    public UserMode() {
    }

    /**
     * The arguments follow the column order in UserModeDao.Properties.
     */
    public UserMode(Long id, String userPhone, String userName, String hx_passWord, String nickName,
                    String avatarUrl, String token, Integer sex, Integer vip) {
        this.id = id;
        this.userPhone = userPhone;
        this.userName = userName;
        this.hx_passWord = hx_passWord;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.token = token;
        this.sex = sex;
        this.vip = vip;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHx_passWord() {
        return hx_passWord;
    }

    public void setHx_passWord(String hx_passWord) {
        this.hx_passWord = hx_passWord;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getVip() {
        return vip;
    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }
}
