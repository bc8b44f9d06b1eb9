package com.quarero.dada.user.utils;

/**
 * 手机号校验：大陆 11 位手机号，1 开头，第二位 3-9。
 */
public class CheckPhone {

    public static boolean checkPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
