package com.quarero.dada.user.utils;

/**
 * 服务器地址：接口根地址（以 "/" 结尾）和图片根地址。
 */
public class GuewerHttpUtil {

    public static String HTTP_URL = "http://127.0.0.1:8080/";

    public static String HTTP_IMAGE_URL = "http://127.0.0.1:8080/images/";
}
