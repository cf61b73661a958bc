/*
 * Robolectric tests of the account flows. Start-up is tested with stored, wrong and missing
 * credentials, with a newer version and with no server. Login is tested with the prefs it writes,
 * registration with its SMS countdown, and password reset by SMS. Each test types into fields,
 * clicks views, checks toasts and follows the intents each screen starts, launching the next
 * activity from them. Credentials live in shared prefs under userName and passWord, so the tests
 * that depend on them seed or clear them first.
 */
package com.misarel.fqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.misarel.fqb.act.ContainerActivity;
import com.misarel.fqb.act.Forget2Activity;
import com.misarel.fqb.act.LoaddingActivity;
import com.misarel.fqb.act.LoginActivity;
import com.misarel.fqb.act.Reg1Activity;
import com.misarel.fqb.act.Reg2Activity;
import com.misarel.fqb.act.RegClauseActivity;
import com.misarel.fqb.conf.AllConf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandIn;

/** Start-up, login, register and forgot password. */
public class AccountJobsTest extends StandInTest {
    /**
     * setup takes the splash activity through create, start and resume; the intent it then starts
     * is returned.
     */
    private static Intent startUp() {
        return nextStarted(Robolectric.buildActivity(LoaddingActivity.class).setup().get());
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // The intent's component names the target activity, so comparing class names identifies
        // the screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Clicks the view and returns the intent that the click started, without launching it.
     */
    private static Intent clickAndNext(Activity a, int id) {
        click(a, id);
        return nextStarted(a);
    }

    /** Clicks the view and starts the screen that the click opens. */
    private static <T extends Activity> T open(Activity from, int id) {
        return launch(clickAndNext(from, id));
    }

    /** Logs in on a LoginActivity and returns the intent of the screen it opens. */
    private static Intent logIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, USER);
        type(login, R.id.et_login_passwd, password);
        click(login, R.id.btn_login);
        return nextStarted(login);
    }

    @Test
    public void startUpLogsInWithStoredCredentials() {
        // commit rather than apply writes the values synchronously, before the activity reads
        // them.
        prefs().edit().putString("userName", USER).putString("passWord", PASSWORD).commit();
        // AllConf.user is cleared first, so the assertion below only passes if start-up sets it
        // again rather than keeping a value from an earlier test.
        AllConf.user = null;
        assertOpens(ContainerActivity.class, startUp());
        assertEquals(USER, AllConf.user.username);
    }

    @Test
    public void startUpWithoutLoginOrServer() {
        // A wrong stored password sends start-up to the login screen instead of the container.
        prefs().edit().putString("userName", USER).putString("passWord", "wrong").commit();
        assertOpens(LoginActivity.class, startUp());

        prefs().edit().clear().commit();
        // With no stored credentials and version 9.9 in the config, start-up opens both a download
        // link and the login screen.
        StandIn.setConf("version", "9.9");
        LoaddingActivity loading = Robolectric.buildActivity(LoaddingActivity.class).setup().get();
        Intent download = nextStarted(loading); // the latest first: LoginActivity was started before
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://api.sample-host.example/app/fqb.apk", download.getDataString());
        assertTrue(ShadowToast.showedToast("发现新版本，请下载安装最新版"));
        // getNextStartedActivity consumes started intents from the most recent backwards, so this
        // second call yields the LoginActivity that started first.
        assertOpens(LoginActivity.class, shadowOf(loading).getNextStartedActivity());

        // After StandIn.stop() the start-up request cannot connect, and the connection-failure
        // toast is awaited.
        StandIn.stop();
        Robolectric.buildActivity(LoaddingActivity.class).setup();
        untilToast("服务器连接失败！");
    }

    @Test
    public void loginStoresCredentialsAndSite() {
        assertOpens(ContainerActivity.class, logIn(PASSWORD));
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals(USER, prefs().getString("userName", ""));
        assertEquals(PASSWORD, prefs().getString("passWord", ""));

        // After StandIn.activate(USER, "77"), a second login toasts the site address and saves it
        // in prefs under site.
        StandIn.activate(USER, "77");
        assertOpens(ContainerActivity.class, logIn(PASSWORD));
        assertTrue(ShadowToast.showedToast("http://fq1001.shop.example/s.html"));
        assertEquals("http://fq1001.shop.example/s.html", prefs().getString("site", ""));
    }

    @Test
    public void loginRefusals() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, USER);
        // An empty password is refused with a toast already present after the click. The wrong
        // password's refusal comes later, so it is awaited.
        click(login, R.id.btn_login);
        assertTrue(ShadowToast.showedToast("请正确输入账号和密码"));
        type(login, R.id.et_login_passwd, "654321");
        click(login, R.id.btn_login);
        untilToast("登录失败，请检查账号密码或联系客服");
        // A failed login stores no user name.
        assertEquals("", prefs().getString("userName", ""));
    }

    @Test
    public void registerFromLoginScreen() {
        String phone = "13700000009";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Reg1Activity reg1 = open(login, R.id.btn_reg);
        type(reg1, R.id.et_phone, phone);
        click(reg1, R.id.tv_getyzm);
        untilToast("验证码获取成功");
        TextView getCode = reg1.findViewById(R.id.tv_getyzm);
        // The countdown starts at 60, and the regex also accepts 59 in case a second ticks before
        // the check.
        assertTrue(getCode.getText().toString().matches("(60|59)秒后可重新发送"));
        assertFalse(getCode.isEnabled());
        // Advancing the main looper by 61 seconds lets the 60-second countdown finish and reset
        // the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", getCode.getText().toString());
        click(reg1, R.id.tv_getyzm); // within a minute the server answers the seconds left
        until(() -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("\\d+秒后可重新发送"));
        assertEquals(1, ShadowToast.shownToastCount()); // no second code

        // StandIn.smsCode(phone) supplies the code issued for this number.
        type(reg1, R.id.et_yzm, StandIn.smsCode(phone));
        Reg2Activity reg2 = open(reg1, R.id.btn_next);
        assertOpens(RegClauseActivity.class, clickAndNext(reg2, R.id.tv_openclause));
        // The password contains &, + and %, which would break a form body if sent unescaped; the
        // final login checks that it arrived intact.
        type(reg2, R.id.et_passwd, "abc&1+23%");
        type(reg2, R.id.et_passwdconfirm, "abc&1+23%");
        LoginActivity again = open(reg2, R.id.btn_reg_confirm);
        assertTrue(ShadowToast.showedToast("注册成功，请登录"));
        // The login screen opens with the new phone already filled in.
        assertEquals(phone, text(again, R.id.et_login_username));
        login(phone, "abc&1+23%");
    }

    @Test
    public void registerRefusals() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Reg1Activity reg1 = open(login, R.id.btn_reg);
        // A five-digit phone is refused, and the refusal is awaited; the phone field stays enabled
        // for another try.
        type(reg1, R.id.et_phone, "12345");
        click(reg1, R.id.tv_getyzm);
        untilToast("获取失败，请正确填写手机号码");
        assertTrue(reg1.findViewById(R.id.et_phone).isEnabled());
        type(reg1, R.id.et_yzm, "1234567");
        click(reg1, R.id.btn_next);
        untilToast("验证失败，请检查验证码");

        // Reg2Activity is built directly with phone and code extras, skipping the SMS step. USER
        // already exists, so the registration is refused.
        Intent intent = new Intent(reg1, Reg2Activity.class).putExtra("phone", USER).putExtra("code", "1");
        Reg2Activity reg2 = Robolectric.buildActivity(Reg2Activity.class, intent).setup().get();
        type(reg2, R.id.et_passwd, "abc123");
        type(reg2, R.id.et_passwdconfirm, "abc124");
        click(reg2, R.id.btn_reg_confirm);
        // Mismatched passwords are refused before any request, so the toast is already there
        // without waiting.
        assertTrue(ShadowToast.showedToast("两次输入的密码必须一致"));
        type(reg2, R.id.et_passwdconfirm, "abc123");
        // The refusal still returns to login, with the existing account's phone filled in.
        LoginActivity again = open(reg2, R.id.btn_reg_confirm);
        assertTrue(ShadowToast.showedToast("注册失败，账号已存在，请登录"));
        assertEquals(USER, text(again, R.id.et_login_username));
    }

    @Test
    public void forgotPasswordFromLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Reg1Activity reg1 = open(login, R.id.tv_forget);
        type(reg1, R.id.et_phone, USER);
        click(reg1, R.id.tv_getyzm);
        untilToast("验证码获取成功");
        type(reg1, R.id.et_yzm, StandIn.smsCode(USER));
        Forget2Activity forget = open(reg1, R.id.btn_next);
        type(forget, R.id.et_passwd, "new&pw+1=");
        type(forget, R.id.et_passwdconfirm, "new&pw+1=");
        LoginActivity again = open(forget, R.id.btn_forget_confirm);
        assertTrue(ShadowToast.showedToast("密码修改成功，请重新登录"));
        assertEquals(USER, text(again, R.id.et_login_username));
        // Logging in with the new password shows that the change took effect.
        assertOpens(ContainerActivity.class, logIn("new&pw+1="));
    }

    @Test
    public void forgotPasswordOfUnknownPhone() {
        // Forget2Activity is built directly for a number that was never registered.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Forget2Activity.class)
                .putExtra("phone", "13700000008").putExtra("code", "1");
        Forget2Activity forget = Robolectric.buildActivity(Forget2Activity.class, intent).setup().get();
        type(forget, R.id.et_passwd, "newpw1");
        type(forget, R.id.et_passwdconfirm, "newpw1");
        click(forget, R.id.btn_forget_confirm);
        untilToast("修改失败，该账号未注册");
    }
}
