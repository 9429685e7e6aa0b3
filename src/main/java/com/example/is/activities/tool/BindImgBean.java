/*
 * Read-only holder: filepath has no setter, so it stays null unless filled reflectively.
 */
package com.example.is.activities.tool;

/**
 * 绑定微信接口（method_binding_weixin）的返回：公众号二维码图片的地址
 */
public class BindImgBean {
    //二维码图片的下载地址
    private String filepath;

    public String getFilepath() {
        return filepath;
    }
}
