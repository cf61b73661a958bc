/*
 * Robolectric tests that walk the pages behind tabs 2 to 4. They cover earnings with pull refresh
 * and withdrawal, orders, guides, agents and invitation codes, the copy-template editor, and
 * settings with activation, password change and logout. Each test picks a tab through btnIndex in
 * prefs, passes the launcher and login, then reads views, list rows and dialogs and follows the
 * intents each screen starts. List rows are read by asking the adapter for fresh views, and dialog
 * buttons are pressed on the latest AlertDialog.
 */
package com.misarel.fqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misarel.fqb.act.ContainerActivity;
import com.misarel.fqb.act.CreateYqmActivity;
import com.misarel.fqb.act.DailiActivity;
import com.misarel.fqb.act.Forget2Activity;
import com.misarel.fqb.act.GoodsDetailActivity;
import com.misarel.fqb.act.LoaddingActivity;
import com.misarel.fqb.act.LoginActivity;
import com.misarel.fqb.act.PublicWebActivity;
import com.misarel.fqb.act.WenanActivity;
import com.misarel.fqb.act.list.OrdersActivity;
import com.misarel.fqb.fragment.list.gson.SingleGoods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import standin.StandIn;

/** Tabs 2 to 4 after a login, and the pages they open, against the server stand-in. */
public class AccountPagesTest extends StandInTest {
    /**
     * The id passed to StandIn.activate, which the settings test expects inside the copied share
     * text.
     */
    private static final String TGWID = "T1001";

    /** Starts the app at its launcher (conf.txt, then the login screen) and logs in on tab {@code tab}. */
    private static ContainerActivity open(String user, String password, String tab) {
        // btnIndex selects the tab the container shows after login; commit writes it before
        // LoaddingActivity reads it.
        prefs().edit().putString("btnIndex", tab).commit();
        // The launcher must have moved on to LoginActivity before the login is driven.
        started(Robolectric.buildActivity(LoaddingActivity.class).setup().get(), LoginActivity.class);
        return login(user, password);
    }

    private static void tap(Activity a, int id) {
        // Tab content appears some time after login, so the test waits for the view before
        // clicking it.
        until(() -> a.findViewById(id) != null);
        click(a, id);
    }

