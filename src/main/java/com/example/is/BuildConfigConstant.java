package com.example.is;

/**
 * 功能描述：本版本的配置
 */
public class BuildConfigConstant {

    /**
     * 底部tab显示的界面，按顺序排列（类的完整名）。
     * 配置中心配置了首页地址时，TabActivity会在最前面加入HomeFragment；
     * 聊天、通信录按登录配置再去掉。
     */
    public static final String[] TAB_BAR_ARRAY = {
            "com.example.is.fragments.FirstFragment",
            "com.example.is.fragments.ChatFragment",
            "com.example.is.fragments.ThirdFragment",
            "com.example.is.fragments.PhoneContactFragment",
            "com.example.is.fragments.FourthFragment",
            "com.example.is.fragments.TutoringFragment"
    };
}
