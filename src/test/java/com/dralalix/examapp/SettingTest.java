/*
 * Robolectric tests for the rows of the settings screen: update check with APK download and
 * installer, the up-to-date case, cache clearing, the about and help pages, and feedback. open
 * builds a new SettingActivity on each call, keeps it in setting, taps a row by its text and
 * builds the activity that row started. Rows that show a dialog or toast start no activity, so for
 * them open returns null and the caller passes Activity.class. waitForToast and waitForDialog wait
 * for UI that appears only after a background request.
 */
package com.dralalix.examapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.Html5;
import com.dralalix.examapp.ui.AboutActivity;
import com.dralalix.examapp.ui.AdviseActivity;
import com.dralalix.examapp.ui.DetailActivity;
import com.dralalix.examapp.ui.HelpActivity;
import com.dralalix.examapp.ui.SettingActivity;
import com.dralalix.examapp.updateservice.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends StandInSupport {

    /**
     * Replaced on every open call; tests read what this activity started, such as the update
     * service.
     */
    private SettingActivity setting;

    /**
     * Returns the last view whose text contains the given text, or null when no view matches.
     */
    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private <T extends Activity> T open(String row, Class<T> cls) {
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        withText(setting.getWindow().getDecorView(), row).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        // Returns null when the tapped row started no activity.
        return next == null ? null : Robolectric.buildActivity(cls, next).setup().get();
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Waits until the latest dialog is showing and contains the text, then returns that dialog.
     */
    private static Dialog waitForDialog(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), text) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionDownloadsApkAndOpensInstaller() throws Exception {
        open("检查更新", Activity.class);
        Dialog dialog = waitForDialog("立即更新");
        withText(dialog.getWindow().getDecorView(), "立即更新").performClick();
        Intent start = shadowOf(setting).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

        // The service is created and started by hand with flags 0 and startId 1, because
        // Robolectric does not run it from the recorded intent.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The installer is started on the application context, so the application's shadow
                // is checked, not the one for setting.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved update.apk in the app's external Download directory must match, byte for byte,
        // what the APK_URL extra serves.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Download"), "update.apk");
        try (InputStream served = new URL(start.getStringExtra(Contacts.APK_URL)).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // The install intent carries a FileProvider content URI for the package's fileprovider
        // authority, not a file path.
        assertTrue(install.getData().toString().startsWith("content://com.dralalix.examapp.fileprovider/"));
    }

    @Test
    public void sameVersionIsLatest() throws Exception {
        // The path is relative to the working directory; the app's versionCode is set to the
        // served code so the check reports no update.
        int served = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"))
                .getJSONObject("version").getIntValue("code");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = served;
        open("检查更新", Activity.class);
        waitForToast("已是最新版本~~");
    }

    @Test
    public void clearCacheEmptiesCacheDir() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img");
        // mkdirs returns false if img already exists, so the cache must start without it.
        assertTrue(dir.mkdirs() && new File(dir, "a.jpg").createNewFile());
        open("清除缓存", Activity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), "确定").performClick();
        assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
        // Zero entries means the img subdirectory was removed too, not only the file inside it.
        assertEquals(0, RuntimeEnvironment.getApplication().getCacheDir().listFiles().length);
    }

    @Test
    public void aboutAndHelpLoadTheirPages() throws Exception {
        AboutActivity about = open("关于我们", AboutActivity.class);
        final ListView list = about.findViewById(R.id.list_about);
        // Waits for more than one row, because the second row is used.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 1;
            }
        });
        View second = list.getChildAt(1);
        String title = ((TextView) second.findViewById(R.id.item_about_name)).getText().toString();
        second.performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        // The tapped row's Html5 extra must carry that row's title, its URL must be the one the
        // detail WebView loads, and the page served there must contain the title.
        Html5 html5 = (Html5) next.getSerializableExtra("Html5");
        assertEquals(title, html5.getTitle());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        shadowOf(detail.getMainLooper()).idle();
        String url = shadowOf((WebView) detail.findViewById(R.id.webView_detail)).getLastLoadedUrl();
        assertEquals(html5.getUrl(), url);
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains(title));
        }

        HelpActivity help = open("使用帮助", HelpActivity.class);
        final WebView web = help.findViewById(R.id.webView_detail);
        // Advances the main looper clock three seconds so tasks delayed up to then run before
        // waiting for the URL.
        shadowOf(help.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("m=help&a=show"));
    }

    @Test
    public void feedbackIsSentAndEmptyRefused() throws Exception {
        // Feedback needs a logged-in user; an empty submit is refused before any text is entered.
        login();
        MyActivity advise = open("意见反馈", AdviseActivity.class);
        advise.getMyTitleRightText().performClick();
        waitForToast("反馈内容不能为空！");
        ((EditText) advise.findViewById(R.id.edit_advise)).setText("希望增加夜间模式");
        advise.getMyTitleRightText().performClick();
        waitForToast("提交成功，感谢您的反馈！");
    }
}
