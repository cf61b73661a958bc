/*
 * Drives the app's main screens end to end under Robolectric against the StandIn server, with
 * requests answered on other threads. Each test seeds the "localConf" preferences with store, logs
 * in through login, then clicks views and feeds page loads to the WebView with loaded. It waits
 * with until, rows or untilToast until the answers have reached the screen. Assertions check
 * views, stored preference values, toasts, the clipboard and the intents the activities start.
 * Every test that stores preferences does so before login or openDetail, so the screens it opens
 * start from those values.
 */
package com.misarel.fqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misarel.fqb.act.ContainerActivity;
import com.misarel.fqb.act.GoodsDetailActivity;
import com.misarel.fqb.act.LoaddingActivity;
import com.misarel.fqb.act.LoginActivity;
import com.misarel.fqb.act.PublicWebActivity;
import com.misarel.fqb.fragment.FatherFragment1;
import com.misarel.fqb.fragment.NewFragment;
import com.misarel.fqb.fragment.list.gson.SingleGoods;
import com.misarel.fqb.view.TitleBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandIn;

/** The jobs main tabs, guide site, share from a goods page, goods list, goods detail and web page. */
public class GoodsJobsTest extends StandInTest {
    /**
     * Base of the URLs pushed into the web view's history; a goods page is HOME + "/item/" + goods
     * id + ".html", as in 52810001.
     */
    private static final String HOME = "http://m.coupon-site.example";
    /** A copy template of the user's own, with every tag. */
    private static final String MUBAN = "[标题]|[原价]|[券后价]|[优惠券]|[销量]|[推荐理由]|[佣金]|[淘口令]|[链接]";

    @Test
    public void mainTabs() {
        // btnIndex "3" is expected to open the container on its third bottom tab: that tab's
        // button is asserted disabled while it is current, and btn_gg1 is shown only on it.
        store("btnIndex", "3", "useNew", "0");
        ContainerActivity c = login(USER, PASSWORD);
        assertFalse(c.findViewById(R.id.bottom_btn3).isEnabled());
        assertTrue(c.findViewById(R.id.btn_gg1).isShown());
        // A tab switch is expected to save the new index at once: after btn_tv2 btnIndex reads
        // "2", and after buttom_icon1 it reads "1".
        click(c, R.id.btn_tv2);
        idle();
        assertFalse(c.findViewById(R.id.bottom_btn2).isEnabled());
        assertTrue(c.findViewById(R.id.bottom_btn3).isEnabled());
        assertFalse(c.findViewById(R.id.btn_gg1).isShown());
        assertEquals("2", stored("btnIndex"));
        click(c, R.id.buttom_icon1);
        idle();
        assertFalse(c.findViewById(R.id.bottom_btn1).isEnabled());
        assertEquals("1", stored("btnIndex"));

        // Two pages are pushed, so the back press goes back one page, to HOME, and does not yet
        // show the exit prompt.
        android.webkit.WebView w = web(c, R.id.father_web1);
        loaded(w, HOME);
        loaded(w, HOME + "/item/52810001.html");
        c.onBackPressed();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertEquals(HOME, w.getUrl());
        assertFalse(ShadowToast.showedToast("再按一次退出程序"));
        // A null URL leaves the history as it is and only reports the page loaded again; with
        // nothing left to go back to, the back press shows the exit toast but the activity keeps
        // running.
        loaded(w, null);
        c.onBackPressed();
        untilToast("再按一次退出程序");
        assertFalse(c.isFinishing());

        store("useNew", "1"); // recreated, as on rotation: the restored tab and list, no second copy
        // setup().recreate() destroys the activity and builds it again from its saved state, as a
        // rotation does.
        List<Fragment> restored = Robolectric.buildActivity(ContainerActivity.class).setup().recreate().get()
                .getSupportFragmentManager().getFragments();
        // FatherFragment1 and NewFragment are counted together; the count is 2 only if each
        // restored page fragment exists once and none was added a second time.
        assertEquals(2, restored.stream().filter(f -> f instanceof FatherFragment1 || f instanceof NewFragment).count());
    }

