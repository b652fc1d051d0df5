/*
 * Drives the app's launch path under Robolectric. MainActivity uses AppController.isFirst as a
 * per-process flag: on a first launch it goes through GuidePage and then SplashScreen. It also
 * restores a saved login and keeps its bottom radio group and content pager in step. Each test
 * builds the next activity from the Intent the previous screen started, since Robolectric records
 * started activities rather than launching them.
 */
package com.dralalix.examapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.model.login.UserControl;
import com.dralalix.examapp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends StandInSupport {

    /**
     * Takes the oldest Intent the activity started that no test has read yet, or null when there
     * is none. The null case is what the "shows neither" check below relies on.
     */
    private Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsGuideThenSplashOncePerProcess() throws Exception {
        // Simulates a fresh process. Without it, an earlier test may have left the flag false, and
        // MainActivity would start nothing.
        AppController.isFirst = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent guide = nextStarted(main);
        assertEquals(GuidePage.class.getName(), guide.getComponent().getClassName());

        Activity guidePage = Robolectric.buildActivity(GuidePage.class, guide).setup().get();
        ViewPager pager = guidePage.findViewById(R.id.viewPager_guide);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the third and last guide page without animation. Idling then lets the pager lay
        // that page out before its view is clicked.
        pager.setCurrentItem(2, false);
        shadowOf(guidePage.getMainLooper()).idle();
        // Clicks the last child the pager holds, taken as the view of the last page. The guide is
        // expected to start SplashScreen and finish itself.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        Intent splash = nextStarted(guidePage);
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        assertTrue(guidePage.isFinishing());

        Activity splashScreen = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
        // Advances the fake clock by three seconds so the splash's delayed close runs.
        shadowOf(splashScreen.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splashScreen.isFinishing());

        // a later launch in the same process shows neither
        assertNull(nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get()));
        // a later launch in a new process shows the splash once
        AppController.isFirst = true;
        // With isFirst set again, the guide is skipped and only the splash starts, so having seen
        // the guide outlasts the flag. MainActivity also clears isFirst, which the next assertion
        // checks.
        Intent again = nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(SplashScreen.class.getName(), again.getComponent().getClassName());
        assertFalse(AppController.isFirst);
    }

    @Test
    public void startUpLogsTheSavedUserBackIn() throws Exception {
        login();
        // a new process: only the saved user is left
        UserControl.user = new com.dralalix.examapp.greendao.UserMode();
        java.lang.reflect.Field loggedIn = UserControl.class.getDeclaredField("isLoginIn");
        loggedIn.setAccessible(true);
        loggedIn.set(null, false);

        // The login has to be restored during setup from what login() saved, because no waitFor
        // runs before the assertions.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(UserControl.isLoginIn());
        assertEquals(DEMO_PHONE, UserControl.user.getUserPhone());
    }

    @Test
    public void tabsSwitchByRadioButtonAndBySwipe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager_content_main);
        RadioGroup group = main.findViewById(R.id.layout_bottom_group);
        assertEquals(4, pager.getAdapter().getCount());

        ((RadioButton) main.findViewById(R.id.radio_mall)).performClick();
        // Clicking the mall button shows page 2. Setting the pager's page then checks the matching
        // button, so the link works both ways: page 3 checks radio_personal and page 1 checks
        // radio_exam.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(R.id.radio_personal, group.getCheckedRadioButtonId());
        pager.setCurrentItem(1);
        assertEquals(R.id.radio_exam, group.getCheckedRadioButtonId());
    }
}