    private static AlertDialog dialog() {
        // The cast holds because the dialogs pressed through this helper are support AlertDialogs.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog; its listener runs through the main looper. */
    private static void press(int which) {
        dialog().getButton(which).performClick();
        // A condition that is always true only gives the looper one pass, so the queued listener
        // runs.
        until(() -> true);
    }

    /** The texts of view {@code id} in each row of the list, once its adapter is set. */
    private static List<String> column(Activity a, int id) {
        ListView list = a.findViewById(R.id.listView);
        until(() -> list.getAdapter() != null);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for each position, so the texts
            // come from the adapter's binding rather than from rows on screen.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void tapRow(Activity a, int position) {
        ListView list = a.findViewById(R.id.listView);
        until(() -> list.getAdapter() != null);
        // performItemClick, with the id equal to the position, calls the list's item click
        // listener just as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void earnings() throws Exception {
        StandIn.activate(USER, TGWID);
        ContainerActivity c = open(USER, PASSWORD, "2");
        untilToast("刷新成功,点击数据次日更新");
        // The balance is split into a whole part and decimals, so 25.19 shows as 25 and .19.
        assertEquals("25", text(c, R.id.tv_balanceZs));
        assertEquals(".19", text(c, R.id.tv_balanceXs));
        assertEquals("356", text(c, R.id.tv_clickNum));
        assertEquals("5笔", text(c, R.id.tv_orderNum));
        assertEquals("查券APP安装(激活)次数：12", text(c, R.id.tv_jihuoNum));
        // The refresh time is stored in prefs as a two-digit month and day, then a time ending in
        // 秒.
        assertTrue(prefs().getString("lastRefreshTime", "").matches("\\d\\d月\\d\\d日 .+秒"));

        // The shown balance is zeroed first, so the check after the refresh proves the balance was
        // reloaded.
        SwipeRefreshLayout pull = c.findViewById(R.id.refresh_layout);
        ((TextView) c.findViewById(R.id.tv_balanceZs)).setText("0");
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads mListener
        // and calls onRefresh as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is turned on first, as a real pull would do, so the later check shows that
        // the page turns it off.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        until(() -> text(c, R.id.tv_balanceZs).equals("25"));
        assertFalse(pull.isRefreshing());

        // With a balance of 25.19 the withdraw button opens the portal in a browser.
        click(c, R.id.btn_tixian);
        Intent withdraw = nextStarted(c);
        assertEquals(Intent.ACTION_VIEW, withdraw.getAction());
        assertEquals("http://portal.example:99/dl", withdraw.getDataString());
    }

    @Test
    public void withdrawUnderTenIsRefused() {
        StandIn.activate("13800000002", "T1002");
        ContainerActivity c = open("13800000002", "222222", "2");
        untilToast("刷新成功,点击数据次日更新");
        assertEquals("1", text(c, R.id.tv_balanceZs));
        assertEquals(".99", text(c, R.id.tv_balanceXs));
        // 1.99 is below the minimum of 10, so the click only toasts and starts no activity.
        click(c, R.id.btn_tixian);
        assertEquals("最低提现金额为10元", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void orders() {
        ContainerActivity c = open(USER, PASSWORD, "2");
        tap(c, R.id.btn_orders);
        OrdersActivity o = launch(started(c, OrdersActivity.class));
        // The state labels of all five orders, in list order.
        assertEquals(Arrays.asList("已付款", "已结算", "已收货", "已失效", "已结算"), column(o, R.id.tv_state));
        assertEquals("加厚吸水洗碗巾10片装", column(o, R.id.tv_title).get(0));
        assertEquals("240302000103", column(o, R.id.tv_id).get(0));
    }

    @Test
    public void guides() {
        ContainerActivity c = open(USER, PASSWORD, "3");
        // btn_gg3 opens page gg4. btn_gg4 is handled last because it opens DailiActivity instead
        // of a web page.
        int[] buttons = {R.id.btn_gg1, R.id.btn_gg2, R.id.btn_gg3, R.id.btn_gg5};
        String[] titles = {"商品分享教程", "自动发送教程", "查券APP教程", "平台推荐"};
        String[] pages = {"gg1", "gg2", "gg4", "gg5"};
        for (int i = 0; i < buttons.length; i++) {
            tap(c, buttons[i]);
            Intent page = started(c, PublicWebActivity.class);
            assertEquals(titles[i], page.getStringExtra("title"));
            assertEquals("http://api.portal.example/html/" + pages[i] + ".html", page.getStringExtra("url"));
        }
        click(c, R.id.btn_gg4);
        started(c, DailiActivity.class);
    }

    @Test
    public void agents() {
        ContainerActivity c = open(USER, PASSWORD, "3");
        tap(c, R.id.btn_gg4);
        DailiActivity d = launch(started(c, DailiActivity.class));
        assertEquals(Arrays.asList("13800000002", "13800000003"), column(d, R.id.tv_username));
        // An fcbl of 80 is shown as 分成比例：80%.
        assertEquals("分成比例：80%", column(d, R.id.tv_fcbl).get(0));

        // Tapping row 0 opens that agent's orders, with the username passed as the extra userName.
        tapRow(d, 0);
        Intent agentOrders = started(d, OrdersActivity.class);
        assertEquals("13800000002", agentOrders.getStringExtra("userName"));
        assertEquals(Arrays.asList("已付款", "已结算"), column(launch(agentOrders), R.id.tv_state));

        click(d, R.id.btn_help);
        Intent help = started(d, PublicWebActivity.class);
        assertEquals("代理系统使用教程", help.getStringExtra("title"));
        assertEquals("http://api.sample-host.example/html/dlhelp.html", help.getStringExtra("url"));

        String dlurl = "http://api.sample-host.example/app/fqb-daili.apk";
        click(d, R.id.btn_getDownLink);
        // The dialog shows the download address in an EditText, and its negative button copies
        // that address to the clipboard.
        assertEquals(dlurl, find(dialog().getWindow().getDecorView(), EditText.class).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(dlurl, clip());
        assertEquals("下载地址复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitationCode() {
        StandIn.activate(USER, TGWID);
        ContainerActivity c = open(USER, PASSWORD, "3");
        tap(c, R.id.btn_gg4);
        DailiActivity d = launch(started(c, DailiActivity.class));
        click(d, R.id.btn_createYqm);
        CreateYqmActivity y = launch(started(d, CreateYqmActivity.class));
        // 49 and 101 lie just outside 50 to 100. Each must add exactly one toast carrying the
        // range message.
        for (String refused : new String[] {"49", "101"}) {
            int toasts = ShadowToast.shownToastCount();
            type(y, R.id.et_fcbl, refused);
            click(y, R.id.btn_createYqm);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("请输入50-100的数值", ShadowToast.getTextOfLatestToast());
        }
        // 50, the lower bound, is accepted.
        type(y, R.id.et_fcbl, "50");
        click(y, R.id.btn_createYqm);
        untilToast("邀请码重置成功，请在10天内使用");
        String code = find(dialog().getWindow().getDecorView(), EditText.class).getText().toString();
        // The code is eight characters drawn from uppercase letters and the digits 2 to 9.
        assertTrue(code, code.matches("[A-Z2-9]{8}"));
        // The negative button copies the code shown in the dialog to the clipboard.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(code, clip());
        assertEquals("邀请码复制成功", ShadowToast.getTextOfLatestToast());
    }

    /** An account with no orders, no agents and no activation: each page refuses in its own way. */
    @Test
    public void emptyAndNotActivatedAccount() {
        ContainerActivity c = open("13800000005", "555555", "2");
        // Login still succeeds, but with the not-activated toast and a zero balance.
        untilToast("账号未激活，仅支持购物");
        assertEquals("0", text(c, R.id.tv_balanceZs));
        click(c, R.id.btn_orders);
        launch(started(c, OrdersActivity.class));
        untilToast("订单列表为空");

        // bottom_btn3 switches to tab 3, which holds the agent button.
        click(c, R.id.bottom_btn3);
        tap(c, R.id.btn_gg4);
        DailiActivity d = launch(started(c, DailiActivity.class));
        // With no agents, the empty view replaces the list.
        until(() -> d.findViewById(R.id.ll_Empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.findViewById(R.id.listView).getVisibility());

        click(d, R.id.btn_createYqm);
        CreateYqmActivity y = launch(started(d, CreateYqmActivity.class));
        type(y, R.id.et_fcbl, "80");
        click(y, R.id.btn_createYqm);
        // A valid ratio of 80 is still refused, because the account is not activated.
        assertEquals("必须激活账户后才能申请免费邀请码哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyTemplate() {
        ContainerActivity c = open(USER, PASSWORD, "4");
        tap(c, R.id.btn_setMoban);
        WenanActivity w = launch(started(c, WenanActivity.class));
        EditText et = w.findViewById(R.id.et_wenan);
        // With no saved template, the editor starts from the default_wenan string resource.
        String standard = w.getString(R.string.default_wenan);
        assertEquals(standard, et.getText().toString());
        int[] buttons = {R.id.btn_insertTitle, R.id.btn_insertYhq, R.id.btn_insertQhj, R.id.btn_insertTjly,
                R.id.btn_insertTkl, R.id.btn_insertXl, R.id.btn_insertYj, R.id.btn_insertUrl};
        String[] tags = {"[标题]", "[优惠券]", "[券后价]", "[推荐理由]", "[淘口令]", "[销量]", "[原价]", "[链接]"};
        for (int i = 0; i < buttons.length; i++) {
            // Each insert button puts its tag at the cursor, so with ab and the cursor after a,
            // the result is a, then the tag, then b.
            et.setText("ab");
            et.setSelection(1);
            click(w, buttons[i]);
            assertEquals("a" + tags[i] + "b", et.getText().toString());
        }
        // btn_tuijian restores the default template.
        click(w, R.id.btn_tuijian);
        assertEquals(standard, et.getText().toString());

        String template = "[标题]|[券后价]|[淘口令]|[链接]";
        et.setText(template);
        // Confirm saves the template to prefs under wenAnMuban and finishes the editor.
        click(w, R.id.btn_changeConfirm);
        assertEquals("模板设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(w.isFinishing());
        assertEquals(template, prefs().getString("wenAnMuban", ""));
        // Reopening the editor shows the saved template instead of the default.
        click(c, R.id.btn_setMoban);
        assertEquals(template, text(launch(started(c, WenanActivity.class)), R.id.et_wenan));

        // Tab 1's goods list is used next to check that sharing applies the saved template.
        click(c, R.id.bottom_btn1);
        until(() -> c.findViewById(R.id.listView) != null);
        ListView list = c.findViewById(R.id.listView);
        until(() -> list.getAdapter() != null);
        // The first goods is read from the adapter, so the expected title matches the row that is
        // tapped.
        SingleGoods goods = (SingleGoods) list.getAdapter().getItem(0);
        tapRow(c, 0);
        GoodsDetailActivity detail = launch(started(c, GoodsDetailActivity.class));
        click(detail, R.id.fx5);
        until(() -> clip() != null);
        // Pattern.quote keeps the title literal. The rest expects, in the template's order and
        // joined by | separators, a price with two decimals, a token between ￥ signs and a short
        // link.
        assertTrue(clip(), clip().matches(Pattern.quote(goods.getGoods_title())
                + "\\|\\d+\\.\\d\\d\\|￥\\w+￥\\|http://yqt\\.so/\\w+"));
    }

    @Test
    public void settings() {
        StandIn.activate(USER, TGWID);
        ContainerActivity c = open(USER, PASSWORD, "4");
        until(() -> c.findViewById(R.id.dw_tv2) != null);
        // After StandIn.activate the settings tab reports the account as 已开通.
        assertEquals("已开通", text(c, R.id.dw_tv2));
        assertEquals("账号:" + USER, text(c, R.id.tv_userName));
        // An activated account hides the activate button.
        assertEquals(View.GONE, c.findViewById(R.id.btn_active).getVisibility());

        click(c, R.id.btn_viewSite);
        // View site shows the site address in the dialog's EditText.
        assertEquals("http://fq1001.shop.example", find(dialog().getWindow().getDecorView(), EditText.class).getText().toString());
        click(c, R.id.btn_viewApp);
        // The positive button of the app dialog copies a share text that holds the download page
        // and TGWID.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("下载地址：http://api.sample-host.example/app/share.html，邀请码：" + TGWID + "，请使用浏览器打开！",
                clip());

        // Customer service opens a chat link through ACTION_VIEW.
        click(c, R.id.btn_kefu);
        Intent kefu = nextStarted(c);
        assertEquals(Intent.ACTION_VIEW, kefu.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000000", kefu.getDataString());
        click(c, R.id.btn_about);
        assertEquals("http://api.site.example/html/about.html",
                started(c, PublicWebActivity.class).getStringExtra("url"));

        // Change password opens Forget2Activity with the phone and the code reset, in place of an
        // SMS code.
        click(c, R.id.btn_changePasswd);
        Intent change = started(c, Forget2Activity.class);
        assertEquals(USER, change.getStringExtra("phone"));
        assertEquals("reset", change.getStringExtra("code"));
        Forget2Activity f = launch(change);
        type(f, R.id.et_passwd, "654321");
        type(f, R.id.et_passwdconfirm, "654321");
        click(f, R.id.btn_forget_confirm);
        untilToast("密码修改成功，请重新登录");
        // After success, the login screen receives the phone as the extra phone.
        assertEquals(USER, started(f, LoginActivity.class).getStringExtra("phone"));
        login(USER, "654321");
    }

    @Test
    public void activationIsRefused() {
        ContainerActivity c = open(USER, PASSWORD, "4");
        until(() -> c.findViewById(R.id.dw_tv2) != null);
        assertEquals("未激活，仅支持购物", text(c, R.id.dw_tv2));
        // An account that is not activated has no exit button.
        assertEquals(View.GONE, c.findViewById(R.id.btn_exit).getVisibility());

        click(c, R.id.btn_active);
        // Confirming with no code is refused at once.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        click(c, R.id.btn_active);
        // The code typed here is refused, and the refusal toast is awaited.
        find(dialog().getWindow().getDecorView(), EditText.class).setText("ABCD2345");
        press(DialogInterface.BUTTON_POSITIVE);
        untilToast("激活失败，请检查激活码是否已被使用");

        click(c, R.id.btn_active);
        // The neutral button opens the purchase page in a browser.
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent pay = nextStarted(c);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("http://pay-portal.example/buy/fjihuo.htm", pay.getDataString());
    }

    @Test
    public void logout() {
        StandIn.activate(USER, TGWID);
        ContainerActivity c = open(USER, PASSWORD, "4");
        tap(c, R.id.btn_exit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定注销该账户并退出吗？", ((TextView) confirm.findViewById(R.id.tv_m_message)).getText().toString());
        // Confirming logout exits with status 0. This SecurityManager throws on checkExit so the
        // exit becomes a catchable exception, and its empty checkPermission overrides allow
        // everything else.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SecurityException exit = assertThrows(SecurityException.class,
                    () -> confirm.findViewById(R.id.btn_m_positive).performClick());
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The earlier manager is restored in finally, so later tests never run under the
            // throwing one.
            System.setSecurityManager(previous);
        }
        // Logout overwrites the stored password with 000.
        assertEquals("000", prefs().getString("passWord", ""));
    }
}
