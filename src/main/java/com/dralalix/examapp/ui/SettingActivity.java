/*
 * Settings screen: checks for an app update, clears caches and opens the about, help and advice
 * screens. The update check shows a loading dialog, posts to the update URL, and compares the
 * server's version number with the installed versionCode. If the server's number is higher, a
 * dialog offers to start UpdateService with the APK address. Clearing the cache first asks for
 * confirmation, then empties the internal cache and Glide's memory and disk caches.
 */
package com.dralalix.examapp.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.framework.jcodecraeer.dialog.AlertDialog;
import com.framework.jcodecraeer.dialog.LoadingDialog;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.updateservice.UpdateService;
import com.dralalix.examapp.utils.DataCleanManager;
import com.dralalix.examapp.utils.ToastUtils;

public class SettingActivity extends MyActivity {

    @Override
    public int layoutResID() {
        return R.layout.activity_setting;
    }

    @Override
    public void initialize() {
        setMyTitle("设置");
    }

    public void onClick_CheckUpdate(View view) {
        // The dialog can be cancelled with back but not by touching outside it; onFinish dismisses
        // it whatever the result.
        final LoadingDialog loadingDialog = new LoadingDialog(this).builder()
                .setCancelabe(true)
                .setCanceledOnTouchOutside(false)
                .setLoadingText("正在检查更新...");
        loadingDialog.show();
        HttpRequest.post(Api.UPDATE_URL,
                new RequestParams(this), new JsonHttpRequestCallback(){

                    @Override
                    protected void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        // Only code 1 carries version data; any other code is reported as no new
                        // version.
                        if (1 == jsonObject.getIntValue(Api.CODE)) {
                            JSONObject json = jsonObject.getJSONObject(Api.RESULT);
                            final int version = json.getIntValue("version");
                            final String url = json.getString("apk_url");
                            // -1 means the installed version could not be read, and that case is
                            // treated as up to date. With 12 from the server and 11 installed the
                            // dialog appears; with 12 installed the toast shows.
                            if (getCurVersionCode() != -1 && version > getCurVersionCode()) {
                                showUpdateDialog(url);
                            } else {
                                ToastUtils.showToast("已是最新版本~~");
                            }
                        } else {
                            ToastUtils.showToast("未检测到新版本！");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        ToastUtils.showToast("未检测到新版本！");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Cancel only closes the dialog; the confirm button starts UpdateService with the URL under
     * Contacts.APK_URL.
     */
    private void showUpdateDialog(final String url) {
        AlertDialog alertDialog = new AlertDialog(this).builder();
        alertDialog.setTitle("检查更新")
                   .setMsg("检测到有新版本，是否立即更新？")
                   .setNegativeButton("取消", null)
                   .setPositiveButton("立即更新", new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           Intent intent = new Intent(SettingActivity.this, UpdateService.class);
                           intent.putExtra(Contacts.APK_URL, url);
                           startService(intent);
                       }
                   })
                   .show();
    }

    /**
     * Returns the installed versionCode, or -1 if the package lookup throws.
     */
    private int getCurVersionCode() {
        int version = -1;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public void onClick_ClearCache(View view) {
        AlertDialog alertDialog = new AlertDialog(this).builder();
        alertDialog.setTitle("提示")
                   .setMsg("将为您清空本应用下所有缓存，请谨慎操作！")
                   .setCancelable(true)
                   .setCanceledOnTouchOutside(false)
                   .setNegativeButton("取消", null)
                   .setPositiveButton("确定", new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           clearCache();
                       }
                   })
                   .show();
    }

    private void clearCache() {
        DataCleanManager.cleanInternalCache(this);
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so the two
        // calls run on different threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.get(AppController.getAppContext()).clearMemory();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(AppController.getAppContext()).clearDiskCache();
            }
        }).start();
        // The toast shows at once, before the background disk clear has finished.
        ToastUtils.showToast("清除成功！");
    }

    public void onClick_About(View view) {
        startJCActivity(AboutActivity.class);
    }

    public void onClick_Help(View view) {
        startJCActivity(HelpActivity.class);
    }

    public void onClick_Advise(View view) {
        startJCActivity(AdviseActivity.class);
    }
}
