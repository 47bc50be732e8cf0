/*
 * Builds a reading-settings screen in one of two modes, chosen by the "type" extra. Mode 1 shows a
 * five-page background picker in a ViewPager with arrow buttons. Any other value shows a live
 * XiaoFontPageView preview above radio groups, a switch and three seek bars. Controls push each
 * change into the preview or pager at once, and only the save button copies the preview's or the
 * current page's values into the shared XiaoPageFactory. Font mode can open
 * XiaoFontSettingActivity and applies the path it returns in onActivityResult.
 */
package com.telvivia.bizhi1.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.telvivia.bizhi1.utils.XiaoConfig;
import com.telvivia.bizhi1.utils.XiaoPageFactory;
import com.telvivia.bizhi1.view.XiaoBgPageView;
import com.telvivia.bizhi1.view.XiaoFontPageView;
import com.example.guard.D;

import java.util.ArrayList;

//阅读设置页面Activity
public class XiaoSettingActivity extends PublicActivity {
    @BindView(R.id.tv_back)
    TextView back;
    @BindView(R.id.tv_save)
    TextView save;
    @BindView(R.id.tv_title)
    TextView title;
    /**
     * Both init methods append the views they build to this container; it is filled by the
     * binding, so it is only usable after ButterKnife.bind in onCreate.
     */
    @BindView(R.id.container)
    LinearLayout linearLayout;
    //装ViewPager页面内容View的List
    private ArrayList<XiaoBgPageView> viewList;
    //页面切换得力队友ViewPager
    private ViewPager viewPager;
    //背景切换的左右指示器
    private ImageView right;
    /**
     * Only initBgView creates the two arrows, so they are null in font mode.
     */
    private ImageView left;
    //初始化选中标志
    boolean isFirstCheck;
    //背景切换默认在第一页
    private int modeType = 0;
    //阅读设置的类型：设置字体或背景色
    private int settingType;
    //背景切换的ViewPager的长宽比例
    public static final float bgViewScale = 0.7f;
    //字体预览View
    private XiaoFontPageView fontPageView;
    //页面工厂、配置单例对象
    private XiaoPageFactory xiaoPageFactory;
    /**
     * Read here for the stored typeface path and the character and line spacing used to preset the
     * controls.
     */
    private XiaoConfig xiaoConfig;
    //屏幕的宽高
    private int mWidth,mHeight;
    //阅读翻页动画
    private int pageMode;
    //字体选择RadioGroup
    RadioGroup rgTypeface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取得最上层的UI容器
        ViewGroup view = (ViewGroup) View.inflate(this, R.layout.activity_xiao_setting, null);
        //根据坐标添加到最底层UI容器
        selfview.addView(view, D.FRAME(0, 0, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN()));
        //butterknife初始化，用来获得页面控件
        if (mUnBinder == null) {
            // Binding fills back, save, title and linearLayout from the window's view tree, so the
            // layout must already be added above; the null check keeps a second bind from
            // replacing an existing unbinder.
            mUnBinder = ButterKnife.bind(this);
        }
        //获得页面工厂单例对象
        xiaoPageFactory = XiaoPageFactory.getInstance();
        xiaoConfig = XiaoConfig.getInstance();
        //得到页面工厂的宽高
        mWidth = xiaoPageFactory.getmWidth();
        // These sizes set the preview height and the background pager size in the init methods
        // below.
        mHeight = xiaoPageFactory.getmHeight();
        //根据传递类型，动态加载背景设置与阅读设置不同的UI
        settingType = getIntent().getIntExtra("type", 0);
        // Only the value 1 selects the background picker; a missing extra reads as 0 and, like any
        // other value, builds the font settings.
        if (settingType == 1) {
            title.setText(AbStrUtil.l10n("背景主题设置"));
            initBgView();

        } else {
            title.setText(AbStrUtil.l10n("阅读设置"));
            initFontView();

        }
        back.setText(AbStrUtil.l10n("返回"));
        save.setText(AbStrUtil.l10n("保存"));