    @Test
    public void guideSite() {
        // The account is activated with a code before login, which the next assertions expect to
        // make the web view open the shop page below instead of HOME.
        StandIn.activate(USER, "7654321");
        store("useNew", "0");
        ContainerActivity c = login(USER, PASSWORD);
        String site = "http://fq1001.shop.example/s.html";
        android.webkit.WebView w = web(c, R.id.father_web1);
        assertEquals(site, shadowOf(w).getLastLoadedUrl());
        TextView back = c.findViewById(R.id.title_btn_left);
        loaded(w, site);
        // dw_ll1 and the left title text follow the page: on the shop's start page they are hidden
        // and empty, and on an item page they show the back label.
        assertEquals(View.GONE, c.findViewById(R.id.dw_ll1).getVisibility());
        assertEquals("", back.getText().toString());
        loaded(w, "http://fq1001.shop.example/item/52810003.html");
        assertEquals(View.VISIBLE, c.findViewById(R.id.dw_ll1).getVisibility());
        assertEquals(c.getString(R.string.btn_icon_back), back.getText().toString());

        // The right title button opens the keyword dialog; an empty keyword only gives a toast.
        click(c, R.id.title_btn_right);
        search("");
        untilToast("请输入搜索词");
        click(c, R.id.title_btn_right);
        search("坚果");
        // The keyword is loaded on the site as percent-encoded UTF-8: 坚果 becomes
        // %E5%9D%9A%E6%9E%9C.
        assertEquals(site + "/?url=/index.html?keywords=%E5%9D%9A%E6%9E%9C", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void shareFromGoodsPage() {
        // The stored template decides the copied text; without wenAnMuban the copy has another,
        // multi-line shape, as in goodsDetailWithExpiredCouponOrBusy.
        store("useNew", "0", "wenAnMuban", MUBAN);
        ContainerActivity c = login(USER, PASSWORD);
        android.webkit.WebView w = web(c, R.id.father_web1);
        loaded(w, HOME + "/item/52810001.html");
        // The expected copy is MUBAN with each tag filled in order: title, original price, price
        // after coupon, coupon, sales, reason, commission, a code of 11 word characters between ￥
        // signs, and a link with a six-character path. The template's | signs are escaped for the
        // regex.
        String text = "每日坚果混合果仁礼盒750g\\|59.9\\|49.90\\|10\\|1234\\|八种坚果果干独立小包装，办公室追剧都方便"
                + "\\|7.49\\|￥\\w{11}￥\\|http://yqt.so/\\w{6}";
        click(c, R.id.fx5);
        // Only the end of the toast is matched, because the copy toast can begin with other text,
        // such as the commission in goodsDetail.
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("商品信息已经成功复制"));
        assertTrue(clip(), clip().matches(text));
        // fx5 only copies and starts no activity.
        assertNull(shadowOf(c).getNextStartedActivity());
        // fx1 to fx4 each send the same text with ACTION_SEND to a fixed package, and fx1 and fx2
        // use the same package.
        String[] apps = {"com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.qzone"};
        int[] buttons = {R.id.fx1, R.id.fx2, R.id.fx3, R.id.fx4};
        for (int i = 0; i < 4; i++) {
            click(c, buttons[i]);
            Intent send = nextStarted(c);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[i], send.getPackage());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches(text));
        }
    }

    @Test
    public void goodsPageWithExpiredCoupon() {
        store("useNew", "0");
        ContainerActivity c = login(USER, PASSWORD);
        loaded(web(c, R.id.father_web1), HOME + "/item/52810007.html");
        // For goods 52810007 the share is refused: there is only a toast, no intent is started and
        // the clipboard stays empty.
        click(c, R.id.fx1);
        untilToast("该商品优惠券已失效");
        assertNull(shadowOf(c).getNextStartedActivity());
        assertNull(clip());
    }

    @Test
    public void goodsList() {
        StandIn.activate(USER, "7654321");
        // currentIndex picks the list tab that opens first; tab 1 holds goods 52810002 and
        // 52810001 for this account.
        store("currentIndex", "1");
        ContainerActivity c = login(USER, PASSWORD);
        ListView list = c.findViewById(R.id.listView);
        rows(list, "52810002", "52810001");
        View row = list.getChildAt(0);
        // Prices in a row carry a ￥ sign and two decimals, so 24.90 is shown as "￥24.90".
        assertEquals("￥24.90", text(row, R.id.tv_qhj));
        assertEquals("￥2.49", text(row, R.id.tv_yongjin));
        // each visible row gets the image of its own goods: 20 + its place in the data, in pixels
        until(() -> width(list.getChildAt(0)) == 21 && width(list.getChildAt(1)) == 20);

        // The left title button opens the sort picker, a dialog whose ListView is found by type.
        // Picking item 5 re-sorts the list and stores the choice as paixu "5".
        click(c, R.id.title_btn_left);
        ListView picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        picker.performItemClick(null, 5, 5); // 人气排序从低到高
        rows(list, "52810001", "52810002");
        assertEquals("5", stored("paixu"));

        // tab counts from 0 in the tab row, so 4 is its fifth tab; the choice is stored as
        // currentIndex.
        tab(c, 4); // 家电数码
        rows(list, "52810005");
        assertEquals("4", stored("currentIndex"));

        // A search replaces the list with the matching goods and stores the keyword as key_word.
        click(c, R.id.title_btn_right);
        search("耳机");
        rows(list, "52810006");
        assertEquals("￥179.00", text(list.getChildAt(0), R.id.tv_qhj));
        until(() -> width(list.getChildAt(0)) == 25); // a single row gets its image too
        assertEquals("耳机", stored("key_word"));

        // A row click starts GoodsDetailActivity with that row's SingleGoods as the "singleGoods"
        // extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = nextStarted(c);
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("52810006", ((SingleGoods) detail.getSerializableExtra("singleGoods")).getGoods_id());

        NewFragment page = newFragment(c); // its view destroyed and made again: still one page a tab
        c.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        c.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // The tab row still holds 13 tabs after the page's view is rebuilt, so no tabs were added
        // twice.
        assertEquals(13, tabs(c).getChildCount());
    }

    @Test
    public void goodsListWithoutResultsOrBusy() {
        ContainerActivity c = login(USER, PASSWORD);
        ListView list = c.findViewById(R.id.listView);
        // With no stored settings the list first loads 12 goods.
        until(() -> list.getCount() == 12);
        click(c, R.id.title_btn_right);
        search("没有这种东西");
        untilToast("没有搜索结果，请简化关键词");
        // setBusy makes the server answer busy: switching tabs then gives the busy toast and
        // leaves the 12 rows as they were.
        StandIn.setBusy(true);
        tab(c, 2);
        untilToast("服务器繁忙，如有疑问请联系客服");
        assertEquals(12, list.getCount());
        ShadowToast.reset();
        // handleMessage is called directly with what 1 and an empty string as obj; an empty body
        // must give the same busy toast as a busy answer.
        newFragment(c).handleMessage(Message.obtain(null, 1, "")); // an answer with an empty body
        assertTrue(ShadowToast.showedToast("服务器繁忙，如有疑问请联系客服"));
        // Once the server is stopped, a tab change gives the connection-failure toast instead.
        StandIn.stop();
        tab(c, 3);
        untilToast("服务器连接失败，请检查网络或联系客服");
    }

    @Test
    public void goodsDetail() {
        StandIn.activate(USER, "7654321");
        // currentIndex "9" makes the list in openDetail show only goods 52810011.
        store("currentIndex", "9", "wenAnMuban", MUBAN);
        GoodsDetailActivity d = openDetail("52810011");
        assertEquals("￥59.00", text(d, R.id.tv_qhj));
        // The original price is shown as stored, with no decimals added: "￥79", whereas the price
        // after coupon reads "￥59.00".
        assertEquals("￥79", text(d, R.id.tv_yuanjia));
        assertEquals("6400个人购买", text(d, R.id.tv_xiaoliang));
        assertEquals("玻尿酸补水保湿面膜20片", text(d, R.id.tv_title));
        assertEquals("深层补水，敷后肌肤水润透亮", text(d, R.id.tv_wenan));
        until(() -> width(d.findViewById(R.id.img)) == 30);
        click(d, R.id.fx5);
        // On the detail screen the copy toast begins with the commission, here 17.70.
        untilToast("佣金：17.70，商品信息已经成功复制");
        assertTrue(clip().matches("玻尿酸补水保湿面膜20片\\|79\\|59.00\\|20\\|6400\\|深层补水，敷后肌肤水润透亮"
                + "\\|17.70\\|￥\\w{11}￥\\|http://yqt.so/\\w{6}"));
    }

    @Test
    public void goodsDetailWithExpiredCouponOrBusy() {
        store("currentIndex", "5");
        GoodsDetailActivity d = openDetail("52810007");
        click(d, R.id.fx5);
        // With no wenAnMuban stored, sharing first shows a LemonHelloView dialog, and only its 允许
        // button leads to the copy.
        until(() -> ShadowDialog.getLatestDialog() instanceof net.lemonsoft.lemonhello.LemonHelloView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        button(dialog.getWindow().getDecorView(), "允许").performClick();
        until(() -> clip() != null);
        // (?s) lets .* span the lines between the coupon line and the link line. This goods has a
        // zero coupon, so the original price and the price after coupon are both 69.
        assertTrue(clip().matches("(?s)帆布双肩包学生书包大容量\n原价：69元\n券后价：69元\n优惠券：0元\n.*"
                + "领券链接：http://yqt.so/\\w{6}"));

        // The same intent is relaunched with an id the server does not know; sharing it then gives
        // the busy toast.
        SingleGoods unknown = (SingleGoods) d.getIntent().getSerializableExtra("singleGoods");
        unknown.setGoods_id("99999999");
        d = launch(new Intent(d.getIntent()).putExtra("singleGoods", unknown));
        click(d, R.id.fx5);
        untilToast("服务器繁忙，请切换商品或稍后再试");
    }

    @Test
    public void webPage() {
        // btnIndex "3" opens the tab that shows btn_gg1.
        store("btnIndex", "3");
        ContainerActivity c = login(USER, PASSWORD);
        // btn_gg1 starts PublicWebActivity, whose title and URL are checked once it is launched.
        click(c, R.id.btn_gg1);
        PublicWebActivity p = launch(nextStarted(c));
        assertEquals("商品分享教程", text(p, R.id.title_txt));
        android.webkit.WebView w = web(p, R.id.webView);
        assertEquals("http://api.portal.example/html/gg1.html", shadowOf(w).getLastLoadedUrl());
        View wheel = p.findViewById(R.id.loading_wheel);
        // The loading wheel stays visible while progress is below 100, for example at 60, and is
        // hidden at 100.
        assertEquals(View.VISIBLE, wheel.getVisibility());
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 60);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        assertEquals(View.GONE, wheel.getVisibility());
        TitleBarView bar = new TitleBarView(p); // a title bar made in code
        bar.setText(null, "教程", null);
        assertEquals("教程", text(bar, R.id.title_txt));
    }

    /** Starts the app at its launcher as the user does, logs in and opens the detail of that list row. */
    private static GoodsDetailActivity openDetail(String goodsId) {
        // The launcher is only checked to go to LoginActivity; its intent is not launched, and
        // login builds a fresh LoginActivity.
        started(Robolectric.buildActivity(LoaddingActivity.class).setup().get(), LoginActivity.class);
        ContainerActivity c = login(USER, PASSWORD);
        ListView list = c.findViewById(R.id.listView);
        // goodsId must be the only goods on the tab that the stored currentIndex selects, because
        // rows waits for exactly one row and row 0 is clicked.
        rows(list, goodsId);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return launch(nextStarted(c));
    }

    private static NewFragment newFragment(ContainerActivity c) {
        // The cast fails with ClassCastException if fl_main holds a page other than NewFragment.
        return (NewFragment) c.getSupportFragmentManager().findFragmentById(R.id.fl_main);
    }

    /** The row of tabs that the tab layout shows. */
    private static ViewGroup tabs(Activity c) {
        // The tab layout's first child is the row that holds one view per tab.
        return (ViewGroup) ((ViewGroup) c.findViewById(R.id.tabLayout)).getChildAt(0);
    }

    private static void tab(Activity c, int index) {
        // index counts from 0 in that row.
        tabs(c).getChildAt(index).performClick();
    }

    /**
     * Takes key and value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
     * key.
     */
    private static void store(String... keyValues) {
        android.content.SharedPreferences.Editor e = prefs().edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            e.putString(keyValues[i], keyValues[i + 1]);
        }
        // commit writes synchronously, so the values are stored before the next call reads them.
        e.commit();
    }

    private static String stored(String key) {
        // Gives null for a key that was never stored.
        return prefs().getString(key, null);
    }

    private static void idle() {
        // Runs only the tasks already queued on the main looper and does not wait for work on
        // other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system WebView that the X5 WebView falls back to under Robolectric. */
    private static android.webkit.WebView web(Activity a, int id) {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(id)).getView();
    }

    /** The renderer has gone to that URL (null: stays) and reports the page loaded. */
    private static void loaded(android.webkit.WebView w, String url) {
        if (url != null) {
            // The pushed entry becomes the URL that getUrl returns, and it is a page that goBack
            // can return from.
            shadowOf(w).pushEntryToHistory(url);
        }
        // The load is then reported as progress 100 to the chrome client that the screen
        // registered.
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        idle();
    }

    /** Types the keyword into the latest keyword dialog and taps its search button. */
    private static void search(String keyword) {
        // The cast fails unless the latest dialog shown is the keyword AlertDialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), EditText.class).setText(keyword);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits until the list shows exactly these goods, in this order, laid out. */
    private static void rows(ListView list, String... goodsIds) {
        until(() -> {
            // Both the adapter count and the laid-out child count must match, so the rows exist as
            // views before callers read them with getChildAt.
            if (list.getCount() != goodsIds.length || list.getChildCount() != goodsIds.length) {
                return false;
            }
            for (int i = 0; i < goodsIds.length; i++) {
                if (!((SingleGoods) list.getItemAtPosition(i)).getGoods_id().equals(goodsIds[i])) {
                    return false;
                }
            }
            return true;
        });
    }

    private static int width(View row) {
        // The view passed in may itself be the ImageView, as on the detail screen, or a list row
        // that holds an img view.
        ImageView img = row instanceof ImageView ? (ImageView) row : row.findViewById(R.id.img);
        // Gives -1 while no bitmap is shown, so until keeps waiting until an image has loaded.
        return img.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() : -1;
    }

    private static String text(View v, int id) {
        // Works on any view, such as a list row or a title bar, unlike text(Activity, int).
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static TextView button(View v, String label) {
        // Searches depth first and returns the first TextView whose text equals the label, or null
        // if there is none.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = button(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
