/*
 * Hosts four tab fragments in one container and switches between them from a bottom bar,
 * remembering the last tab in the stored settings. onCreate first recovers fragments by tag,
 * starts push and analytics, then wires every bar child to onClick and replays a click on the
 * saved tab. Each tab click marks its button as current by disabling it, adds the fragment with
 * its tag if needed, hides the rest, shows it and saves its index. The back key lets the first
 * tab's web page go back before a timed double press exits.
 */
package com.misarel.fqb.act;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarel.fqb.R;
import com.misarel.fqb.conf.AllConf;
import com.misarel.fqb.conf.LocalConf;
import com.misarel.fqb.fragment.FatherFragment1;
import com.misarel.fqb.fragment.FatherFragment2;
import com.misarel.fqb.fragment.FatherFragment3;
import com.misarel.fqb.fragment.FatherFragment4;
import com.taobao.accs.ACCSManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class ContainerActivity extends AppCompatActivity implements View.OnClickListener {
    protected static final String TAG = "ContainerActivity";
    private LinearLayout bottomBtn1, bottomBtn2, bottomBtn3, bottomBtn4;
    /**
     * Holds the tab button last chosen; setButton keeps it as the only disabled one of the four,
     * and onBackPressed reads that state.
     */
    private View currentButton;// 记录当前按钮
    /**
     * Reassigned to a fresh transaction on every tab click and used only until that click commits
     * it.
     */
    private FragmentTransaction fragmentTransaction;
    private FatherFragment1 fatherFragment1;
    private FatherFragment2 fatherFragment2;
    private FatherFragment3 fatherFragment3;
    private FatherFragment4 fatherFragment4;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Tabs restored after a recreation are found again by the tags they were added with.
        fatherFragment1 = (FatherFragment1) getSupportFragmentManager().findFragmentByTag("1");
        fatherFragment2 = (FatherFragment2) getSupportFragmentManager().findFragmentByTag("2");
        fatherFragment3 = (FatherFragment3) getSupportFragmentManager().findFragmentByTag("3");
        fatherFragment4 = (FatherFragment4) getSupportFragmentManager().findFragmentByTag("4");
        init();
        findView();
    }

    private void findView() {
        bottomBtn1 = (LinearLayout) findViewById(R.id.bottom_btn1);
        bottomBtn2 = (LinearLayout) findViewById(R.id.bottom_btn2);
        bottomBtn3 = (LinearLayout) findViewById(R.id.bottom_btn3);
        bottomBtn4 = (LinearLayout) findViewById(R.id.bottom_btn4);
        bottomBtn1.setOnClickListener(this);
        bottomBtn2.setOnClickListener(this);
        bottomBtn3.setOnClickListener(this);
        bottomBtn4.setOnClickListener(this);
        // The icon and label inside each bar item get the same listener, and onClick forwards
        // their taps to that bar item.
        findViewById(R.id.buttom_icon1).setOnClickListener(this);
        findViewById(R.id.buttom_icon2).setOnClickListener(this);
        findViewById(R.id.buttom_icon3).setOnClickListener(this);
        findViewById(R.id.buttom_icon4).setOnClickListener(this);
        findViewById(R.id.btn_tv1).setOnClickListener(this);
        findViewById(R.id.btn_tv2).setOnClickListener(this);
        findViewById(R.id.btn_tv3).setOnClickListener(this);
        findViewById(R.id.btn_tv4).setOnClickListener(this);
        setIcon();
        //设置上次点击按钮
        AllConf.readLocalConf(this);
        // readLocalConf loads LocalConf just before btnIndex is read; any value other than "1" to
        // "4" selects no tab, leaving the container empty until the user taps one.
        switch (LocalConf.btnIndex){
            case "1":
                bottomBtn1.performClick();
                break;
            case "2":
                bottomBtn2.performClick();
                break;
            case "3":
                bottomBtn3.performClick();
                break;
            case "4":
                bottomBtn4.performClick();
                break;
        }

    }
    private void init() {
        // The application context is assigned to the push library before the push agent is fetched
        // and started, then analytics is set to the normal scenario and the stored username is
        // signed in as the profile.
        ACCSManager.mContext = getApplicationContext();
        PushAgent mPushAgent = PushAgent.getInstance(anet.channel.util.Utils.context);
        mPushAgent.onAppStart();
        mPushAgent.setDebugMode(false);
        MobclickAgent.setScenarioType(ACCSManager.mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.onProfileSignIn(AllConf.user.username);
    }
    private void setIcon() {
        //设置图标
        Typeface iconfont = Typeface.createFromAsset(getAssets(),"iconfont/iconfont.ttf");
        // The font loaded from assets is applied to the four icon views so the characters in them
        // draw as icons.
        TextView btn_icon1 = findViewById(R.id.buttom_icon1);
        TextView btn_icon2 = findViewById(R.id.buttom_icon2);
        TextView btn_icon3 = findViewById(R.id.buttom_icon3);
        TextView btn_icon4 = findViewById(R.id.buttom_icon4);
        btn_icon1.setTypeface(iconfont);
        btn_icon2.setTypeface(iconfont);
        btn_icon3.setTypeface(iconfont);
        btn_icon4.setTypeface(iconfont);
    }

    public void onResume() {
        super.onResume();
        // The analytics agent gets a resume here and a matching pause in onPause for each visit to
        // this screen.
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Re-enables the previous tab button and disables v so the chosen one shows its selected look;
     * when v is already current it is left disabled, so a repeated click still keeps exactly one
     * tab marked.
     */
    private void setButton(View v) {
        //切换按钮颜色
        if (currentButton != null && currentButton.getId()!=v.getId()) {
            currentButton.setEnabled(true);
        }
        v.setEnabled(false);
        currentButton = v;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_btn1:
                setButton(v);
                // Each bar item follows the same steps: the fragment is created only if neither
                // the tag lookup in onCreate nor an earlier click produced it, and it is added
                // under the tag onCreate searches for, so a recreated activity reuses it instead
                // of stacking a copy.
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (fatherFragment1 == null) {
                    fatherFragment1 = new FatherFragment1();
                    fragmentTransaction.add(R.id.fragment_content, fatherFragment1, "1");
                }
                // Hiding runs after the add and before show, so it also hides the fragment just
                // added and show then leaves only this one visible; reversing the two calls would
                // hide the chosen tab.
                hideAllFragment(fragmentTransaction);
                fragmentTransaction.show(fatherFragment1);
                fragmentTransaction.commit();
                // The stored settings are read, only btnIndex is changed, and they are saved back,
                // so the next launch reopens this tab.
                AllConf.readLocalConf(this);
                LocalConf.btnIndex = "1";
                AllConf.saveLocalConf(this);
                break;
            case R.id.buttom_icon1:
            case R.id.btn_tv1:
                // Icon and label taps replay a click on their bar item, so the selection steps
                // live only in the bottom_btn cases.
                bottomBtn1.performClick();
                break;
            case R.id.bottom_btn2:
                setButton(v);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (fatherFragment2 == null) {
                    fatherFragment2 = new FatherFragment2();
                    fragmentTransaction.add(R.id.fragment_content, fatherFragment2, "2");
                }
                hideAllFragment(fragmentTransaction);
                fragmentTransaction.show(fatherFragment2);
                fragmentTransaction.commit();
                AllConf.readLocalConf(this);
                LocalConf.btnIndex = "2";
                AllConf.saveLocalConf(this);
                break;
            case R.id.buttom_icon2:
            case R.id.btn_tv2:
                bottomBtn2.performClick();
                break;
            case R.id.bottom_btn3:
                setButton(v);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (fatherFragment3 == null) {
                    fatherFragment3 = new FatherFragment3();
                    fragmentTransaction.add(R.id.fragment_content, fatherFragment3, "3");
                }
                hideAllFragment(fragmentTransaction);
                fragmentTransaction.show(fatherFragment3);
                fragmentTransaction.commit();
                AllConf.readLocalConf(this);
                LocalConf.btnIndex = "3";
                AllConf.saveLocalConf(this);
                break;
            case R.id.buttom_icon3:
            case R.id.btn_tv3:
                bottomBtn3.performClick();
                break;
            case R.id.bottom_btn4:
                setButton(v);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (fatherFragment4 == null) {
                    fatherFragment4 = new FatherFragment4();
                    fragmentTransaction.add(R.id.fragment_content, fatherFragment4, "4");
                }
                hideAllFragment(fragmentTransaction);
                fragmentTransaction.show(fatherFragment4);
                fragmentTransaction.commit();
                AllConf.readLocalConf(this);
                LocalConf.btnIndex = "4";
                AllConf.saveLocalConf(this);
                break;
            case R.id.buttom_icon4:
            case R.id.btn_tv4:
                bottomBtn4.performClick();
                break;
        }
    }

    /**
     * Adds a hide for each of the four fragments that exists; one never created was never added
     * and is skipped.
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        if (fatherFragment1 != null) {
            fragmentTransaction.hide(fatherFragment1);
        }
        if (fatherFragment2 != null) {
            fragmentTransaction.hide(fatherFragment2);
        }
        if (fatherFragment3 != null) {
            fragmentTransaction.hide(fatherFragment3);
        }
        if (fatherFragment4 != null) {
            fragmentTransaction.hide(fatherFragment4);
        }
    }

    @Override
    public void onBackPressed() {//监听后退键
        // Set when the first tab's web page consumes the back press.
        boolean isWebGoBack = false;
        // A disabled first button means the first tab is current, and fatherFragment1 is non-null
        // then because selecting that tab creates it.
        if (!bottomBtn1.isEnabled()) {
            //第一选项卡按钮,并且webView能后退
            isWebGoBack =  fatherFragment1.goWebBack();
        }
        if (!isWebGoBack) {//已经回到了最初状态，则退出程序
            // With exitTime at 10000, a press at 11500 is 1500 ms later and exits, while one at
            // 12500 is 2500 ms later, shows the toast again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // After finish, System.exit(0) ends the whole process, not just this activity.
                System.exit(0);
            }
        }
    }
}
