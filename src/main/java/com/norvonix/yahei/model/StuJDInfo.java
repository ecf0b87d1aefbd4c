/*
 * Carries the data for creating a base: the base user id, linked student id and client IP, plus
 * the baby's and parent's details, each with a getter and setter. One shared instance is reached
 * through getInstance, so values set in one place are read back elsewhere from the same object.
 * The class is Serializable, but the static instance field is not part of an object's serialized
 * state.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

/**
 * 创建园牛基地
 */
public class StuJDInfo implements Serializable {

    private static final long serialVersionUID = 2046274372151583115L;
    /**
     * 基地的用户id
     */
    public long account_id;
    /**
     * 家长所关联的学生id
     */
    public long student_id;
    /**
     * 客户端IP
     */
    public String client_ip;

    /**
     * Created on the first getInstance call and reused afterwards; nothing shown resets it, so
     * fields keep their last values until set again.
     */
    private static StuJDInfo instance = null;

    public static StuJDInfo getInstance() {
        if (instance == null) {
            instance = new StuJDInfo();
        }
        return instance;
    }

    public long getAccount_id() {
        return account_id;
    }

    public long getStudent_id() {
        return student_id;
    }

    public String getClient_ip() {
        return client_ip;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public void setStudent_id(long student_id) {
        this.student_id = student_id;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    /**
     * 创建基地时，需要加入的信息
     */
    /**
     * 宝宝姓名
     */
    public String baby_name;
    /**
     * 宝宝性别:0:男,1:女
     */
    public int baby_sex;
    /**
     * 宝宝出生年月，格式yyyy-MM-dd
     */
    public String baby_birthday;
    /**
     * 家长姓名
     */
    public String parent_name;
    /**
     * 家长性别:0:男,1:女
     */
    public int parent_sex;
    /**
     * 家长身份证号
     */
    public String parent_idcard;

    public String getBaby_name() {
        return baby_name;
    }

    public int getBaby_sex() {
        return baby_sex;
    }

    public String getBaby_birthday() {
        return baby_birthday;
    }

    public String getParent_name() {
        return parent_name;
    }

    public int getParent_sex() {
        return parent_sex;
    }

    public String getParent_idcard() {
        return parent_idcard;
    }

    public void setBaby_name(String baby_name) {
        this.baby_name = baby_name;
    }

    /**
     * Any int is accepted; only the 0 and 1 codes are documented on the field.
     */
    public void setBaby_sex(int baby_sex) {
        this.baby_sex = baby_sex;
    }

    /**
     * Stored as given; the yyyy-MM-dd format noted on the field is not checked.
     */
    public void setBaby_birthday(String baby_birthday) {
        this.baby_birthday = baby_birthday;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public void setParent_sex(int parent_sex) {
        this.parent_sex = parent_sex;
    }

    /**
     * Stored as given, with no format check.
     */
    public void setParent_idcard(String parent_idcard) {
        this.parent_idcard = parent_idcard;
    }
}
