/*
 * Builds a diagnostic string for a payment signature. It URL-decodes a query-style parameter
 * string into a map and checks the required fields. On success it drops the fields excluded from
 * signing, sorts the rest by key and joins them as key=value with &, then appends &key= and the
 * key. It reports that string with its upper-cased MD5. When checks fail it returns the joined
 * error messages instead, so the result is always human-readable text, never the bare signature.
 */
package com.evmeto.gamesdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * sign 算法
 */
public final class SignUtils {

    /**
     * 参数检查 + sign算法
     *
     * @param strParams 请求参数
     * @return 参数错误信息，或签名前字符串及签名
     */
    public static String sign(String strParams) {

        String sign = "";
        // A null or blank input yields a null map, which checkParams reports as a format error.
        Map<String, String> paramsMap = parseParams(strParams);
        String checkMsg = checkParams(paramsMap);
        if (isEmpty(checkMsg)) {
            ArrayList<String> signParams = null;
            String key = null;
            if (paramsMap != null && paramsMap.size() > 0) {
                // The key is read before the removals below, because "key" itself is removed from
                // the signed fields.
                key = paramsMap.get("key");
                // 不参与签名的字段需要移除掉
                paramsMap.remove("method_version");
                paramsMap.remove("callback");
                paramsMap.remove("app_id");
                paramsMap.remove("access_token");
                paramsMap.remove("oauth2id");
                paramsMap.remove("app_version");
                paramsMap.remove("sdk_version");
                paramsMap.remove("channel_1");
                paramsMap.remove("channel_2");
                paramsMap.remove("timestamp");
                paramsMap.remove("imei");
                paramsMap.remove("mac");
                paramsMap.remove("sdk_sign");
                paramsMap.remove("sign");
                paramsMap.remove("couponid");
                paramsMap.remove("pt");
                paramsMap.remove("key");

                // 处理orderID
                String orderId = paramsMap.get("third_order_id");
                if (!isEmpty(orderId)) {
                    paramsMap.remove("third_order_id");
                    paramsMap.put("order_id", orderId);
                }
            }
            String originalSign = "";
            if (paramsMap != null && paramsMap.size() > 0) {
                signParams = new ArrayList<>(paramsMap.keySet());
                // Keys sort in natural String order, which is case-sensitive: uppercase letters
                // come before lowercase.
                Collections.sort(signParams);

                StringBuffer sb = new StringBuffer();
                for (String str : signParams) {
                    if (sb.length() != 0) {
                        sb.append("&");
                    }
                    sb.append(str).append("=").append(paramsMap.get(str));
                }

                // Example: the filtered map {amount=100, title=gem} with key k gives
                // amount=100&title=gem&key=k.
                sb.append("&key=" + key);
                originalSign = sb.toString();
            }
            sign = "正确签名前字符串:" + originalSign + " 签名为:" + SdkUtils.md5(originalSign).toUpperCase();
        } else {
            sign = checkMsg;
        }
        return sign;
    }

    /**
     * 把字符串请求参数转换为HashMap
     *
     * @param strParams 请求参数字符串
     * @return HashMap
     */
    private static Map<String, String> parseParams(String strParams) {

        HashMap<String, String> paramsMap = null;
        if (!isEmpty(strParams)) {
            paramsMap = new HashMap<>();
            try {
                // url解码
                strParams = URLDecoder.decode(strParams, "utf-8");
                String[] params = strParams.split("&");
                if (params != null && params.length > 0) {
                    // 只保留以"="分成两段的参数
                    for (String param : params) {
                        // A pair with an empty value, such as "a=", splits into one piece and is
                        // dropped, and "a=b=c" splits into three and is dropped too. A repeated
                        // key keeps its last value.
                        String[] item = param.split("=");
                        if (item != null && item.length == 2) {
                            paramsMap.put(item[0], item[1]);
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return paramsMap;
    }

    /**
     * 最基本的必填参数检查
     */
    private static String checkParams(Map<String, String> paramsMap) {
        String checkMsg = "";
        // Each failed check appends its message with no separator, so several problems appear as
        // one run-on string.
        if (paramsMap != null && paramsMap.size() > 0) {
            // 检查order_id
            String orderId = paramsMap.get("order_id");
            if (isEmpty(orderId)) {
                checkMsg += "order_id为空";
            }
            // 检查area_id
            String areaId = paramsMap.get("area_id");
            if (isEmpty(areaId)) {
                checkMsg += "area_id为空";
            }
            // 检查role_name
            String roleName = paramsMap.get("role_name");
            if (isEmpty(roleName)) {
                checkMsg += "role_name为空";
            }
            // 检查title
            String title = paramsMap.get("title");
            if (isEmpty(title)) {
                checkMsg += "title为空";
            }
            // 检查amount
            String amount = paramsMap.get("amount");
            if (isEmpty(amount)) {
                checkMsg += "amount为空";
            } else {
                try {
                    // Parsing here only validates. Example: "100" and "-5" pass, while "1.5" and
                    // "3000000000" fail.
                    Integer.valueOf(amount); // String => int
                } catch (NumberFormatException e) {
                    checkMsg += "amount应为整型数据单位为分";
                }
            }
            // 检查key
            String key = paramsMap.get("key");
            if (isEmpty(key)) {
                checkMsg += "key为空";
            }
        } else {
            checkMsg = "字符串格式不对";
        }
        return checkMsg;
    }

    /**
     * 字符串是否为空
     */
    private static boolean isEmpty(String s) {
        // Treats null, blank, and the literal text null (any case, after trimming) as empty.
        return s == null || "".equals(s.trim()) || "null".equalsIgnoreCase(s.trim());
    }

}
