/*
 * Describes a shop branch as a mutable value. Name, address and phone number can be changed
 * through setters, but sub_id is set only by the two-argument constructor and stays null after the
 * no-argument one.
 */
package com.mivetia.www.shangjia.bean;

public class SubBranch {

    private String name;
    private String address;
    private String phoneNumber;
    private String sub_id;

    public SubBranch() {
    }

    public SubBranch(String name, String sub_id) {
        this.name = name;
        this.sub_id = sub_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSub_id() {
        return sub_id;
    }
}
