/*
 * Two static shop id strings shared across the whole process, null until set.
 */
package com.mivetia.www.shangjia.bean;

public class ShopInfo
{
    public static String shop_id;
    public static String shop_id2;
}
