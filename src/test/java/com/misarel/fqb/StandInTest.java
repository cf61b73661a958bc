package com.misarel.fqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.misarel.fqb.act.ContainerActivity;
import com.misarel.fqb.act.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandIn;

/**
 * Base of the job tests: the server stand-in runs in this JVM, the app's requests reach it through
 * the proxy settings of the test JVM, and the main looper is idled until their answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    /** An account of the stand-in's data, not activated. */
    protected static final String USER = "13800000001";
    protected static final String PASSWORD = "123456";

    /** Starts the stand-in when it is not running, with its data as shipped. */
    @Before
    public void resetServer() {
        // Runs before every test, so each test starts from the shipped data.
        StandIn.reset();
    }

    /** Idles the main looper until the condition holds; the app's requests run on their own threads. */
    protected static void until(BooleanSupplier condition) {
        // After ten seconds the test fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs the queued main-thread work, then sleeps so background requests can finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle, so work posted by the answer, such as a toast or a layout, runs before
        // the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void untilToast(String text) {
        until(() -> ShadowToast.showedToast(text));
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so it is kept in the array; a
        // second call would miss it.
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the activity to start another one and checks that it is {@code to}. */
    protected static Intent started(Activity from, Class<?> to) {
        Intent next = nextStarted(from);
        assertEquals(to.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name a component; an implicit intent throws NullPointerException
            // here.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs the lifecycle up to a visible, resumed activity, with this intent as
            // getIntent.
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        // A missing view fails here with a clear assertion rather than a NullPointerException.
        assertNotNull(v);
        v.performClick();
    }

    /** Logs in on LoginActivity as the app does and opens the ContainerActivity that it starts. */
    protected static ContainerActivity login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, user);
        type(login, R.id.et_login_passwd, password);
        click(login, R.id.btn_login);
        // Waits for the login answer to start ContainerActivity.
        return launch(started(login, ContainerActivity.class));
    }

    /** The app's stored settings (AllConf's "localConf" preferences). */
    protected static SharedPreferences prefs() {
        // Name and mode must match the app's, or the tests' writes go unseen.
        return RuntimeEnvironment.getApplication().getSharedPreferences("localConf", Context.MODE_PRIVATE);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String clip() {
        CharSequence text = ((ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE)).getText();
        // Null while nothing has been copied.
        return text == null ? null : text.toString();
    }

    /** The first view of that type in the tree below v, v included. */
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
