/*
 * Robolectric tests of the launch path. The welcome screen starts its next activity once three
 * seconds of main-looper time pass. On a fresh install that activity is the guide, whose start
 * button on its last page opens the home screen; on later starts it opens home directly. When a
 * phone is saved, home gets autoLogin 1.
 */
package com.galridor.tcds;

import android.content.Intent;

import com.galridor.utils.Tools;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallLeadsThroughTheGuide() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // Advances the paused main looper three seconds so delayed work posted by the welcome
        // screen runs before its started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = nextStarted(welcome);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = launch(GuideActivity.class, next);
        android.support.v4.view.ViewPager pages = guide.findViewById(R.id.viewpager);
        // Jumps to the last guide page before pressing start.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        guide.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());

        // the guide is seen once: the next start goes home
        welcome = launch(WelcomeActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next = nextStarted(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so this holds whether autoLogin is absent or sent as 0.
        assertEquals(0, next.getIntExtra("autoLogin", 0));
    }

    @Test
    public void storedPhoneOpensHomeWithAutoLogin() {
        // The phone saved under key "phone" is what makes the welcome screen skip straight home
        // with autoLogin 1.
        Tools.saveString(app, "phone", PHONE);
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = nextStarted(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("autoLogin", 0));
    }
}
