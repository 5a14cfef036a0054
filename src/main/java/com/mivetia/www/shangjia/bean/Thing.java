/*
 * Data holder for one item as a set of strings; because it is Serializable, it can travel in an
 * Intent or a Bundle. The list adapter shows its name, price and geshu in a row. Its constructors
 * fill different subsets and leave the other fields null.
 */
package com.mivetia.www.shangjia.bean;

import java.io.Serializable;

public class Thing implements Serializable {

    private String belong;
    private String jifen;
    private String name;
    private String price;
    private String tiaoxingma;
    private String geshu;
    private String server_id;

    public Thing() {

    }

    public Thing(String name, String price, String geshu) {
        this.name = name;
        this.price = price;
        this.geshu = geshu;
    }

    /**
     * Sets only name and geshu; price stays null.
     */
    public Thing(String name, String geshu) {
        this.name = name;
        this.geshu = geshu;
    }

    /**
     * Sets everything except geshu, which stays null until setGeshu is called. The parameter order
     * differs from the field order and every parameter is a String, so misordered arguments
     * compile silently.
     */
    public Thing(String name, String price, String jifen, String belong, String tiaoxingma, String server_id) {
        this.belong = belong;
        this.jifen = jifen;
        this.name = name;
        this.price = price;
        this.tiaoxingma = tiaoxingma;
        this.server_id = server_id;
    }


    /**
     * Same as the six-argument form, with geshu inserted as the third argument.
     */
    public Thing(String name, String price, String geshu, String jifen, String belong, String tiaoxingma, String server_id) {
        this.belong = belong;
        this.jifen = jifen;
        this.name = name;
        this.geshu = geshu;
        this.price = price;
        this.tiaoxingma = tiaoxingma;
        this.server_id = server_id;
    }

    public String getBelong() {
        return belong;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public String getJifen() {
        return jifen;
    }

    public void setJifen(String jifen) {
        this.jifen = jifen;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTiaoxingma() {
        return tiaoxingma;
    }

    public void setTiaoxingma(String tiaoxingma) {
        this.tiaoxingma = tiaoxingma;
    }

    public String getGeshu() {
        return geshu;
    }

    public void setGeshu(String geshu) {
        this.geshu = geshu;
    }

    /**
     * setId and getId write and read server_id; no other accessor exists for that field.
     */
    public void setId(String id)
    {
        this.server_id = id;
    }

    public String getId()
    {
        return this.server_id;
    }

    /**
     * Prints all seven fields, with nulls shown as "null".
     */
    @Override
    public String toString() {
        return "Thing{" +
                "name='" + name + '\'' +
                ", price='" + price + '\'' +
                ", jifen='" + jifen + '\'' +
                ", belong='" + belong + '\'' +
                ", tiaoxingma='" + tiaoxingma + '\'' +
                ", geshu='" + geshu + '\'' +
                ", server_id='" + server_id + '\'' +
                '}';
    }
}
