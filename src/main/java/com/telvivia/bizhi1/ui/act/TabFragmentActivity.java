/*
 * Builds the app's main tabbed screen. onCreate binds the tab layout, turns off swipe-back, styles
 * the AbBottomTabView and calls initTabView. initTabView fills the tabs once, giving each a
 * fragment, a localized title and a gray/blue icon pair. Switching pages sets shouldInit on a
 * SimpleFragment and calls the tab's onResume directly so it can load its data. onResume and
 * onPause keep the static isForeground flag, and MessageReceiver reads the message and extras
 * fields of MESSAGE_RECEIVED_ACTION broadcasts.
 */
package com.telvivia.bizhi1.ui.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.SimpleFragment;
import com.telvivia.bizhi1.ui.assliding.AbBottomTabView;
import com.telvivia.bizhi1.ui.fragment.BizhiFragment;
import com.telvivia.bizhi1.ui.fragment.DiyFragment;
import com.telvivia.bizhi1.ui.fragment.MoreFragment;
import com.telvivia.bizhi1.ui.fragment.SearchFragment;
import com.telvivia.bizhi1.ui.fragment.XiaoFragment;
import com.telvivia.bizhi1.ui.fragment.XiaoMineFragment;
import com.telvivia.bizhi1.ui.fragment.XiaoMoreFragment;
import com.telvivia.bizhi1.ui.fragment.XiaoSearchFragment;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.example.guard.D;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts four tabs in the bottom tab view (the novel ones when started with the D.kXiao extra), and
 * a second back press within two seconds exits.
 */
public class TabFragmentActivity extends PublicActivity {

    /**
     * Its pager item list holds the tab fragments in the order initTabView adds them, and
     * onPageSelected indexes that list by position.
     */
    public AbBottomTabView mBottomTabView;

    /** 双击返回键退出 */
    private long mExitTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews(R.layout.tab_bottom);

        // 关闭滑动返回
        setSwipeBackEnable(false);

        F.addView(statusView, selfview);

        mBottomTabView = (AbBottomTabView) findViewById(R.id.mBottomTabView);

        mBottomTabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 切换tab自动加载数据
                Fragment frg = (Fragment) mBottomTabView.getPagerItemList().get(position);
                // Only SimpleFragment tabs get shouldInit set, but every tab, of any type, then
                // has onResume called on it.
                if (SimpleFragment.class.isInstance(frg)) {
                    SimpleFragment simpleFragment = (SimpleFragment)frg;
                    simpleFragment.shouldInit = true;
                }
                frg.onResume();   // 管理View创建后 SimpleFragment 的 init 数据请求
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mBottomTabView.setTabTextColor(getResources().getColor(R.color.tab_spec_txt_gray));
        mBottomTabView.setTabSelectColor(getResources().getColor(R.color.tab_spec_txt_blue));
        mBottomTabView.setTabLayoutBackgroundResource(R.mipmap.menu_tablayout_bg);
        mBottomTabView.setTabSlidingColor(getResources().getColor(R.color.tab_spec_txt_blue));
        mBottomTabView.setTabCompoundDrawablesBounds(0, 0, 50, 50);

        F.log("mBottomTabView:" + "mBottomTabView:" + mBottomTabView.getHeight());
        initTabView();
    }

    /**
     * Acts only on intents whose action is MESSAGE_RECEIVED_ACTION. It builds a text from the
     * message and, when not empty, the extras. Any exception thrown inside is swallowed.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Calling equals on the constant means a null action gives false instead of an
                // exception.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!AbStrUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }

                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Static, so it can be read without a reference to the activity; it is true from onResume
     * until onPause.
     */
    public static boolean isForeground = false;

    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    private MessageReceiver mMessageReceiver;

    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    public void initTabView(){

        // The loading layer is removed before the early return, so this also happens on repeat
        // calls.
        F.delView(getActivityView());

        // Returns once the pager has items, so a repeat call does not add a second set of tabs.
        if (F.len(mBottomTabView.getPagerItemList() ) > 0) {
            return;
        }

        List<String> cateTitleList = new ArrayList<String>();
        List<Fragment> fragmentlist = new ArrayList<Fragment>();
        List<Drawable> imgList = new ArrayList<Drawable>();

        String cateTitle;

        // Started with the D.kXiao extra, the same four places hold the novel tab set.
        boolean isXiao = getIntent().getBooleanExtra(D.kXiao, false);
        // Only the first tab gets shouldInit up front, so it loads without a page change; the
        // other tabs get it in onPageSelected.
        SimpleFragment bizhiFragment = isXiao ? XiaoFragment.newInstance() : new BizhiFragment();
        bizhiFragment.shouldInit = true;
        cateTitle = AbStrUtil.l10n(isXiao ? D.kXiao : "壁纸");
        cateTitleList.add(cateTitle);
        fragmentlist.add(bizhiFragment);
        // Each tab adds two drawables, gray then blue, so the four tabs give imgList eight entries
        // beside four titles and four fragments.
        imgList.add(getResources().getDrawable(R.drawable.tab_home_gray));
        imgList.add(getResources().getDrawable(R.drawable.tab_home_blue));

        SimpleFragment diyFragment = isXiao ? XiaoMineFragment.newInstance() : new DiyFragment();
        cateTitle = AbStrUtil.l10n(isXiao ? "我的" : "发现");
        cateTitleList.add(cateTitle);
        fragmentlist.add(diyFragment);
        imgList.add(getResources().getDrawable(R.drawable.tab_discovery_gray));
        imgList.add(getResources().getDrawable(R.drawable.tab_discovery_blue));

        SimpleFragment searchFragment = isXiao ? XiaoSearchFragment.newInstance() : new SearchFragment();
        cateTitle = AbStrUtil.l10n("搜索");
        cateTitleList.add(cateTitle);
        fragmentlist.add(searchFragment);
        imgList.add(getResources().getDrawable(R.drawable.tab_search_gray));
        imgList.add(getResources().getDrawable(R.drawable.tab_search_blue));

        SimpleFragment moreFragment = isXiao ? new XiaoMoreFragment() : new MoreFragment();
        cateTitle = AbStrUtil.l10n("更多");
        cateTitleList.add(cateTitle);
        fragmentlist.add(moreFragment);
        imgList.add(getResources().getDrawable(R.drawable.tab_more_gray));
        imgList.add(getResources().getDrawable(R.drawable.tab_more_blue));

        // The three lists are passed in tab order and must stay aligned by index.
        mBottomTabView.addItemViews(cateTitleList, fragmentlist, imgList);
    }

    /**
     * The first back press, or any press more than 2000 ms after the last recorded one, shows a
     * toast and records the time. A press within 2000 ms calls System.exit(0). Presses at t and
     * t+1500 exit; presses at t and t+2500 only show the toast again. Both cases consume the
     * event, and other keys go to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, AbStrUtil.l10n("再按一次退出程序"), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();

            } else {
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
