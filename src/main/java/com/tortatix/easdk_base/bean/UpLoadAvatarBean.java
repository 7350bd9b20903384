package com.tortatix.easdk_base.bean;

/**
 * Reply of an avatar upload: the image's URL. Gson field names are the JSON keys.
 */
public class UpLoadAvatarBean {
    private String imgId;

    public String getImgId() {
        return imgId;
    }
}
