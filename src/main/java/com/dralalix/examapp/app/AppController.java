/*
 * Application subclass that holds process-wide state. It keeps the application Context, a lazily
 * opened greenDAO session and the splash-shown flag, and has helpers for the shared request token
 * and for phone-number checks. onCreate runs before any activity, stores the context and
 * initializes the chat SDK.
 */
package com.dralalix.examapp.app;

import android.app.Application;
import android.content.Context;

import com.dralalix.examapp.greendao.DaoMaster;
import com.dralalix.examapp.greendao.DaoSession;
import com.dralalix.examapp.greendao.DbConstants;
import com.easemob.chat.EMChat;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;

public class AppController extends Application {
    private static Context appContext;
    private static DaoSession daoSession;
    //本进程是否还未显示过启动页
    public static boolean isFirst = true;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        daoSession = null;
        EMChat.getInstance().init(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static DaoSession getDaoSession(Context context) {
        // The session is opened on the first call and the same one is returned afterwards.
        if (daoSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, DbConstants.DB_NAME, null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }

    //请求的公共参数 token
    public static void updateCommenToken(String token) {
        HttpRequest.updateCommonParam("token", token);
    }

    //大陆手机号：1 开头的 11 位数字
    public static boolean isMobile(String phone) {
        // matches requires the whole string to fit the pattern. An 11-digit string starting with 1
        // passes, while a leading +86 or a 12th digit fails. Null gives false.
        return phone != null && phone.matches("1\\d{10}");
    }
}
