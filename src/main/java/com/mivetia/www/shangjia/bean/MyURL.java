/*
 * Builds the server endpoint URLs by putting HOST in front of each path.
 */
package com.mivetia.www.shangjia.bean;

public class MyURL
{
    /**
     * Read once when the class is initialised: the system property shangjia.host, else the
     * built-in default. The property must therefore be set before MyURL is first used.
     */
    public static final String HOST = System.getProperty("shangjia.host", "http://203.0.113.10");

    public static final String SHOP_M = HOST + "/index.php/Shops/TJ/ShopM";
    public static final String SHOW_COMDS = HOST + "/index.php/Shops/Comds/ShowComds";
    public static final String GETCPS = HOST + "/index.php/Users/UserCps/GetCps";
    public static final String SHOWUSER = HOST + "/index.php/Users/Users/ShowUser";
    public static final String PAY = HOST + "/index.php/Shops/Pay/Pay";


    public static final String SHOW_SHOP=HOST + "/index.php/Shops/Shops/ShowShops";
    public static final String ADVICE=HOST + "/index.php/Shops/Advice/AddAdvice";
    public static final String UPDATE_SHOP=HOST + "/index.php/Shops/Shops/UpdateShop";
}
