/*
 * Stacks a pager of fragments, a thin sliding bar and a row of tab labels in a vertical layout;
 * tapping a tab or swiping the pager selects the same index. addItemView(s) and removeItemView
 * update the title, fragment and icon lists, notify the pager adapter and then rebuild every tab
 * view in notifyTabDataSetChanged. setCurrentItem restyles each tab for the selection, moves the
 * pager and animates the bar from its last x to the new tab's slot. tabItemDrawableList holds one
 * icon per tab or a normal and selected pair per tab, and its size decides which reading is used.
 */
package com.telvivia.bizhi1.ui.assliding;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.example.guard.D;

import java.util.ArrayList;
import java.util.List;

public class AbBottomTabView extends LinearLayout {

    private Context context;
    private LinearLayout mTabLayout = null;
    private ImageView mTabImg;
    private AbViewPager mViewPager;
    private ArrayList<AbTabItemView> tabItemList = null;
    private ArrayList<Fragment> pagerItemList = null;
    private List<String> tabItemTextList = null;
    private List<Drawable> tabItemDrawableList = null;

    private int mSelectedTabIndex = 0;

    private AbFragmentPagerAdapter mFragmentPagerAdapter = null;

    private int tabBackgroundResource = -1;
    private int tabTextSize = 30;
    private int tabTextColor = 0xFF000000;
    private int tabSelectColor = 0xFFffffff;

    private int mDrawablesBoundsLeft;
    private int mDrawablesBoundsTop;
    private int mDrawablesBoundsRight;
    private int mDrawablesBoundsBottom;

    private ViewPager.OnPageChangeListener mListener;

    /**
     * Shared by all tabs; each tab carries its own index, which it passes to setCurrentItem.
     */
    private OnClickListener mTabClickListener = new OnClickListener() {
        public void onClick(View view) {
            AbTabItemView tabItem = (AbTabItemView) view;
            AbBottomTabView.this.setCurrentItem(tabItem.getIndex());
        }
    };



    /**
     * Bar height in pixels, also used as a negative top margin in setCurrentItem.
     */
    private int tabSlidingHeight=3;//滑动条高度
    /**
     * Copies tabSelectColor when the view is constructed; a later setTabSelectColor does not
     * change the bar colour.
     */
    private int tabSlidingColor=tabSelectColor;//滑动条颜色
    /**
     * x the bar was last slid to, which becomes the start of the next slide animation.
     */
    private int startX = 0;
    /**
     * Split evenly among the tabs to get each tab's slot width for the bar.
     */
    private int mWidth=0;// 屏幕宽度

    public AbBottomTabView(Context context,AttributeSet attrs) {
        super(context,attrs);

        this.context = context;

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.rgb(255,255,255));
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTabLayout.setGravity(Gravity.CENTER);

