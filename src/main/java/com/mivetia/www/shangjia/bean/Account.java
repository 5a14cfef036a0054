/*
 * Plain data holder for one account record: account, pay method, sum amount and time, all kept as
 * strings exactly as given. It is filled either with the no-argument constructor plus setters or
 * with the all-field constructor.
 */
package com.mivetia.www.shangjia.bean;

public class Account {
    private String account;
    private String pay_method;
    private String sum_amount;
    private String time;

    public Account() {
    }

    /**
     * Arguments are stored unchanged; no parsing or checking of the amount or the time is done.
     */
    public Account(String account, String pay_method, String sum_amount, String time) {
        this.account = account;
        this.pay_method = pay_method;
        this.sum_amount = sum_amount;
        this.time = time;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPay_method() {
        return pay_method;
    }

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public String getSum_amount() {
        return sum_amount;
    }

    public void setSum_amount(String sum_amount) {
        this.sum_amount = sum_amount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
