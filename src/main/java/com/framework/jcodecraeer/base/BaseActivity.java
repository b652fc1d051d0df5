/*
 * Activity base that sets the subclass layout, then calls initialize, and acts as the
 * HttpCycleContext whose key tags requests so onDestroy can cancel them.
 */
package com.framework.jcodecraeer.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.framework.jcodecraeer.okhttpfinal.HttpCycleContext;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;

/**
 * 布局由 layoutResID() 给出，设置完布局后调用 initialize()；页面销毁时取消它的网络请求。
 */
public abstract class BaseActivity extends AppCompatActivity implements HttpCycleContext {

    public abstract int layoutResID();

    public abstract void initialize();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize runs after setContentView, so subclasses can look up their views there.
        setContentView(layoutResID());
        initialize();
    }

    @Override
    protected void onDestroy() {
        HttpRequest.cancel(getHttpTaskKey());
        super.onDestroy();
    }

    @Override
    public String getHttpTaskKey() {
        // Class name plus hash code keys requests per activity instance rather than per screen
        // type.
        return getClass().getName() + "@" + hashCode();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    public void startJCActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    //沉浸式状态栏颜色
    public void setImmersionSystemBar(int color) {
        // The status bar colour can only be set from Lollipop on; older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }
}
