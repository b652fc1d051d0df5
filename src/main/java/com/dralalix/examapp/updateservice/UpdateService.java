/*
 * Started service that downloads an apk from the Contacts.APK_URL extra and saves it as update.apk
 * in the app's external Downloads folder. It shows progress in one notification and then opens the
 * system package installer. onStartCommand builds that notification before starting the download.
 * The download callbacks then update it, turn it into a failure notice, or cancel it, and the
 * failure and done callbacks stop the service.
 */
package com.dralalix.examapp.updateservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.R;
import com.framework.jcodecraeer.okhttpfinal.FileDownloadCallback;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;

import java.io.File;

/**
 * 下载新版本 apk（进度显示在通知栏），完成后打开安装界面。
 */
public class UpdateService extends Service {

    private static final int NOTIFY_ID = 0x100;
    private static final String CHANNEL_ID = "update";

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Starts at -1 so the first progress report, even 0, differs from it and updates the
     * notification.
     */
    private int lastProgress = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra(Contacts.APK_URL);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from API 26 on. Creating the same channel again on a later
        // start is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在下载新版本...")
                .setOngoing(true)
                .setProgress(100, 0, false);
        notificationManager.notify(NOTIFY_ID, builder.build());

        // The file name is fixed, so every update download goes to the same path.
        final File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        HttpRequest.download(url, apk, new FileDownloadCallback() {
            @Override
            public void onProgress(int progress, long networkSpeed) {
                // Repeated percentages are skipped, so the notification is re-posted only when the
                // value changes.
                if (progress == lastProgress) {
                    return;
                }
                lastProgress = progress;
                builder.setProgress(100, progress, false).setContentText("已下载" + progress + "%");
                notificationManager.notify(NOTIFY_ID, builder.build());
            }

            @Override
            public void onFailure() {
                // setOngoing(false) lets the user dismiss the failure notice, and progress (0, 0)
                // removes the bar.
                builder.setOngoing(false).setProgress(0, 0, false).setContentText("下载失败！");
                notificationManager.notify(NOTIFY_ID, builder.build());
                stopSelf();
            }

            @Override
            public void onDone() {
                // The progress notification is removed before the installer opens. Stopping the
                // service afterwards does not affect the installer activity it started.
                notificationManager.cancel(NOTIFY_ID);
                install(apk);
                stopSelf();
            }
        });
        // START_NOT_STICKY means the system does not restart the service if it is killed
        // mid-download.
        return START_NOT_STICKY;
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This flag is needed because a Service has no activity task to start the installer in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 on, file URIs may not be passed to other apps. A content URI from the
            // FileProvider with authority packageName + ".fileprovider" is used instead, and read
            // permission is granted to the installer.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
