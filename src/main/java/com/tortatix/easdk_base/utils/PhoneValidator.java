package com.tortatix.easdk_base.utils;

public class PhoneValidator {

    /**
     * A phone number of digits only, optionally with a leading "+".
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("\\+?[0-9]+");
    }
}
