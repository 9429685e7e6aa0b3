package com.obvalia.base.Constant;

/**
 * 描述: 防中断(管控)应用用到的常量。
 * 发往管控应用的 intent (action "action.is.operation_phone") 带上 CATEGORY_BLOCK 中的全部 category,
 * 只有声明了这些 category 的管控界面才会接收。
 */
public class BlockConstant {

    public static final String[] CATEGORY_BLOCK = {
            "android.intent.category.DEFAULT",
            "com.obvalia.blockapp.category.OPERATION_PHONE"
    };

    /**
     * 防中断模式下禁止使用的应用包名 (浏览器、应用市场、设置类)。
     */
    public static final String[] BLACK_LIST_APP = {
            "com.android.browser",
            "com.huawei.browser",
            "com.android.chrome",
            "com.huawei.appmarket",
            "com.android.vending",
            "com.huawei.gamebox"
    };
}
