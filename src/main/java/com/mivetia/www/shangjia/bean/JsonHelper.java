/*
 * Reads the integer "code" field from a JSON string.
 */
package com.mivetia.www.shangjia.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * 检测是否有code返回,如果有则返回于服务器的code相同，否则返回-1
     * @param json
     * @return
     */
    public static int getCode(String json){
        // Stays -1 when parsing fails, or when "code" is missing or is not a number.
        int code = -1;
        try {
            JSONObject jsonObject = new JSONObject(json);
            code = jsonObject.getInt("code");
        } catch (JSONException e) {

        }
        return code;
    }
}
