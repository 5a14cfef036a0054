/*
 * Data holder for one coupon, with strings for its ids, type, name and other attributes; because
 * it is Serializable, it can be passed in an Intent or a Bundle. Its constructors fill different
 * subsets of the fields and leave the rest null, and the getters return whatever was stored.
 */
package com.mivetia.www.shangjia.bean;

import java.io.Serializable;

public class Quan implements Serializable
{
    private String coupon_id;
    private String type;
    private String type_id;
    private String name;
    private String jifeng;
    private String youxiaoqi;
    private String cishu;
    private String beizhu;
    private String use_count;
    private String coupon_u_id;

    public Quan()
    {

    }

    public Quan(String name)
    {
        this.name = name;
    }

    /**
     * Only this constructor and setUse_count set use_count; the type_id set here is read by the
     * coupon list adapter to choose a label.
     */
    public Quan(String name, String type_id, String use_count) {
        this.name = name;
        this.type_id = type_id;
        this.use_count = use_count;
    }

    /**
     * Note the order: both ids come first, then name comes before type_id, the reverse of the
     * three-argument form; type and the other attributes stay null.
     */
    public Quan(String coupon_id,String coupon_u_id,String name,String type_id)
    {
        this.name = name;
        this.type_id = type_id;
        this.coupon_id = coupon_id;
        this.coupon_u_id = coupon_u_id;

    }
    /**
     * Sets eight of the ten fields and leaves coupon_u_id and use_count null. Every parameter is a
     * String, so swapping two arguments compiles without error; keep the order coupon_id, type,
     * type_id, name, jifeng, youxiaoqi, cishu, beizhu.
     */
    public Quan(String coupon_id, String type, String type_id, String name, String jifeng, String youxiaoqi, String cishu, String beizhu)
    {
        this.coupon_id = coupon_id;
        this.type = type;
        this.type_id = type_id;
        this.name = name;
        this.jifeng = jifeng;
        this.youxiaoqi = youxiaoqi;
        this.cishu = cishu;
        this.beizhu = beizhu;
    }

    /**
     * Same as the eight-argument form without coupon_id, which stays null along with coupon_u_id
     * and use_count.
     */
    public Quan(String type, String type_id, String name, String jifeng, String youxiaoqi, String cishu, String beizhu)
    {
        this.type = type;
        this.type_id = type_id;
        this.name = name;
        this.jifeng = jifeng;
        this.youxiaoqi = youxiaoqi;
        this.cishu = cishu;
        this.beizhu = beizhu;
    }

    /**
     * Leaves type_id null, as well as both ids and use_count. A Quan built this way needs
     * setType_id before the coupon list adapter binds it, since that adapter calls equals on
     * type_id.
     */
    public Quan(String type, String name, String jifeng, String youxiaoqi, String cishu, String beizhu)
    {
        this.beizhu = beizhu;
        this.jifeng = jifeng;
        this.name = name;
        this.type = type;
        this.cishu = cishu;
        this.youxiaoqi = youxiaoqi;

    }

    /**
     * Sets every field except use_count.
     */
    public Quan(String coupon_id, String coupon_u_id, String type, String type_id, String name, String jifeng, String youxiaoqi, String cishu, String beizhu) {
        this.coupon_id = coupon_id;
        this.coupon_u_id = coupon_u_id;
        this.type = type;
        this.type_id = type_id;
        this.name = name;
        this.jifeng = jifeng;
        this.youxiaoqi = youxiaoqi;
        this.cishu = cishu;
        this.beizhu = beizhu;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJifeng() {
        return jifeng;
    }

    public void setJifeng(String jifeng) {
        this.jifeng = jifeng;
    }

    public String getYouxiaoqi() {
        return youxiaoqi;
    }

    public void setYouxiaoqi(String youxiaoqi) {
        this.youxiaoqi = youxiaoqi;
    }

    public String getCishu() {
        return cishu;
    }

    public void setCishu(String cishu) {
        this.cishu = cishu;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_id() {
        return type_id;
    }

    public String getUse_count() {
        return use_count;
    }

    public void setUse_count(String use_count) {
        this.use_count = use_count;
    }

    public String getCoupon_u_id() {
        return coupon_u_id;
    }

    public void setCoupon_u_id(String coupon_u_id) {
        this.coupon_u_id = coupon_u_id;
    }

    /**
     * Prints all ten fields, with nulls shown as "null".
     */
    @Override
    public String toString() {
        return "Quan{" +
                "beizhu='" + beizhu + '\'' +
                ", coupon_id='" + coupon_id + '\'' +
                ", type='" + type + '\'' +
                ", type_id='" + type_id + '\'' +
                ", name='" + name + '\'' +
                ", jifeng='" + jifeng + '\'' +
                ", youxiaoqi='" + youxiaoqi + '\'' +
                ", cishu='" + cishu + '\'' +
                ", use_count='" + use_count + '\'' +
                ", coupon_u_id='" + coupon_u_id + '\'' +
                '}';
    }
}
