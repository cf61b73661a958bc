/*
 * Starts each test screen on its own with Robolectric and presses the button that its layout wires
 * through android:onClick. It then checks toasts, log lines, view visibility or the intent the
 * screen starts. clickButton relies on find returning the first Button below the content view, so
 * a screen with more than one button would have only its first one pressed.
 */
package com.misarel.fqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.misarel.fqb.test.ActivityTestFresh;
import com.misarel.fqb.test.ActivityTestLoading;
import com.misarel.fqb.test.ActivityTestPush;
import com.misarel.fqb.test.ShareActivity;
import com.misarel.fqb.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The test screens; their buttons are wired by android:onClick in the layouts. */
public class TestScreensTest extends StandInTest {
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Clicks the one button of the screen's layout. */
    private static void clickButton(Activity a) {
        Button b = find(a.findViewById(android.R.id.content), Button.class);
        b.performClick();
    }

    @Test
    public void mainScreenRequestsFq() {
        clickButton(start(MainActivity.class));
        assertTrue(ShadowToast.showedToast("开始"));
        // The test waits for the sldfj toast, then reads the first log line under that tag and
        // expects a date and time shaped like yyyy-MM-dd HH:mm:ss.
        untilToast("sldfj");
        String answer = ShadowLog.getLogsForTag("警告------------------>").get(0).msg;
        assertTrue(answer, answer.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    /** Fails when a layout, or a view that these screens look up, is missing. */
    @Test
    public void refreshPushAndWeChatScreensStart() {
        // Each start runs the screen from onCreate to onResume; there is no assertion, so the test
        // only fails if one of them throws.
        start(ActivityTestFresh.class);
        start(ActivityTestPush.class);
        start(WXEntryActivity.class);
    }

    @Test
    public void loadingScreenHidesIndicator() {
        ActivityTestLoading loading = start(ActivityTestLoading.class);
        View indicator = loading.findViewById(R.id.avi);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        clickButton(loading);
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void shareScreenSendsImageToQq() {
        ShareActivity share = start(ShareActivity.class);
        clickButton(share);
        // The intent is read without waiting, so the button must start it on the main thread
        // during performClick.
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("测试图文", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The stream extra is an android.resource URI that names login_logo by its resource id.
        assertEquals("android.resource://com.misarel.fqb/" + R.drawable.login_logo,
                sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The three toasts are only checked to have been shown, not in which order.
        assertTrue(ShadowToast.showedToast("dianji"));
        assertTrue(ShadowToast.showedToast("onStart"));
        assertTrue(ShadowToast.showedToast("onResult"));
    }
}
