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
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = nextStarted(welcome);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedPhoneOpensHomeWithAutoLogin() {
        Tools.saveString(app, "phone", PHONE);
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = nextStarted(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("autoLogin", 0));
    }
}
