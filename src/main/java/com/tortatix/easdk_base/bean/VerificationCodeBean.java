package com.tortatix.easdk_base.bean;

/**
 * Reply of a verification code request (no fields are read). Gson field names are the JSON keys.
 */
public class VerificationCodeBean {
}