        mViewPager = new AbViewPager(context);
        mViewPager.setId(1985);
        pagerItemList = new ArrayList<Fragment>();
        // Height 0 with weight 1 lets the pager take whatever height the bar and tab row leave;
        // the add order puts the pager on top and the tabs at the bottom.
        addView(mViewPager,new LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));


        mTabImg =new ImageView(context);
        mTabImg.setBackgroundColor(tabSlidingColor);

        addView(mTabImg,new LayoutParams(LayoutParams.WRAP_CONTENT, tabSlidingHeight));

        addView(mTabLayout,new LayoutParams(LayoutParams.MATCH_PARENT, D.DP2PX(D.HEIGHT_TABBAR)));

        tabItemList = new ArrayList<AbTabItemView>();
        tabItemTextList = new ArrayList<String>();
        tabItemDrawableList = new ArrayList<Drawable>();

        if(!(this.context instanceof FragmentActivity)){
            Log.e(AbBottomTabView.class+"","构造AbSlidingTabView的参数context,必须是FragmentActivity的实例。");
        }

        //屏幕宽度
        mWidth = (context == null ?
                Resources.getSystem() : context.getResources()).getDisplayMetrics().widthPixels;

        // The context must be a FragmentActivity; the check above only logs, and this cast needs
        // it.
        final FragmentManager fragmentManager = ((FragmentActivity) this.context).getSupportFragmentManager();
        mFragmentPagerAdapter = new AbFragmentPagerAdapter(fragmentManager,pagerItemList);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on every swipe.
        mViewPager.setOffscreenPageLimit(3);
    }

    public void setCurrentItem(int position){
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = position;
        int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            AbTabItemView child = (AbTabItemView) mTabLayout.getChildAt(i);
            final boolean isSelected = (i == position);
            child.setSelected(isSelected);
            if (isSelected) {
                if(tabBackgroundResource!=-1){
                    child.setTabBackgroundResource(tabBackgroundResource);
                }

                // With two icons per tab, the selected one sits at position*2+1; for example, with
                // 3 tabs and 6 icons, selecting tab 1 uses index 3. With one icon per tab, the
                // same icon serves both states.
                if(tabItemDrawableList.size() >= tabCount*2){
                    child.setTabCompoundDrawables(null,tabItemDrawableList.get(position*2+1),null,null);
                }else if(tabItemDrawableList.size() >= tabCount){
                    child.setTabCompoundDrawables(null,tabItemDrawableList.get(position),null,null);
                }
                child.setTabTextColor(tabSelectColor);
                // The pager follows the selected tab; a swipe arrives here the other way, through
                // MyOnPageChangeListener.onPageSelected.
                mViewPager.setCurrentItem(position);

            }else{
                if(tabBackgroundResource!=-1){
                    child.setTabBackgroundDrawable(null);
                }
                // Unselected tabs get the normal icon at i*2 only in the paired layout; with one
                // icon per tab, they keep the one they already have.
                if(tabItemDrawableList.size() >= tabCount*2){
                    child.setTabCompoundDrawables(null,tabItemDrawableList.get(i*2),null,null);
                }
                child.setTabTextColor(tabTextColor);
            }
        }
        // no tabs: nothing to slide to
        if (tabItemList.isEmpty()) {
            return;
        }
        // For example, a width of 1080 with 4 tabs gives 270 per tab, so selecting tab 2 slides
        // the bar to x 540 from wherever it last stopped.
        int itemWidth =  mWidth / tabItemList.size();
        LayoutParams lp = new LayoutParams(itemWidth, tabSlidingHeight);
        // The negative margin raises the bar by its own height in the vertical layout.
        lp.topMargin = -tabSlidingHeight;
        mTabImg.setLayoutParams(lp);
        int toX = itemWidth * position;
        // The layout params leave the bar at x 0, and the translation, kept by fill-after, carries
        // the offset; this is why the start is the previous startX.
        imageSlide(mTabImg,startX,toX,0,0);
        startX = toX;
        mSelectedTabIndex = position;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener){
        this.mListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * @param tabBackgroundResource the tabBackgroundResource to set
     */
    public void setTabBackgroundResource(int tabBackgroundResource) {
        this.tabBackgroundResource = tabBackgroundResource;
    }

    public void setTabLayoutBackgroundResource(int resid){
        mTabLayout.setBackgroundResource(resid);
    }


    /**
     * @return the tabTextSize
     */
    public int getTabTextSize() {
        return tabTextSize;
    }

    /**
     * @param tabTextSize the tabTextSize to set
     */
    public void setTabTextSize(int tabTextSize) {
        // Read only when tabs are built in addTab, so it affects tabs from the next rebuild on.
        this.tabTextSize = tabTextSize;
    }

    /**
     * @param tabTextColor the tabTextColor to set
     */
    public void setTabTextColor(int tabTextColor) {
        // Applied to tabs as they are built and to unselected tabs in setCurrentItem.
        this.tabTextColor = tabTextColor;
    }

    /**
     * @param tabSelectColor the tabSelectColor to set
     */
    public void setTabSelectColor(int tabSelectColor) {
        // Applied to the selected tab's text in setCurrentItem.
        this.tabSelectColor = tabSelectColor;
    }


    private void addTab(String title,int index){
        addTab( title, index,null);
    }

    /**
     * @Title: addTab
     * @Description: 增加一个Tab
     * @param title
     * @param index void 返回类型
     * @throws
     */
    private void addTab(String title,int index,Drawable drawable){

        final AbTabItemView tabItem = new AbTabItemView(context);
        if(drawable!=null){
            tabItem.setTabCompoundDrawables(null,drawable,null,null);
            tabItem.setTabCompoundDrawablesBounds(mDrawablesBoundsLeft, mDrawablesBoundsTop, mDrawablesBoundsRight, mDrawablesBoundsBottom);
        }

        tabItem.setTabTextColor(tabTextColor);
        tabItem.setTabTextSize(tabTextSize);
        tabItem.init(index, title);
        tabItemList.add(tabItem);

        tabItem.setOnClickListener(mTabClickListener);

        mTabLayout.addView(tabItem, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));



    }

    /**
     * @param  l, t, r, b The Drawable's bounds Rect
     * @Title: setTabCompoundDrawablesBounds
     * @Description: 图标的矩形显示范围
     * @return void 返回类型
     * @throws
     */
    public void setTabCompoundDrawablesBounds(int mDrawablesBoundsLeft, int mDrawablesBoundsTop, int mDrawablesBoundsRight, int mDrawablesBoundsBottom) {
        this.mDrawablesBoundsLeft= mDrawablesBoundsLeft;
        this.mDrawablesBoundsTop= mDrawablesBoundsTop;
        this.mDrawablesBoundsRight= mDrawablesBoundsRight;
        this.mDrawablesBoundsBottom= mDrawablesBoundsBottom;
    }

    /**
     * @Title: notifyTabDataSetChanged
     * @Description: 数据更新
     * @return void 返回类型
     * @throws
     */
    public void notifyTabDataSetChanged(){

        // Every tab view is recreated from the lists, with the count taken from the pager adapter,
        // so tabItemTextList needs at least as many titles as there are pages.
        mTabLayout.removeAllViews();
        tabItemList.clear();

        int mViewPagerCount = mFragmentPagerAdapter.getCount();
        for(int i=0; i<mViewPagerCount; i++){
            if(tabItemDrawableList.size() >= mViewPagerCount*2){
                addTab(tabItemTextList.get(i), i,tabItemDrawableList.get(i*2));
            }else if(tabItemDrawableList.size() >= mViewPagerCount){
                addTab(tabItemTextList.get(i), i,tabItemDrawableList.get(i));
            }else{
                addTab(tabItemTextList.get(i), i);
            }
        }

        // Keeps the selection in range: with 3 pages a stored index of 3 becomes 2, and with no
        // pages it becomes -1, which setCurrentItem passes over since there are no tabs.
        if(mSelectedTabIndex>=mViewPagerCount){
            mSelectedTabIndex= mViewPagerCount-1;
        }
        setCurrentItem(mSelectedTabIndex);

        requestLayout();
    }

    /**
     * @param texts fragments
     * @Title: addItemViews
     * @Description: 添加多个Fragment
     * @return void 返回类型
     * @throws
     */
    public void addItemViews(List<String> texts,List<Fragment> fragments){
        tabItemTextList.addAll(texts);
        this.pagerItemList.addAll(fragments);
        // The adapter is notified first so the rebuild below reads the new page count.
        mFragmentPagerAdapter.notifyDataSetChanged();
        notifyTabDataSetChanged();
    }

    /**
     * @param texts fragments
     * @param drawables
     * @Title: addItemViews
     * @Description: 添加多个Fragment
     * @return void 返回类型
     * @throws
     */
    public void addItemViews(List<String> texts,List<Fragment> fragments,List<Drawable> drawables){
        tabItemTextList.addAll(texts);
        this.pagerItemList.addAll(fragments);
        // To be used as icons, the drawables must come to one or two per tab in total.
        tabItemDrawableList.addAll(drawables);
        mFragmentPagerAdapter.notifyDataSetChanged();
        notifyTabDataSetChanged();
    }

    /**
     * @param text fragment
     * @Title: addItemView
     * @Description: 添加一个Fragment
     * @return void 返回类型
     * @throws
     */
    public void addItemView(String text,Fragment fragment){
        tabItemTextList.add(text);
        pagerItemList.add(fragment);
        mFragmentPagerAdapter.notifyDataSetChanged();
        notifyTabDataSetChanged();
    }

    /**
     * @param text fragment
     * @param drawableNormal
     * @param drawableSelected
     * @Title: addItemView
     * @Description: 添加一个Fragment
     * @return void 返回类型
     * @throws
     */
    public void addItemView(String text,Fragment fragment,Drawable drawableNormal,Drawable drawableSelected){
        tabItemTextList.add(text);
        pagerItemList.add(fragment);
        tabItemDrawableList.add(drawableNormal);
        // Appended as a pair, normal then selected, the order setCurrentItem reads them in.
        tabItemDrawableList.add(drawableSelected);
        mFragmentPagerAdapter.notifyDataSetChanged();
        notifyTabDataSetChanged();
    }

    /**
     *
     * @Title: removeItemView
     * @Description: 删除某个Fragment
     * @param pos
     * @return void 返回类型
     * @throws
     */
    public void removeItemView(int pos){
        mTabLayout.removeViewAt(pos);
        pagerItemList.remove(pos);
        tabItemList.remove(pos);
        tabItemTextList.remove(pos);
        // a tab holds two icons, one or none, as setCurrentItem reads them
        int tabCount = tabItemTextList.size() + 1;
        if(tabItemDrawableList.size() >= tabCount*2){
            // The higher index is removed first so the lower one is not shifted: removing tab 1 of
            // 3 with 6 icons drops index 3, then index 2.
            tabItemDrawableList.remove(pos*2+1);
            tabItemDrawableList.remove(pos*2);
        }else if(tabItemDrawableList.size() >= tabCount){
            tabItemDrawableList.remove(pos);
        }
        mFragmentPagerAdapter.notifyDataSetChanged();
        notifyTabDataSetChanged();
    }

    public ArrayList<Fragment> getPagerItemList(){
        return pagerItemList;
    }

    /**
     *
     * @Title: removeAllItemViews
     * @Description: 清除已添加的fragment
     * @return void 返回类型
     * @throws
     */
    public void removeAllItemViews(){

        mTabLayout.removeAllViews();
        pagerItemList.clear();
        tabItemList.clear();
        tabItemTextList.clear();
        tabItemDrawableList.clear();
        mFragmentPagerAdapter.notifyDataSetChanged();
        // With every list empty, the rebuild leaves no tabs and clamps the selection to -1.
        notifyTabDataSetChanged();
    }

    /**
     * @return the mViewPager
     */
    public ViewPager getViewPager() {
        return mViewPager;
    }


    /**
     * @param left, top, right, bottom the Padding
     *                           void 返回类型
     * @throws
     */
    public void setTabPadding(int left, int top, int right, int bottom) {
        // Only affects tabs that exist now; notifyTabDataSetChanged makes new tab views, so the
        // padding must be set again after any add or remove.
        for(int i = 0; i < tabItemList.size(); i++){
            tabItemList.get(i).setPadding(left, top, right, bottom);
        }
    }

    /**
     * @Title: setSlidingEnabled
     * @Description: 设置是否可滑动
     * @return void 返回类型
     * @throws
     */
    public void setSlidingEnabled(boolean b) {
        mViewPager.setPagingEnabled(b);
    }


    /**
     * 页面切换监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int position) {
            if(mListener!=null){
                mListener.onPageScrollStateChanged(position);
            }
        }

        public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {

            if(mListener!=null){
                mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        public void onPageSelected(int position) {
            // The tabs and bar are updated before the outside listener is told of the new page.
            setCurrentItem(position);
            if(mListener!=null){
                mListener.onPageSelected(position);
            }
        }
    }

    public int getTabSlidingColor() {
        return tabSlidingColor;
    }

    /**
     * 方法描述：设置移动条的颜色 <br/>
     *
     */
    public void setTabSlidingColor(int tabSlidingColor) {
        this.tabSlidingColor = tabSlidingColor;
        // Updates the bar view too, since its colour is otherwise set only in the constructor.
        mTabImg.setBackgroundColor(tabSlidingColor);
    }

    /**
     *
     *方法描述：平移动画 <br/>
     *
     */
    public void imageSlide(View view,int fromXDelta,int toXdelta,int fromYDelta,int toYDelta){

        final TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXdelta, fromYDelta, toYDelta);
        // A 100 ms slide; fill-after keeps the bar at the end position once the animation
        // finishes.
        translateAnimation.setDuration(100);
        translateAnimation.setFillAfter(true);
        view.startAnimation(translateAnimation);
    }

    public int getTabHeight(){
        return D.HEIGHT(mTabLayout);
    }
}
