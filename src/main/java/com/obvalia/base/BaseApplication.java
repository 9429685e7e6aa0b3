package com.obvalia.base;

import android.app.Application;
import android.content.Context;

import com.obvalia.base.db.DaoMaster;
import com.obvalia.base.db.DaoSession;
import com.obvalia.base.db.MySQLiteOpenHelper;

/**
 * 基础 Application: 持有全局唯一的 greenDAO 会话。
 * 应用的 Application (ISApplication) 继承它。
 */
public class BaseApplication extends Application {

    /**
     * 数据库文件名
     */
    private static final String DB_NAME = "is.db";

    private static volatile DaoSession daoSession;

    /**
     * 取得全局 DaoSession, 第一次调用时打开(必要时创建或升级)数据库。
     * 只使用 context 的 ApplicationContext, 不会持有 Activity。
     */
    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            synchronized (BaseApplication.class) {
                if (daoSession == null) {
                    // MySQLiteOpenHelper 在版本升级时迁移旧表, 保留已有数据
                    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null);
                    DaoMaster daoMaster = new DaoMaster(helper.getWritableDb());
                    daoSession = daoMaster.newSession();
                }
            }
        }
        return daoSession;
    }
}
