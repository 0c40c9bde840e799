package com.jalnelix.campus.home.model;

/**
 * 快捷入口：图标（本地资源，或 imgResId 为负时取 imgUrl），标题，跳转地址和点击埋点。
 */
public class ShortCutBean {
    /** An entry read from config has no bundled icon: -1 makes ShortCutAdapter load imgUrl. */
    public int imgResId = -1;
    public String title;
    public String jumpUrl;
    public String UTDes;
    public String imgUrl;

    public ShortCutBean() {
    }

    public ShortCutBean(int imgResId, String title, String jumpUrl, String UTDes, String imgUrl) {
        this.imgResId = imgResId;
        this.title = title;
        this.jumpUrl = jumpUrl;
        this.UTDes = UTDes;
        this.imgUrl = imgUrl;
    }
}
