/*
 * Holds one staff member's account details as a serializable value. Each constructor fills a
 * different subset of the fields and leaves the others null. The getters only read the fields, and
 * there are no setters.
 */
package com.mivetia.www.shangjia.bean;

import java.io.Serializable;

public class Staff implements Serializable {

    private String belong_shop;
    private String name;
    private String number;
    private String password;
    private String level;
    private String address;
    private String icon;

    /**
     * Only this constructor sets address and icon. Level stays null, so getLevel returns null for
     * a staff member built this way.
     */
    public Staff(String belong_shop, String name, String number, String password, String address, String icon) {
        this.belong_shop = belong_shop;
        this.name = name;
        this.number = number;
        this.password = password;
        this.address = address;
        this.icon = icon;
    }

    /**
     * Sets level but leaves address and icon null.
     */
    public Staff(String belong_shop, String name, String number, String password, String level) {
        this.belong_shop = belong_shop;
        this.name = name;
        this.number = number;
        this.password = password;
        this.level = level;
    }

    public Staff(String belong_shop, String name, String number, String password) {
        this.belong_shop = belong_shop;
        this.name = name;
        this.number = number;
        this.password = password;
    }

    /**
     * Leaves belong_shop, password, level, address and icon null, so any code that reads them must
     * handle null.
     */
    public Staff(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getBelong_shop() {
        return belong_shop;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPassword() {
        return password;
    }

    public String getLevel() {
        return level;
    }

    public String getAddress() {
        return address;
    }

    public String getIcon() {
        return icon;
    }
}