        // One listener serves both header buttons and closes the screen for either, saving only
        // when save was tapped.
        MyOnClickListener listener = new MyOnClickListener();
        back.setOnClickListener(listener);
        save.setOnClickListener(listener);

    }

    //初始化阅读设置页面的UI
    private void initFontView() {
        //禁用掉右滑finish的手势
        this.setSwipeBackEnable(false);
        //创建阅读页面预览
        ScrollView scrollView = new ScrollView(this);
        // The preview is a third of the factory height, e.g. 640 px for a height of 1920, and is
        // added first so the settings layout lands underneath it.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeight/3));
        linearLayout.addView(scrollView);
        fontPageView = new XiaoFontPageView(this);
        scrollView.addView(fontPageView);
        //拿到设置界面布局
        ScrollView sView=(ScrollView)LayoutInflater.from(this).inflate(R.layout.layout_xiao_font_setting, null);
        ((TextView)sView.findViewById(R.id.tv_page_mode)).setText(AbStrUtil.l10n("翻页样式"));
        ((RadioButton)sView.findViewById(R.id.btn_horizontal)).setText(AbStrUtil.l10n("左右"));
        ((RadioButton)sView.findViewById(R.id.btn_simulation)).setText(AbStrUtil.l10n("覆盖"));
        ((TextView)sView.findViewById(R.id.tv_font)).setText(AbStrUtil.l10n("字体"));
        ((RadioButton)sView.findViewById(R.id.btn_font_song)).setText(AbStrUtil.l10n("宋体"));
        ((RadioButton)sView.findViewById(R.id.btn_font_bold)).setText(AbStrUtil.l10n("系统字体"));
        // Kept final so the click listener below can reach it; it opens the extra-font screen
        // rather than belonging to the typeface radio group.
        final TextView t_other=((TextView)sView.findViewById(R.id.btn_font_others));
        t_other.setText(AbStrUtil.l10n("其他"));
        ((TextView)sView.findViewById(R.id.tv_color)).setText(AbStrUtil.l10n("颜色"));
        ((RadioButton)sView.findViewById(R.id.btn_color_black)).setText(AbStrUtil.l10n("黑色"));
        ((RadioButton)sView.findViewById(R.id.btn_color_brown)).setText(AbStrUtil.l10n("棕色"));
        ((RadioButton)sView.findViewById(R.id.btn_color_others)).setText(AbStrUtil.l10n("其他"));
        ((TextView)sView.findViewById(R.id.tv_font_f)).setText(AbStrUtil.l10n("使用繁体字"));
        ((TextView)sView.findViewById(R.id.tv_font_size)).setText(AbStrUtil.l10n("字大小"));
        ((TextView)sView.findViewById(R.id.tv_word_space)).setText(AbStrUtil.l10n("字间距"));
        ((TextView)sView.findViewById(R.id.tv_line_space)).setText(AbStrUtil.l10n("行间距"));



        //扔到preview下边
        linearLayout.addView(sView);

        //字体按钮的监听器
        rgTypeface = sView.findViewById(R.id.rg_typeface);
        // One listener is shared by the typeface, colour and page-mode groups and tells them apart
        // by group id; it is attached before the initial check calls, so those calls also update
        // pageMode and the preview.
        MyOnCheckchangeListener listener = new MyOnCheckchangeListener();
        rgTypeface.setOnCheckedChangeListener(listener);
        //字体颜色的监听器
        RadioGroup rgFontColor = sView.findViewById(R.id.rg_font_color);
        rgFontColor.setOnCheckedChangeListener(listener);
        //翻页样式的监听器
        RadioGroup rgPageMode = sView.findViewById(R.id.rg_pageMode);
        rgPageMode.setOnCheckedChangeListener(listener);
        //根据当前配置初始化页面
        if(xiaoPageFactory.getPageMode() == 0) {
            // pageMode is set here and again by the listener that check fires: 0 for a factory
            // mode of 0, 1 for any other mode.
            pageMode = 0;
            rgPageMode.check(R.id.btn_horizontal);
        }
        else {
            pageMode = 1;
            rgPageMode.check(R.id.btn_simulation);
        }
        isFirstCheck = true;
        // Switching on a String needs a non-null path; a stored path matching neither case leaves
        // both typeface buttons unchecked and sends no typeface to the preview from here.
        switch(xiaoConfig.getTypefacePath()){
            case "font/Songti.ttf":
                rgTypeface.check(R.id.btn_font_song);
                break;
            case"":
                rgTypeface.check(R.id.btn_font_bold);
                break;
        }

        //其他按钮的监听器实现
        t_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XiaoSettingActivity.this, XiaoFontSettingActivity.class);
                // The preview's current typeface path is handed over, and request code 1 is the
                // one onActivityResult checks for.
                intent.putExtra("fontPath",fontPageView.getTypefacePath());
                startActivityForResult(intent, 1);
            }
        });

        //根据当前颜色选中颜色RadioButton
        int defaultcolor = getResources().getColor(R.color.font_color_black);
        int darkcolor = getResources().getColor(R.color.font_color_brown);
        int currentColor = xiaoPageFactory.getTextColor();
        // Colours are compared as resource ints; a colour equal to neither preset checks the
        // others button, and the listener then applies the font_color_others resource to the
        // preview, not the stored colour.
        if (currentColor == defaultcolor)
            rgFontColor.check(R.id.btn_color_black);
        else if (currentColor == darkcolor)
            rgFontColor.check(R.id.btn_color_brown);
        else
            rgFontColor.check(R.id.btn_color_others);
        //繁体字开关监听器
        final Switch swTraditional = sView.findViewById(R.id.sw_traditional);
        // The switch is set before its listener is attached, so the preview is converted to
        // traditional characters explicitly below.
        swTraditional.setChecked(xiaoPageFactory.isFontF());
        if (xiaoPageFactory.isFontF()) {
            fontPageView.changeFont2F();
        }
        swTraditional.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    fontPageView.changeFont2F();
                else
                    fontPageView.changeFont2J();
            }
        });

        //三个SeekBar的监听
        MyOnSeekBarChangeListener seekBarListener = new MyOnSeekBarChangeListener();
        //字体大小调整SeekBar监听器
        SeekBar sbFontSize = sView.findViewById(R.id.sb_font_size);
        // Progress is 100 * (size - 30) / 70, so a size of 65 gives 50; it is set before the
        // listener is attached, so this does not call the preview.
        sbFontSize.setProgress((int) (100 * (xiaoPageFactory.getFontSize() - 30) / 70));
        sbFontSize.setOnSeekBarChangeListener(seekBarListener);
        //字间距SeekBar监听器
        SeekBar sbCharSpace = sView.findViewById(R.id.sb_char_space);
        // Character space is scaled by 30: a space of 15 gives 100 * 15 / 30 = 50.
        sbCharSpace.setProgress((int) (100 * (xiaoConfig.getCharSpace() - 0) / 30));
        sbCharSpace.setOnSeekBarChangeListener(seekBarListener);
        //行间距SeekBar监听器
        SeekBar sbLineSpace = sView.findViewById(R.id.sb_line_space);
        // Line space is scaled by 50: a space of 25 gives 100 * 25 / 50 = 50.
        sbLineSpace.setProgress((int) (100 * (xiaoConfig.getLineSpace() - 0) / 50));
        sbLineSpace.setOnSeekBarChangeListener(seekBarListener);

        //重置按钮恢复默认
        Button button =sView.findViewById(R.id.btn_reset);
        button.setText(AbStrUtil.l10n("恢复默认设置"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check and each value-changing setProgress here runs through the listeners
                // attached above, so pageMode and the preview follow the reset; the switch calls
                // changeFont2J only if it was on, and resetFont runs last.
                rgPageMode.check(R.id.btn_horizontal);
                pageMode = 0;
                rgFontColor.check(R.id.btn_color_black);
                rgTypeface.check(R.id.btn_font_song);
                swTraditional.setChecked(false);
                // Every bar goes to progress 35, which onProgressChanged forwards unchanged to the
                // preview.
                sbCharSpace.setProgress(35);
                sbFontSize.setProgress(35);
                sbLineSpace.setProgress(35);
                fontPageView.resetFont();
            }
        });

    }

    //三个RadioGroup的监听器
    class MyOnCheckchangeListener implements RadioGroup.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Only the two preset ids change the preview; a cleared group reports -1, which
            // matches no case, so a typeface applied from onActivityResult is not overwritten.
            if (group.getId() == R.id.rg_typeface) {// 字体按钮监听
                switch (checkedId) {
                    case R.id.btn_font_bold:
                        //系统字体
                        fontPageView.changeTypeface("");
                        break;
                    case R.id.btn_font_song:
                        //加载宋体
                        fontPageView.changeTypeface("font/Songti.ttf");
                        break;
                }
            } else if(group.getId() == R.id.rg_font_color){
                //字体颜色监听
                int color = 0;
                // color starts at 0, and each matching button replaces it with its colour resource
                // before it goes to the preview.
                switch (checkedId) {
                    case R.id.btn_color_black:
                        color = getResources().getColor(R.color.font_color_black);
                        break;
                    case R.id.btn_color_brown:
                        color = getResources().getColor(R.color.font_color_brown);
                        break;
                    case R.id.btn_color_others:
                        color = getResources().getColor(R.color.font_color_others);
                        break;
                }
                fontPageView.changeFontColor(color);
            }
            else if(group.getId() == R.id.rg_pageMode){
                //翻页方式监听
                switch (checkedId) {
                    // pageMode lives in the activity, not the preview, and reaches the factory
                    // only on save: 0 for the left-right button, 1 for the cover button.
                    case R.id.btn_horizontal:
                        pageMode = 0;
                        break;
                    case R.id.btn_simulation:
                        pageMode = 1;
                        break;
                }
            }
        }
    }

    //三个SeekBar监听
    class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Forwards the raw progress, not a converted size or spacing, and ignores fromUser, so
            // drags and programmatic setProgress calls act alike.
            switch (seekBar.getId()) {
                case R.id.sb_font_size:
                    //字大小监听
                    fontPageView.changeFontSize(progress);
                    break;
                case R.id.sb_char_space:
                    //字间距监听
                    fontPageView.changeCharSpace(progress);
                    break;
                case R.id.sb_line_space:
                    //行间距监听
                    fontPageView.changeLineSpace(progress);
                    break;
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    //初始化背景切换的UI
    private void initBgView(){
        //创建布局
        RelativeLayout relativeLayout = new RelativeLayout(this);
        // A full-size RelativeLayout holds the arrows at its sides and the pager centred between
        // them.
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.addView(relativeLayout);

        //拿到左右指示器，放布局的两边
        left = new ImageView(this);
        left.setBackground(getResources().getDrawable(R.drawable.left_angle_dark_blue));
        // Arrows are fixed 200 by 200 px and vertically centred; their ids let MybgOnClickListener
        // tell them apart.
        RelativeLayout.LayoutParams leftParam = new RelativeLayout.LayoutParams(200,200);
        left.setId(R.id.tv_left);
        leftParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParam.addRule(RelativeLayout.CENTER_VERTICAL);
        left.setLayoutParams(leftParam);
        relativeLayout.addView(left);

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(200, 200);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        right = new ImageView(this);
        right.setId(R.id.tv_right);
        right.setBackground(getResources().getDrawable(R.drawable.menu_indicator));
        right.setLayoutParams(rightParams);
        relativeLayout.addView(right);

        //两指示按钮的监听器
        MybgOnClickListener listener = new MybgOnClickListener();
        right.setOnClickListener(listener);
        left.setOnClickListener(listener);
        // Hidden at start because the pager opens on page 0, which has nothing to its left.
        left.setVisibility(View.GONE);

        //ViewPager 是我设置的父ViewPager，里面包含有不同的View
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (mWidth * bgViewScale), (int) (mHeight * bgViewScale));
        // The pager is 0.7 of the factory width and height, centred, e.g. 756 by 1344 for a 1080
        // by 1920 factory.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewPager = new ViewPager(this);
        viewPager.setLayoutParams(layoutParams);
        relativeLayout.addView(viewPager);

        //装不同的ViewPager内容View的List
        viewList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Five fixed pages, each given its index 0 to 4; the arrow logic and onPageSelected
            // treat 4 as the last index.
            viewList.add(new XiaoBgPageView(this, i));
        }

        //父ViewPager的适配器
        PagerAdapter pagerAdapter = new PagerAdapter() {
            // The adapter reuses cached views: instantiateItem adds the view and returns it as the
            // key, destroyItem removes it, and isViewFromObject compares by identity because key
            // and view are the same object.
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return (view == object);
            }
        };
        viewPager.setAdapter(pagerAdapter);

        //附上viewPageChangeListner
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // modeType follows the page, so arrow taps continue from a swiped-to page.
                modeType = position;
                // Swipe-back is turned off on every page change and back on only at page 0, so a
                // swipe on a later page moves the pager instead of finishing the screen.
                XiaoSettingActivity.this.setSwipeBackEnable(false);
                //当第一页和中间页左右指示箭头的切换变化
                if (modeType == 0) {
                    XiaoSettingActivity.this.setSwipeBackEnable(true);
                    left.setVisibility(View.GONE);
                } else if (modeType == 4)
                    right.setVisibility(View.GONE);
                else {
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //两个箭头指示器的点击事件监听
    class MybgOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Each tap moves modeType by one; the left arrow is hidden at 0 and the right at 4,
            // keeping it within 0 to 4, e.g. a right tap on page 3 gives 4 and hides the right
            // arrow.
            switch (v.getId()) {
                case R.id.tv_left:
                    //左边箭头对应页面减减
                    modeType--;
                    break;
                case R.id.tv_right:
                    //右边箭头页面加加
                    modeType++;
                    break;
            }
            //按钮显示的逻辑，如果当前页在边界处如何如何
            if (modeType == 0)
                left.setVisibility(View.GONE);
            else if (modeType == 4)
                right.setVisibility(View.GONE);
            else {
                // On a middle page, whichever arrow was hidden at an end is shown again.
                if (left.getVisibility() == View.GONE)
                    left.setVisibility(View.VISIBLE);
                if (right.getVisibility() == View.GONE)
                    right.setVisibility(View.VISIBLE);
            }

            // Moving the pager fires onPageSelected, which sets modeType to the same index and
            // updates swipe-back.
            viewPager.setCurrentItem(modeType);
        }
    }

    class MyOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Back falls straight through to finish, discarding changes; in font mode, save copies
            // every preview value plus pageMode into the factory without setting a result.
            switch (v.getId()){
                case R.id.tv_back:
                    break;
                case R.id.tv_save:
                    //保存阅读设置，根据类型不同，设置值并且通知刷新
                    if(settingType == 1) {
                        Intent intent = new Intent();
                        // Background mode saves the bg type and paint colour of the page currently
                        // shown and reports RESULT_OK with an empty intent.
                        xiaoPageFactory.changeBgSettings(viewList.get(viewPager.getCurrentItem()).getBgType(), viewList.get(viewPager.getCurrentItem()).getPaintColor());
                        setResult(RESULT_OK,intent);
                    }
                    else
                        xiaoPageFactory.changeTextSettings(fontPageView.getTypefacePath(), fontPageView.getFontSize(), fontPageView.getFontColor(), fontPageView.getLineSpace(), fontPageView.getCharSpace(), pageMode, fontPageView.isFontF());
                    break;
            }
            // Runs after either button, so every tap on back or save closes the screen.
            finish();
        }
    }

    //其他按钮打开的另一Activity的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Setting","onActivityResult");
        // Request code 1 matches the extra-font screen; background mode ignores the result because
        // it has no typeface group to update.
        if(requestCode ==  1  && resultCode == RESULT_OK){
            //如果是背景设置则不处理
            if(settingType == 1)
                return;
            String fontPath =data.getStringExtra("fontPath");
            Log.e("fontPath",fontPath);
            //根据字体参数设置Button的选中字体
            if(fontPath.equals("font/Songti.ttf"))
                rgTypeface.check(R.id.btn_font_song);
            else if(fontPath.equals(""))
                rgTypeface.check(R.id.btn_font_bold);
            else {
                // Any non-preset path deselects both preset buttons and is applied to the preview
                // directly.
                rgTypeface.clearCheck();
                fontPageView.changeTypeface(fontPath);
            }
        }
    }
}
