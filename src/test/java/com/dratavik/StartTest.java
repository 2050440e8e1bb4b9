/*
 * Robolectric builds MainActivity through setup and checks what startup leaves behind. It then
 * takes the activity down and checks that its receiver is gone.
 */
package com.dratavik;

import static com.dratavik.Loopback.logged;
import static com.dratavik.Loopback.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dratavik.ma_explore.MainActivity;
import com.dratavik.ma_explore.PushAppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The README's start command: the app and MainActivity from the manifest, through their lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsAndRunsItsLifecycle() {
        Application app = RuntimeEnvironment.getApplication();
        // The remote settings default is in place from application start, before any activity
        // exists, with all 100 AdMob slots.
        assertEquals(100, PushAppApplication.sRemoteSettings.admob_percent);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(logged("PushManager", "push started with YOUR_BAIDU_PUSH_API_KEY"));
        // The activity must reuse the application's AppPushMain rather than make its own.
        assertSame(activity.getAppPushMain(), PushAppApplication.getInstance().getAppPushMain());
        // During startup the game must be told the pay platform state and the revive setting.
        assertTrue(sent("tk2dCamera.payPlatformStateListener(0)"));
        assertTrue(sent("tk2dCamera.androidSetReviveNoLeaveLevel(true)"));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("com.dratavik.install.reward")));

        // Pause, stop and destroy must unregister the install reward receiver that setup
        // registered.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.dratavik.install.reward")));
    }
}
