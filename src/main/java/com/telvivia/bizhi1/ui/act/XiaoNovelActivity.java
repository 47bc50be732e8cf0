/*
 * Shows one chapter of a book page by page, starting from the book and chapter maps in StaticData
 * and locating the chapter by ID in the chapter list of the book's first part. loadChapter either
 * displays content already held in oldChapterDic or requests it. It then preloads the neighbouring
 * chapters into chapterDicMap and trims that cache to the indexes next to chapterIndex. Page turns
 * from the page view's touch listener cross chapter boundaries by moving chapterIndex and calling
 * loadChapter again. The shown page drives bookmark state and the reading-history file through
 * checkMark, and restarts speech or auto paging when those modes are on. Auto paging slides a
 * marker down the page with an ObjectAnimator whose end turns the page, and finished speech also
 * turns the page; settings, bookmarks and the directory come back through onActivityResult codes
 * 1, 2 and 3.
 */
package com.telvivia.bizhi1.ui.act;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.bizhi1.App;
import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.PublicAd;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.StaticData;
import com.telvivia.bizhi1.model.bean.XiaoBookMark;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.telvivia.bizhi1.utils.SharedPreferencesUtils;
import com.telvivia.bizhi1.utils.XiaoBitmapUtil;
import com.telvivia.bizhi1.utils.XiaoConfig;
import com.telvivia.bizhi1.utils.XiaoPageFactory;
import com.telvivia.bizhi1.utils.XiaoReadDialog;
import com.telvivia.bizhi1.utils.XiaoSpeakVoiceUtil;
import com.telvivia.bizhi1.utils.XiaoSpeechListener;
import com.telvivia.bizhi1.view.XiaoPageView;
import com.baidu.tts.client.SpeechError;
import com.example.guard.D;
import com.example.guard.DataRequest;
import com.example.guard.F;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 阅读
 */
public class XiaoNovelActivity extends PublicActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.book_page)
    XiaoPageView pageView;
    @BindView(R.id.tv_chapter_title)
    TextView chptName;
    @BindView(R.id.loading_progress)
    ProgressBar loading_progress;
    @BindView(R.id.rg_offline_voice)
    RadioGroup rgOfflineVoice;
    @BindView(R.id.rg_online_voice)
    RadioGroup rgOnlineVoice;
    @BindView(R.id.sb_speak_speed)
    SeekBar sbSpeakSpeed;
    @BindView(R.id.sb_speak_volume)
    SeekBar sbSpeakVolume;
    @BindView(R.id.sb_speak_tone)
    SeekBar sbSpeakTone;
    @BindView(R.id.read_container)
    FrameLayout relativeLayout;
    @BindView(R.id.btn_speak_pause)
    Button btSpeakPause;
    @BindView(R.id.btn_speak_stop)
    Button btSpeakStop;


    /**
     * Reading config singleton; onCreate creates it before reading it, and changeDayOrNight and
     * the traditional-script flag write into it.
     */
    private XiaoConfig xiaoConfig;
    /**
     * Page factory singleton that splits the chapter into pages, reports the current page's begin
     * and end offsets, and holds the static read, speak and open statuses checked throughout.
     */
    private XiaoPageFactory xiaoPageFactory;
    /**
     * Speech engine, left null until startSpeak obtains permissions and initSpeak runs; onDestroy
     * releases it and sets it back to null.
     */
    private XiaoSpeakVoiceUtil xiaoSpeakVoiceUtil;
    @BindView(R.id.auto_tag)
    ImageView autoTag;
    /**
     * Auto-paging dialog; its listener pauses, resumes or ends objectAnimator, so it is only
     * useful once startAutoPaging has made an animator.
     */
    private XiaoReadDialog autoSetting;
    /**
     * Pre-bounded icons that checkMark, setBookMark and changeDayOrNight swap onto the mark and
     * night buttons, so each swap needs no new bounds.
     */
    private Drawable marked, addMark, nightMode, dayMode;
    @BindView(R.id.reload_btn)
    Button reload_btn;
    @BindView(R.id.tv_left2sb)
    TextView tvPreChap;
    @BindView(R.id.tv_right2sb)
    TextView tvNextChap;
    @BindView(R.id.sb_brightness)
    SeekBar sbBrightness;

    @BindView(R.id.sb_progress)
    SeekBar sbProgress;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.sb_container)
    LinearLayout sbContainer;
    @BindView(R.id.back_btn)
    TextView back_btn;
    @BindView(R.id.tv_directory)
    TextView directory;
    @BindView(R.id.tv_mark)
    TextView mark;
    @BindView(R.id.tv_mark_list)
    TextView markList;
    @BindView(R.id.tv_background)
    TextView background;
    @BindView(R.id.tv_text)
    TextView text;
    @BindView(R.id.tv_brightness)
    TextView bright;
    @BindView(R.id.tv_night)
    TextView night;
    @BindView(R.id.tv_listen)
    TextView listen;
    @BindView(R.id.tv_auto)
    TextView auto;
    @BindView(R.id.speak_settings)
    View speakSettingsView;
    @BindView(R.id.read_settings)
    View settingsView;
    @BindView(R.id.tv_sb_num)
    TextView tvSbNum;
    @BindView(R.id.refresh_btn)
    ImageView refresh_btn;
    /**
     * Offset inside the chapter handed to openChapter; 0 opens at the start, the bookmark list and
     * refresh supply a saved offset, and prePage sets -1 before entering the previous chapter.
     */
    private long begin = 0;
    /**
     * True when a bookmark of the shown chapter starts inside the shown page; set by checkMark and
     * flipped by setBookMark.
     */
    private boolean isMarked;
    private SharedPreferences sp;
    /**
     * Bookmarks of the current book, read from sp as Gson JSON under bookName and written back
     * whole by setBookMark.
     */
    private List<XiaoBookMark> xiaoBookMarks;
    private boolean isSpeak = false;//是否开始语音播放
    private boolean isAutoPaging = false;//是否开启自动翻页
    /**
     * The marker animator in use; setAutoAnimator replaces it, and startAutoPaging and the dialog
     * drop the old one's listeners first.
     */
    private ObjectAnimator objectAnimator;
    /**
     * Page height taken from the factory in initUI; it is both the marker's end Y and the full
     * path length in updateDuration.
     */
    private float autoPath;
    /**
     * Latest animated Y of the marker, kept by the update listener so the dialog's onDismiss can
     * restart from where the marker stopped.
     */
    private float autoTagY;
    /**
     * Milliseconds for the current marker run, computed by updateDuration before setDuration uses
     * it.
     */
    private int duration;
    private boolean isShow = false;//页面控件是否可见
    private boolean speakInitFinished = false;//合成引擎是否初始化完成
    private String bookName = "";
    /**
     * Index of the shown chapter in chapterArr; loadChapter, preLoad and updateChapterDic all key
     * on it, so it must be set before they run.
     */
    private int chapterIndex;
    private List<Map<String, String>> chapterArr;
    /**
     * Book map from StaticData; its "ID" names the saved chapter files and the history and mark
     * lists.
     */
    private Map oldBookDic;
    /**
     * Chapter map that the next loadChapter will display or request; it may hold full content or
     * only a chapter-list entry.
     */
    private Map oldChapterDic;
    /**
     * Chapter map being displayed, set only in displayData; bookmarks and the chapter label read
     * their chapter ID from it.
     */
    private Map chapterDic;
    /**
     * Neighbour chapters cached by index, so crossing a boundary can skip a request; loadChapter
     * keeps only chapterIndex - 1 and chapterIndex + 1.
     */
    private Map<Integer, Map> chapterDicMap = new HashMap<>();
    private boolean isNight;
    /**
     * The foreground chapter request, kept so finish can cancel it.
     */
    private DataRequest dataRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // The config must exist before getInstance is called and before the factory is created
        // below.
        XiaoConfig.createConfig(this);
        xiaoConfig = XiaoConfig.getInstance();
        Boolean isFanti = (Boolean) SharedPreferencesUtils.getParam(App.rootApp.getApplicationContext(), D.KEY_PREFERENCE_USE_FANTI, false);
        // The stored flag means traditional script, so it is inverted for setSimplified. If the
        // lookup yields null, the config keeps its own default. Set before the page factory is
        // made, as the factory reads it once.
        if (isFanti != null) {
            xiaoConfig.setSimplified(!isFanti);
        }
        XiaoPageFactory.createPageFactory(this);
        xiaoPageFactory = XiaoPageFactory.getInstance();
        // Private preferences holding each book's bookmark list as JSON, keyed by book name.
        sp = getSharedPreferences(D.kXiaoSPBookMark, Activity.MODE_PRIVATE);
        // 默认加载第一节
        chapterIndex = getIntent().getIntExtra("chapterIndex", 0);
        // Start offset passed by the caller, used by the first openChapter.
        begin = getIntent().getLongExtra("begin", 0);
        oldBookDic = StaticData.getXiaoBookDic();
        oldChapterDic = StaticData.getXiaoDetailBookDic();
        // Only the first entry of "partArr" is used, so chapterArr lists that part's chapters.
        chapterArr = F.getList(F.getMap(F.getList(oldBookDic, "partArr"), 0), "chapterArr");

        // Searching by chapter ID overrides the intent's index; when no ID matches, the intent's
        // index stays.
        String chptId = F.getStr(oldChapterDic, "chapterID");
        for (int i = 0; i < chapterArr.size(); i++) {
            Map map = F.getMap(chapterArr, i);
            if (F.getStr(map, "chapterID").equals(chptId)) {
                chapterIndex = i;
                break;
            }
        }
        // The reading layout is inflated into selfview at full screen size before ButterKnife
        // binds, so the bound views exist only after this.
        ViewGroup vg = (ViewGroup) View.inflate(this, R.layout.activity_xiao_read, null);
        selfview.addView(vg, D.FRAME(0, 0, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN()));
        // Binding runs only if no binder was made yet, so a second bind cannot replace the first.
        if (mUnBinder == null) {
            mUnBinder = ButterKnife.bind(this);
        }
        // The factory needs its page view before initUI reads its height and before any chapter is
        // opened.
        xiaoPageFactory.setPageWidget(pageView);
        initUI();
        // Night mode, as the last reading left it.
        if (xiaoConfig.isNight()) {
            // changeDayOrNight toggles, and isNight is still false here, so this call turns it to
            // true and redraws the factory in night colours.
            changeDayOrNight(true);
        }
        loadChapter(false);

    }

    /**
     * With isForce, always requests the chapter; otherwise shows oldChapterDic when it already
     * carries content and requests it only when empty. It then preloads both neighbours not yet
     * cached and drops cache entries beyond one chapter either way. Example: chapterIndex 5 with
     * cache {3, 4, 6} starts no preload and removes 3, leaving {4, 6}; a preload whose request is
     * still running adds its entry later.
     */
    private void loadChapter(boolean isForce) {
        xiaoPageFactory.loadChapter();
        if (isForce) {
            requestData();
        } else {
            String content = F.getStr(oldChapterDic, "chapterContent");
            if (F.len(content) > 0) {
                displayData(oldChapterDic);
            } else {
                requestData();
            }
        }
        // preLoad ignores indexes before 0 or past the end, so the first and last chapters need no
        // check here.
        if (!chapterDicMap.containsKey(chapterIndex + 1)) {
            preLoad(chapterIndex + 1);
        }
        if (!chapterDicMap.containsKey(chapterIndex - 1)) {
            preLoad(chapterIndex - 1);
        }
        // Removal goes through the iterator because removing from the map while looping over it
        // would throw a ConcurrentModificationException.
        Iterator<Map.Entry<Integer, Map>> iterator = chapterDicMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Map> mapEntry = iterator.next();
            int index = mapEntry.getKey();
            if (index < chapterIndex - 1 || index > chapterIndex + 1) {
                iterator.remove();
            }
        }
    }

    /**
     * Shows the controls and spinner, then fetches oldChapterDic of oldBookDic. A reply with
     * content is saved to disk and displayed; an empty reply brings up the reload button, whose
     * click calls this method again.
     */
    private void requestData() {
        showViews();
        // Nothing to request without both maps; the controls stay shown so the user can leave.
        if (oldBookDic == null || oldChapterDic == null) {
            return;
        }
        loading_progress.setVisibility(View.VISIBLE);
        // Held in a field so finish can cancel a request still running.
        dataRequest = new DataRequest();
        dataRequest.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map dic) {
                loading_progress.setVisibility(View.INVISIBLE);
                String content = F.getStr(dic, "chapterContent");
                if (F.len(content) > 0) {
                    String bookId = F.getStr(oldBookDic, "ID");
                    String chapterId = F.getStr(dic, "chapterID");
                    // Saved before display, so later preLoad and updateChapterDic calls find this
                    // chapter on disk.
                    setChapterDownloaded(bookId, chapterId, dic);
                    displayData(dic);
                } else {
                    reload_btn.setVisibility(View.VISIBLE);
                    showViews();
                }
            }
        };
        dataRequest.getXiaoChapter(oldBookDic, oldChapterDic);
    }

    /**
     * Keeps three records: the book in the finished-books map, stored once per ID; the chapter ID
     * set to 1 in that book's own map; and the whole chapter map in its own file, which preLoad
     * and updateChapterDic read back.
     */
    private void setChapterDownloaded(String bookId, String chapterId, Map chapterDic) {
        Map map = F.toMap(F.read(D.FILE_XIAO_finishArrDic));
        Map bookDic = F.getMap(map, bookId);
        // An empty result means the book is not stored yet, so oldBookDic is added under its ID;
        // an existing entry is left as it was.
        if (bookDic.size() == 0) {
            map.put(bookId, oldBookDic);
            F.write(D.FILE_XIAO_finishArrDic, map);
        }
        String filePath = String.format(D.FILE_XIAO_finishedDic, bookId);
        Map finishDic = F.toMap(F.read(filePath));
        // An empty result is swapped for a fresh HashMap before the chapter ID is added.
        if (finishDic.size() == 0) {
            finishDic = new HashMap();
        }
        finishDic.put(chapterId, 1);
        F.write(filePath, finishDic);
        String dicPath = String.format(D.FILE_XIAO_chapterDic, bookId, chapterId);
        F.write(dicPath, chapterDic);
    }

    /**
     * Every displayed chapter, cached, saved or fetched, passes through here, so chapterDic always
     * names the chapter on screen.
     */
    private void displayData(Map dic) {
        reload_btn.setVisibility(View.INVISIBLE);
        chapterDic = dic;
        initData();
    }


    /**
     * Titles the page, opens the chapter at begin, reloads this book's bookmarks and refreshes the
     * mark icon and progress badge. It ends by restarting speech and auto paging, which do nothing
     * unless their modes are on. Badge example: chapterIndex 4 of 10 chapters gives (4 + 1) * 100
     * / 10 = 50, shown as "50%"; integer division makes chapter 1 of 3 show 33%.
     */
    private void initData() {
        chptName.setText(AbStrUtil.l10n(F.getStr(chapterDic, "chapterTitle")));
        bookName = F.getStr(chapterDic, "title");
        xiaoPageFactory.openChapter(chapterDic, begin);
        xiaoBookMarks = new ArrayList<>();
        // The book name comes from the chapter map's "title", so bookmarks load only after a
        // chapter has been displayed.
        String marksStr = sp.getString(bookName, null);
        if (marksStr != null) {
            xiaoBookMarks = new Gson().fromJson(marksStr, new TypeToken<List<XiaoBookMark>>() {
            }.getType());
        }
        checkMark();
        sbProgress.setProgress((chapterIndex + 1) * 100 / chapterArr.size());
        Drawable drawable = new BitmapDrawable(getResources(), XiaoBitmapUtil.setTextToImg(getResources(), R.drawable.xiao_goto, sbProgress.getProgress() + "%"));
        drawable.setBounds(0, 0, D.DP2PX(33), D.DP2PX(33));
        tvProgress.setCompoundDrawables(null, drawable, null, null);
        tvSbNum.setVisibility(View.GONE);
        // Both calls are non-forced, so they continue speaking or auto paging into the new chapter
        // only if that mode was already on.
        startSpeak(false);
        startAutoPaging(false);
    }

    /**
     * Fills chapterDicMap for one neighbour: a saved file with content goes in at once, otherwise
     * a request runs and its reply is stored under index when it arrives, whatever it contains.
     */
    private void preLoad(final int index) {
        // Out-of-range indexes are the neighbours of the first and last chapters, and they are
        // skipped.
        if (index < 0) {
            return;
        }
        if (index > chapterArr.size() - 1) {
            return;
        }
        String dicPath = String.format(D.FILE_XIAO_chapterDic, F.getStr(oldBookDic, "ID"), F.getStr(F.getMap(chapterArr, index), "chapterID"));
        Map map = F.toMap(F.read(dicPath));

        String content = F.getStr(map, "chapterContent");
        if (F.len(content) == 0) {
            DataRequest dataRequest = new DataRequest();
            dataRequest.delegate = new DataRequest.DataRequestDelegate() {
                @Override
                public void finishedBlock(Map dic) {
                    chapterDicMap.put(index, dic);
                }
            };
            dataRequest.getXiaoChapter(oldBookDic, F.getMap(chapterArr, index));
        } else {
            chapterDicMap.put(index, map);
        }
    }


    /**
     * 初始化视图
     */
    private void initUI() {
        // Uses oldChapterDic because chapterDic is not set until a chapter is displayed.
        chptName.setText(AbStrUtil.l10n(F.getStr(oldChapterDic, "chapterTitle")));
        back_btn.setText(AbStrUtil.l10n("返回"));
        directory.setText(AbStrUtil.l10n("目录"));
        mark.setText(AbStrUtil.l10n("添加书签"));
        markList.setText(AbStrUtil.l10n("书签列表"));
        background.setText(AbStrUtil.l10n("背景"));
        text.setText(AbStrUtil.l10n("字体"));
        bright.setText(AbStrUtil.l10n("亮度"));
        night.setText(AbStrUtil.l10n("夜间"));
        listen.setText(AbStrUtil.l10n("听书"));
        tvProgress.setText(AbStrUtil.l10n("进度"));
        auto.setText(AbStrUtil.l10n("自动翻页"));
        ((TextView) findViewById(R.id.tv_volume)).setText(AbStrUtil.l10n("音量"));
        ((TextView) findViewById(R.id.volume_small)).setText(AbStrUtil.l10n("小"));
        ((TextView) findViewById(R.id.volume_big)).setText(AbStrUtil.l10n("大"));
        ((TextView) findViewById(R.id.tv_speed)).setText(AbStrUtil.l10n("语速"));
        ((TextView) findViewById(R.id.speed_slow)).setText(AbStrUtil.l10n("慢"));
        ((TextView) findViewById(R.id.speed_fast)).setText(AbStrUtil.l10n("快"));
        ((TextView) findViewById(R.id.tv_pitch)).setText(AbStrUtil.l10n("音调"));
        ((TextView) findViewById(R.id.pitch_low)).setText(AbStrUtil.l10n("低"));
        ((TextView) findViewById(R.id.pitch_high)).setText(AbStrUtil.l10n("高"));
        ((TextView) findViewById(R.id.tv_offline_switch)).setText(AbStrUtil.l10n("离线发音切换"));
        ((RadioButton) findViewById(R.id.rb_offline_voice1)).setText(AbStrUtil.l10n("女声"));
        ((RadioButton) findViewById(R.id.rb_offline_voice2)).setText(AbStrUtil.l10n("男声"));
        ((TextView) findViewById(R.id.tv_online_switch)).setText(AbStrUtil.l10n("在线发音切换"));
        ((RadioButton) findViewById(R.id.rb_online_voice1)).setText(AbStrUtil.l10n("女声"));
        ((RadioButton) findViewById(R.id.rb_online_voice2)).setText(AbStrUtil.l10n("男声1"));
        ((RadioButton) findViewById(R.id.rb_online_voice3)).setText(AbStrUtil.l10n("男声2"));
        ((RadioButton) findViewById(R.id.rb_online_voice4)).setText(AbStrUtil.l10n("男声3"));

        toolbar.setTitle("");
        // Keeps the screen on while reading, as auto paging and speech turn pages with no touch.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        autoSetting = new XiaoReadDialog(this);
        // Read once; a later change of the factory's height does not move the marker's end.
        autoPath = xiaoPageFactory.getmHeight();
        autoSetting.setOnChangeListener(new XiaoReadDialog.OnChangeListener() {
            @Override
            public void onShow() {
                objectAnimator.pause();
                XiaoPageFactory.setReadStatus(XiaoPageFactory.AutoReadStatus.PAUSE);
            }

            @Override
            public void onDismiss() {
                // Captured before end(), since end() jumps to the final value and the update
                // listener, which removeAllListeners leaves in place, would then set autoTagY to
                // autoPath.
                float y = autoTagY;
                // Its listener goes first, so this end neither turns the page nor starts a second
                // animator.
                objectAnimator.removeAllListeners();
                objectAnimator.end();
                // The new animator starts from the saved Y, and updateDuration shortens it to the
                // remaining distance at the speed picked in the dialog.
                setAutoAnimator(y);
                objectAnimator.start();
            }

            @Override
            public void endAnim() {
                // Cleared before end() so that onAnimationEnd does not turn the page. Reading is
                // manual at once, so the dialog's dismiss does not start the animator again.
                isAutoPaging = false;
                objectAnimator.end();
                XiaoPageFactory.setReadStatus(XiaoPageFactory.AutoReadStatus.MANUAL);
            }
        });
        // One listener instance serves progress and brightness, since it branches on the seek
        // bar's ID rather than keeping state.
        OnSeekBarChange onSeekBarChange = new OnSeekBarChange();
        sbProgress.setOnSeekBarChangeListener(onSeekBarChange);
        // 255 matches the range of the system brightness setting and the divisor in changeBright.
        sbBrightness.setMax(255);
        sbBrightness.setProgress(getSystemBrightness());
        sbBrightness.setOnSeekBarChangeListener(onSeekBarChange);
        pageView.setTouchListener(new XiaoPageView.TouchListener() {
            @Override
            public void center() {
                if (isShow) {
                    hideViews();
                } else {
                    showViews();
                }
            }

            // Steps back one page. When the factory reports the first page, the shown chapter is
            // cached under its index and chapterIndex moves down, taking the cached map or the
            // saved or listed one via updateChapterDic, and loadChapter opens it with begin -1. At
            // chapter 0 it shows a toast instead. The return is false only while the factory stays
            // at its first page.
            @Override
            public Boolean prePage() {
                xiaoPageFactory.prePage();
                if (xiaoPageFactory.isfirstPage()) {
                    pageView.clearMovement();
                    if (chapterIndex > 0) {
                        if (!chapterDicMap.containsKey(chapterIndex)) {
                            chapterDicMap.put(chapterIndex, chapterDic);
                        }
                        // The pre-decrement both moves chapterIndex and looks up the new index.
                        if (chapterDicMap.containsKey(--chapterIndex)) {
                            oldChapterDic = chapterDicMap.get(chapterIndex);
                        } else {
                            updateChapterDic();
                        }
                        begin = -1;
                        loadChapter(false);
                    } else {
                        Toast.makeText(XiaoNovelActivity.this, "第一页", Toast.LENGTH_LONG).show();
                    }
                } else {
                    checkMark();
                    // Backward turns restart speech for the new page but leave auto paging as it
                    // is.
                    startSpeak(false);
                }
                return !xiaoPageFactory.isfirstPage();
            }

            // Mirrors prePage going forward, opening the next chapter at begin 0. At the last
            // chapter it ends speech through the stop button's handler and clears isAutoPaging, so
            // the marker's end turns no further page. Within a chapter it restarts both speech and
            // auto paging for the new page.
            @Override
            public Boolean nextPage() {
                xiaoPageFactory.nextPage();
                if (xiaoPageFactory.islastPage()) {
                    pageView.clearMovement();
                    if (chapterIndex < chapterArr.size() - 1) {
                        if (!chapterDicMap.containsKey(chapterIndex)) {
                            chapterDicMap.put(chapterIndex, chapterDic);
                        }
                        if (chapterDicMap.containsKey(++chapterIndex)) {
                            oldChapterDic = chapterDicMap.get(chapterIndex);
                        } else {
                            updateChapterDic();
                        }
                        begin = 0;
                        loadChapter(false);
                    } else {
                        if (isSpeak) {
                            // callOnClick runs the stop listener set below: engine stopped,
                            // controls hidden and isSpeak cleared.
                            btSpeakStop.callOnClick();
                        }
                        isAutoPaging = false;
                        Toast.makeText(XiaoNovelActivity.this, "最后一页", Toast.LENGTH_LONG).show();
                    }
                } else {
                    checkMark();
                    startSpeak(false);
                    startAutoPaging(false);
                }
                return !xiaoPageFactory.islastPage();
            }

            @Override
            public void cancel() {
                xiaoPageFactory.cancelPage();
            }

            @Override
            public void showAutoView() {
                autoSetting.show();
            }

            @Override
            public void hideAutoView() {
                autoSetting.dismiss();
            }
        });


        // Each menu icon is bounded to 33 dp square, as setCompoundDrawables draws only drawables
        // with bounds.
        int iconSize = D.DP2PX(33);
        Drawable indexIcon = getResources().getDrawable(R.drawable.xiao_index);
        indexIcon.setBounds(0, 0, iconSize, iconSize);
        directory.setCompoundDrawables(null, indexIcon, null, null);

        Drawable addMarkIcon = getResources().getDrawable(R.drawable.xiao_addmark);
        addMarkIcon.setBounds(0, 0, iconSize, iconSize);
        mark.setCompoundDrawables(null, addMarkIcon, null, null);
        addMark = addMarkIcon;
        marked = getResources().getDrawable(R.drawable.xiao_markred);
        marked.setBounds(0, 0, iconSize, iconSize);
        Drawable bookmarkIcon = getResources().getDrawable(R.drawable.xiao_bookmark);
        bookmarkIcon.setBounds(0, 0, iconSize, iconSize);
        markList.setCompoundDrawables(null, bookmarkIcon, null, null);
        Drawable topicIcon = getResources().getDrawable(R.drawable.xiao_topic);
        topicIcon.setBounds(0, 0, iconSize, iconSize);
        background.setCompoundDrawables(null, topicIcon, null, null);
        Drawable fontIcon = getResources().getDrawable(R.drawable.xiao_font);
        fontIcon.setBounds(0, 0, iconSize, iconSize);
        text.setCompoundDrawables(null, fontIcon, null, null);
        Drawable brightnessIcon = getResources().getDrawable(R.drawable.xiao_brightness);
        brightnessIcon.setBounds(0, 0, iconSize, iconSize);
        bright.setCompoundDrawables(null, brightnessIcon, null, null);
        Drawable nightModeIcon = getResources().getDrawable(R.drawable.xiao_nightmode);
        nightModeIcon.setBounds(0, 0, iconSize, iconSize);
        night.setCompoundDrawables(null, nightModeIcon, null, null);
        nightMode = nightModeIcon;
        Drawable dayModeIcon = getResources().getDrawable(R.drawable.xiao_daymode);
        dayModeIcon.setBounds(0, 0, iconSize, iconSize);
        dayMode = dayModeIcon;
        Drawable listenIcon = getResources().getDrawable(R.drawable.xiao_listen);
        listenIcon.setBounds(0, 0, iconSize, iconSize);
        listen.setCompoundDrawables(null, listenIcon, null, null);
        // The badge draws the current progress text onto the goto image; initData redraws it for
        // every chapter.
        Drawable progressIcon = new BitmapDrawable(XiaoBitmapUtil.setTextToImg(getResources(), R.drawable.xiao_goto, sbProgress.getProgress() + "%"));
        progressIcon.setBounds(0, 0, iconSize, iconSize);
        tvProgress.setCompoundDrawables(null, progressIcon, null, null);
        Drawable autoPagerIcon = getResources().getDrawable(R.drawable.xiao_autopager);
        autoPagerIcon.setBounds(0, 0, iconSize, iconSize);
        auto.setCompoundDrawables(null, autoPagerIcon, null, null);

        btSpeakStop.setText(AbStrUtil.l10n("退出播放"));
        btSpeakStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xiaoSpeakVoiceUtil.stop();
                hideViews();
                isSpeak = false;
            }
        });
        btSpeakPause.setText(AbStrUtil.l10n("暂停播放"));
        // The label names the next action: while the factory reports SPEAK, a click pauses and the
        // label offers to start, otherwise it resumes.
        btSpeakPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XiaoPageFactory.getSpeakStatus() == XiaoPageFactory.SpeakStatus.SPEAK) {
                    xiaoSpeakVoiceUtil.pause();
                    btSpeakPause.setText(AbStrUtil.l10n("开始播放"));
                } else {
                    xiaoSpeakVoiceUtil.resume();
                    btSpeakPause.setText(AbStrUtil.l10n("暂停播放"));
                }
            }
        });
        // Sliders start at 50 only on screen; the engine receives a value only when a slider is
        // released.
        sbSpeakSpeed.setProgress(50);
        sbSpeakVolume.setProgress(50);
        sbSpeakTone.setProgress(50);
        // Each speech slider gets its own listener instance; release sets the engine value and
        // restarts speech.
        sbSpeakSpeed.setOnSeekBarChangeListener(new OnSeekBarChange());
        sbSpeakVolume.setOnSeekBarChangeListener(new OnSeekBarChange());
        sbSpeakTone.setOnSeekBarChangeListener(new OnSeekBarChange());
        rgOfflineVoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Speech stops before the voice changes; startSpeak(true) then speaks the current
                // page in the new voice.
                xiaoSpeakVoiceUtil.stop();
                if (checkedId == R.id.rb_offline_voice1) {
                    xiaoSpeakVoiceUtil.setOfflineVoice(0);
                } else if (checkedId == R.id.rb_offline_voice2) {
                    xiaoSpeakVoiceUtil.setOfflineVoice(1);
                }
                startSpeak(true);
            }
        });
        rgOnlineVoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_online_voice1) {
                    xiaoSpeakVoiceUtil.setOnlineVoice(0);
                } else if (checkedId == R.id.rb_online_voice2) {
                    xiaoSpeakVoiceUtil.setOnlineVoice(1);
                } else if (checkedId == R.id.rb_online_voice3) {
                    xiaoSpeakVoiceUtil.setOnlineVoice(2);
                } else if (checkedId == R.id.rb_online_voice4) {
                    xiaoSpeakVoiceUtil.setOnlineVoice(3);
                }
                // The voice is set without stopping first, since startSpeak stops the engine
                // itself before speaking.
                startSpeak(true);
            }
        });
    }


    /**
     * Runs on a background thread started by startSpeak once permissions are granted. onInitFinish
     * sets the ready flag and speaks the current page. Each finished utterance slides to the next
     * page on the UI thread, and nextPage calls startSpeak(false), so speech moves on page by page
     * while isSpeak holds.
     */
    private void initSpeak() {
        xiaoSpeakVoiceUtil = XiaoSpeakVoiceUtil.getInstance();
        xiaoSpeakVoiceUtil.onSpeechListener(new XiaoSpeechListener() {
            @Override
            public void onInitFinish() {
                speakInitFinished = true;
                startSpeak(true);
            }

            @Override
            public void onError(Context context, String utteranceId, SpeechError speechError) {

            }

            @Override
            public void onStart(Context context, String utteranceId) {

            }

            @Override
            public void onProgress(Context context, String utteranceId, int currentSize) {
            }

            @Override
            public void onFinish(Context context, String utteranceId) {
                // Status goes to NONE before the page turns, so the pause button offers resume
                // rather than pause afterwards.
                XiaoPageFactory.setSpeakStatus(XiaoPageFactory.SpeakStatus.NONE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 自动调用翻页
                        pageView.slideNextPage();
                    }
                });
            }

            @Override
            public void onTimerFinish() {
                // A finished timer does the same as the stop button.
                xiaoSpeakVoiceUtil.stop();
                hideViews();
                isSpeak = false;
            }
        });
        xiaoSpeakVoiceUtil.init(this);
    }

    /**
     * A bookmark counts for this page when its chapter ID matches chapterDic and its begin falls
     * in the page's inclusive [begin, end]. Example: page 1200 to 1650 with a mark at 1300 shows
     * the red icon; a mark at 1651 does not. After the icon, and only if a current page exists, it
     * also records this page as the book's reading position at the front of the read-history list.
     */
    private void checkMark() {
        // This local begin shadows the field, so the field is not changed here.
        long begin = xiaoPageFactory.getBeginEnd()[0];
        long end = xiaoPageFactory.getBeginEnd()[1];
        isMarked = false;
        for (XiaoBookMark xiaoBookMark : xiaoBookMarks) {
            if (xiaoBookMark.getChapterID().equals(F.getStr(chapterDic, "chapterID"))
                    && xiaoBookMark.getBegin() >= begin && xiaoBookMark.getBegin() <= end) {
                isMarked = true;
                break;
            }
        }
        if (isMarked) {
            mark.setCompoundDrawables(null, marked, null, null);
        } else {
            mark.setCompoundDrawables(null, addMark, null, null);
        }
        if (xiaoPageFactory.getCurrentPage() == null) {
            return;
        }
        XiaoBookMark xiaoBookMark = new XiaoBookMark();
        xiaoBookMark.setBookName(bookName);
        xiaoBookMark.setBookID(F.getStr(oldBookDic, "ID"));
        xiaoBookMark.setChapterName(F.getStr(chapterDic, "chapterTitle"));
        xiaoBookMark.setBegin(begin);
        xiaoBookMark.setChapterID(F.getStr(chapterDic, "chapterID"));
        xiaoBookMark.setChapterHref(F.getStr(chapterDic, "chapterHref"));
        xiaoBookMark.setChapterIndex(chapterIndex);
        List<String> strs = xiaoPageFactory.getCurrentPage().getLines();
        // The description is up to the first 20 characters of the page's first line; an empty or
        // absent first line leaves it unset.
        if (strs != null && strs.size() != 0 && !strs.get(0).equals("")) {
            xiaoBookMark.setDesc(strs.get(0).substring(0, Math.min(20, strs.get(0).length())));
        }
        String json = new Gson().toJson(xiaoBookMark);

        String filePath = D.FILE_XIAO_readedArrDic;
        Map map = F.toMap(F.read(filePath));
        List bookArr = F.getList(map, "bookArr");
        // Removes this book's older history entries before the new one is put first, so each book
        // appears once and the latest read leads the list.
        Iterator iterator = bookArr.iterator();
        while (iterator.hasNext()) {
            Map bookDic = (Map) iterator.next();
            String bookID = F.getStr(bookDic, "ID");
            if (xiaoBookMark.getBookID().equals(bookID)) {
                iterator.remove();
            }
        }
        Map newBook = new HashMap();
        // A copy is stored, so oldBookDic itself does not gain the bookmark JSON key.
        newBook.putAll(oldBookDic);
        newBook.put(D.kXiaoBookmarkStr, json);
        bookArr.add(0, newBook);
        map.put("bookArr", bookArr);
        F.write(filePath, map);
    }

    /**
     * Prepares oldChapterDic for chapterIndex, which callers must set first. A saved file with
     * content is used; otherwise the bare chapter-list entry, which has no content, so the next
     * loadChapter requests it. The map passes through StaticData, so the static chapter entry
     * follows the reader.
     */
    private void updateChapterDic() {

        String dicPath = String.format(D.FILE_XIAO_chapterDic, F.getStr(oldBookDic, "ID"), F.getStr(F.getMap(chapterArr, chapterIndex), "chapterID"));
        Map dic = F.toMap(F.read(dicPath));
        if (F.len(F.getStr(dic, "chapterContent")) > 0) {
            StaticData.setXiaoBookDetailDic(dic);
        } else {
            StaticData.setXiaoBookDetailDic(chapterArr.get(chapterIndex));
        }
        oldChapterDic = StaticData.getXiaoDetailBookDic();
    }

    /**
     * Unless forced, does nothing while speech is off. Before the engine exists it asks for
     * permissions, and on grant builds the engine on a new thread; onInitFinish calls back in with
     * isForce true. Until that flag is set it returns early, so an early call speaks nothing. Once
     * ready it stops any running utterance and speaks the page's text.
     */
    private void startSpeak(boolean isForce) {
        if (!isForce && !isSpeak) {
            return;
        }
        if (xiaoSpeakVoiceUtil == null) {
            String permissions[] = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE};
            onRequestPermissions(permissions, new RequestPermissionsListener() {
                @Override
                public void result(boolean granted) {
                    if (granted) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initSpeak();
                            }
                        }).start();
                    }
                }
            });
        }
        if (!speakInitFinished) {
            return;
        }
        isSpeak = true;
        // Stopped first so a new page or voice does not overlap the utterance still playing.
        xiaoSpeakVoiceUtil.stop();
        btSpeakPause.setText(AbStrUtil.l10n("暂停播放"));
        xiaoSpeakVoiceUtil.speak(xiaoPageFactory.getPageText());
        // The reading menu is hidden so it does not cover the page while speech runs.
        if (settingsView.getVisibility() == View.VISIBLE) {
            hideViews();
        }
    }

    /**
     * Builds a linear animator moving autoTag from y to autoPath over the time set by
     * updateDuration. Its start shows the marker and sets RUNNING. Its end sets MANUAL unless the
     * dialog left PAUSE, then turns the page if auto paging is on; nextPage's
     * startAutoPaging(false) then starts a fresh run from 0.
     */
    private void setAutoAnimator(float y) {
        objectAnimator = ObjectAnimator.ofFloat(autoTag, "translationY", y, autoPath);
        updateDuration(autoSetting.getSpeedProgress(), y);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is parsed from its text form to a float.
                autoTagY = Float.valueOf(animation.getAnimatedValue().toString());
            }
        });
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                autoTag.setVisibility(View.VISIBLE);
                XiaoPageFactory.setReadStatus(XiaoPageFactory.AutoReadStatus.RUNNING);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // PAUSE is kept while the dialog is up, so the dialog's own dismissal decides what
                // happens next.
                if (XiaoPageFactory.getReadStatus() != XiaoPageFactory.AutoReadStatus.PAUSE) {
                    XiaoPageFactory.setReadStatus(XiaoPageFactory.AutoReadStatus.MANUAL);
                }
                if (isAutoPaging) {
                    pageView.slideNextPage();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    @OnClick({R.id.reload_btn, R.id.back_btn, R.id.refresh_btn, R.id.tv_progress, R.id.tv_brightness, R.id.tv_background, R.id.tv_directory,
            R.id.tv_night, R.id.tv_text, R.id.tv_listen, R.id.tv_auto, R.id.tv_mark, R.id.tv_mark_list})
    public void onClick(View view) {
        // These three actions work whatever the factory's status, so reload and refresh still work
        // after a failed open.
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.reload_btn:
                reload_btn.setVisibility(View.INVISIBLE);
                requestData();
                break;
            case R.id.refresh_btn:
                refresh();
                break;
        }
        // The remaining actions need an open chapter, so clicks during OPENING or after FAIL stop
        // here.
        if (XiaoPageFactory.getStatus() == XiaoPageFactory.Status.OPENING || XiaoPageFactory.getStatus() == XiaoPageFactory.Status.FAIL) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_brightness:
                showSeekBar(R.id.tv_brightness);
                break;
            case R.id.tv_night:
                changeDayOrNight(true);
                break;
            case R.id.tv_background:
                setBG();
                break;
            case R.id.tv_text:
                setFont();
                break;
            case R.id.tv_auto:
                startAutoPaging(true);
                break;
            case R.id.tv_mark:
                setBookMark();
                break;
            case R.id.tv_mark_list:
                Intent intent = new Intent();
                intent.setClass(this, XiaoBookMarkActivity.class);
                intent.putExtra("bookName", bookName);
                // Request code 2 returns to onActivityResult with the chosen bookmark or with the
                // list possibly edited.
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_progress:
                showSeekBar(R.id.tv_progress);
                break;
            case R.id.tv_listen:
                hideViews();
                startSpeak(true);
                break;
            case R.id.tv_directory:
                intent = new Intent();
                intent.setClass(this, XiaoBookDetailActivity.class);
                intent.putExtra("isDirectory", true);
                // Request code 3 returns after the directory has put the picked chapter into
                // StaticData.
                startActivityForResult(intent, 3);
                break;

        }
    }

    /**
     * Reopens the shown chapter at the current page's start by forcing a request; while a chapter
     * is still opening, begin keeps its earlier value.
     */
    private void refresh() {
        if (XiaoPageFactory.getStatus() != XiaoPageFactory.Status.OPENING) {
            begin = xiaoPageFactory.getBeginEnd()[0];
        }
        loadChapter(true);
    }

    /**
     * Prepends a bookmark at the current page's start, so the newest mark is first. Persisting is
     * left to setBookMark.
     */
    private void addBookMark() {
        if (xiaoPageFactory.getCurrentPage() == null) {
            return;
        }
        XiaoBookMark xiaoBookMark = new XiaoBookMark();
        xiaoBookMark.setBookName(bookName);
        xiaoBookMark.setBookID(F.getStr(oldBookDic, "ID"));
        xiaoBookMark.setChapterName(F.getStr(chapterDic, "chapterTitle"));
        xiaoBookMark.setBegin(xiaoPageFactory.getBeginEnd()[0]);
        xiaoBookMark.setChapterID(F.getStr(chapterDic, "chapterID"));
        xiaoBookMark.setChapterHref(F.getStr(chapterDic, "chapterHref"));
        xiaoBookMark.setChapterIndex(chapterIndex);
        List<String> strs = xiaoPageFactory.getCurrentPage().getLines();
        if (strs != null && strs.size() != 0 && !strs.get(0).equals("")) {
            xiaoBookMark.setDesc(strs.get(0).substring(0, Math.min(20, strs.get(0).length())));
        }
        xiaoBookMarks.add(0, xiaoBookMark);
    }

    // 设置书签
    private void setBookMark() {

        // Toggles the mark for this page: removes every mark checkMark would count, or adds one at
        // the page start. Then this book moves to the front of the marked-books file while it has
        // any mark and is removed once it has none, and the whole list is saved to sp under
        // bookName.
        if (isMarked) {
            long begin = xiaoPageFactory.getBeginEnd()[0];
            long end = xiaoPageFactory.getBeginEnd()[1];
            Iterator<XiaoBookMark> iterator = xiaoBookMarks.iterator();
            while (iterator.hasNext()) {
                XiaoBookMark xiaoBookMark = iterator.next();
                // Only this chapter's marks on this page, as checkMark finds them.
                if (xiaoBookMark.getChapterID().equals(F.getStr(chapterDic, "chapterID"))
                        && xiaoBookMark.getBegin() >= begin && xiaoBookMark.getBegin() <= end) {
                    iterator.remove();
                }
            }
            mark.setCompoundDrawables(null, addMark, null, null);
            isMarked = false;
        } else {
            addBookMark();
            isMarked = true;
            mark.setCompoundDrawables(null, marked, null, null);
        }
        String bookID = F.getStr(oldBookDic, "ID");
        String filePath = D.FILE_XIAO_markArrDic;
        Map markDic = F.toMap(F.read(filePath));
        List bookArr = F.getList(markDic, "bookArr");
        Boolean isBookMarked = false;
        Iterator iterator = bookArr.iterator();
        while (iterator.hasNext()) {
            Map bookDic = (Map) iterator.next();
            String ID = F.getStr(bookDic, "ID");
            if (bookID.equals(ID)) {
                iterator.remove();
            }
        }
        // A book whose last mark was removed is not re-added, so the marked-books list holds only
        // books with marks.
        if (xiaoBookMarks.size() > 0) {
            bookArr.add(0, oldBookDic);
        }
        markDic.put("bookArr", bookArr);
        F.write(filePath, markDic);

        sp.edit().putString(bookName, new Gson().toJson(xiaoBookMarks)).apply();
    }


    /**
     * k is the seconds for a full run: speed 0 gives 50 s, 100 gives 10 s. The time is scaled by
     * the share of the path left. Example: autoPath 2000, y 500 and speed 50 give k = 30 and 30000
     * * 1500 / 2000 = 22500 ms.
     */
    private void updateDuration(float autoSpeed, float y) {
        float k = 50 - 40 * autoSpeed / 100;

        duration = (int) ((k * 1000) * (autoPath - y) / autoPath);
        Log.d("duration", duration + "");
    }


    // 亮度相关

    /**
     * 获取系统亮度
     */
    private int getSystemBrightness() {
        // Returns 0 when the setting cannot be read, so the slider then starts at its lowest
        // point.
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }


    /**
     * 调节亮度
     * level 0-255
     */
    public void changeBright(int brightLevel) {
        // Maps 0–255 onto the window's 0.0–1.0 brightness, so 128 gives about 0.502; only this
        // window changes, not the system setting.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = (float) (brightLevel * 1.0 / 255);
        getWindow().setAttributes(params);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is background settings, 2 the bookmark list and 3 the directory.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (isNight) {
                        // After a background pick, night mode is switched off in the config and
                        // the button; isUpdate is false, so the factory is not told here.
                        changeDayOrNight(false);
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    begin = data.getLongExtra("begin", 0);
                    chapterIndex = data.getIntExtra("chapterIndex", chapterIndex);
                    String chapterID = data.getStringExtra("chapterID");
                    // A mark in the shown chapter only moves the page; one in another chapter
                    // reloads via updateChapterDic with the returned index.
                    if (chapterDic != null && chapterID.equals(F.getStr(chapterDic, "chapterID"))) {
                        xiaoPageFactory.changeProgress(begin);
                        checkMark();
                    } else {
                        updateChapterDic();
                        loadChapter(false);
                    }
                } else {
                    // Without a pick the list is reloaded from sp and the icon rechecked, so it
                    // matches what is stored.
                    xiaoBookMarks = new ArrayList<>();
                    String marksStr = sp.getString(bookName, null);
                    if (marksStr != null) {
                        xiaoBookMarks = new Gson().fromJson(marksStr, new TypeToken<List<XiaoBookMark>>() {
                        }.getType());
                    }
                    if (xiaoPageFactory != null) {
                        checkMark();
                    }
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    String chapterID = F.getStr(StaticData.getXiaoDetailBookDic(), "chapterID");
                    // The chapter is reloaded only when the directory picked a different chapter
                    // from the one shown, opening it at the start.
                    if (chapterDic == null || !chapterID.equals(F.getStr(chapterDic, "chapterID"))) {
                        chapterIndex = data.getIntExtra("chapterIndex", chapterIndex);
                        oldChapterDic = StaticData.getXiaoDetailBookDic();
                        begin = 0;
                        loadChapter(false);
                    }
                }
                break;
        }

    }


    /**
     * Handles every seek bar in the screen by branching on its ID: brightness applies while
     * dragging, the progress bar previews a chapter label while dragging and jumps on release, and
     * the speech bars apply their value and restart speech on release.
     */
    private class OnSeekBarChange implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.sb_brightness) {
                changeBright(progress);
            } else if (seekBar.getId() == R.id.sb_progress) {
                tvSbNum.setVisibility(View.VISIBLE);
                // Integer division runs before the widening, so a 1050 px bar gives w = 10 and
                // progress 30 puts the label 300 px right of the bar's left edge.
                double w = (sbProgress.getRight() - sbProgress.getLeft()) / 100;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = (int) (sbProgress.getProgress() * w + sbProgress.getLeft());
                tvSbNum.setLayoutParams(layoutParams);
                // The label is 1-based and names the chapter that release opens. Progress 50 with 11
                // chapters shows chapter 5 + 1 = 6.
                int index = (int) (seekBar.getProgress() * 1.0 / 100 * (chapterArr.size() - 1)) + 1;
                tvSbNum.setText(AbStrUtil.l10n("第 " + index + " 章"));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.sb_progress) {
                // Uses the same mapping as the label without its + 1. Example: 11 chapters at
                // progress 50 gives 0.5 * 10 = 5, the sixth chapter.
                chapterIndex = (int) (seekBar.getProgress() * 1.0 / 100 * (chapterArr.size() - 1));
                // 从头开始加载
                updateChapterDic();
                begin = 0;
                tvSbNum.setVisibility(View.GONE);
                loadChapter(false);
            } else if (seekBar.getId() == R.id.sb_speak_speed || seekBar.getId() == R.id.sb_speak_tone || seekBar.getId() == R.id.sb_speak_volume) {
                // Speed and pitch get progress / 11, so 0–100 maps to 0–9 and 100 gives 9; volume
                // gets progress / 100 as a fraction.
                int progress = seekBar.getProgress() / 11;
                switch (seekBar.getId()) {
                    case R.id.sb_speak_speed:
                        xiaoSpeakVoiceUtil.setSpeed(progress);
                        break;
                    case R.id.sb_speak_tone:
                        xiaoSpeakVoiceUtil.setPitch(progress);
                        break;
                    case R.id.sb_speak_volume:
                        xiaoSpeakVoiceUtil.setVoice(seekBar.getProgress() * 1.0f / 100);
                        break;
                }
                startSpeak(true);
            }
        }
    }

    /**
     * Unless forced, does nothing while auto paging is off; nextPage and initData call it unforced
     * so each new page restarts the marker from the top. It hides the controls so the marker runs
     * over a clear page.
     */
    public void startAutoPaging(boolean isForce) {
        if (!isForce && !isAutoPaging) {
            return;
        }
        isAutoPaging = true;
        hideViews();
        // A marker still running goes without its end turning another page.
        if (objectAnimator != null) {
            objectAnimator.removeAllListeners();
            objectAnimator.cancel();
        }
        setAutoAnimator(0);
        objectAnimator.start();
    }

    /**
     * Flips isNight, and the button then shows the icon and label of the mode a click would switch
     * to. The mode is saved to the config, and the factory redraws only when isUpdate is true.
     */
    public void changeDayOrNight(Boolean isUpdate) {
        if (isNight) {
            isNight = false;
            night.setCompoundDrawables(null, nightMode, null, null);
            night.setText(AbStrUtil.l10n("夜间"));
        } else {
            isNight = true;
            night.setCompoundDrawables(null, dayMode, null, null);
            night.setText(AbStrUtil.l10n("日间"));
        }
        xiaoConfig.setDayOrNight(isNight);
        if (isUpdate) {
            xiaoPageFactory.changeDayOrNight(isNight);
        }
    }

    public void setBG() {
        Intent intent = new Intent();
        intent.setClass(XiaoNovelActivity.this, XiaoSettingActivity.class);
        intent.putExtra("type", 1);
        // Request code 1 lets onActivityResult adjust night mode after a background change.
        startActivityForResult(intent, 1);
    }

    public void setFont() {
        Intent intent = new Intent();
        intent.setClass(XiaoNovelActivity.this, XiaoSettingActivity.class);
        intent.putExtra("type", 2);
        // Font settings open with no result expected, so nothing here reacts when they close.
        startActivity(intent);
    }

    /**
     * A second click hides the container whichever button opened it; otherwise it shows the
     * brightness or progress bar with its side labels.
     */
    private void showSeekBar(int viewID) {
        if (sbContainer.getVisibility() == View.VISIBLE) {
            sbContainer.setVisibility(View.GONE);
            sbBrightness.setVisibility(View.GONE);
            sbProgress.setVisibility(View.GONE);
            tvSbNum.setVisibility(View.GONE);
        } else {
            sbContainer.setVisibility(View.VISIBLE);
            if (viewID == R.id.tv_brightness) {
                sbProgress.setVisibility(View.GONE);
                sbBrightness.setVisibility(View.VISIBLE);
                tvPreChap.setText(AbStrUtil.l10n("暗"));
                tvNextChap.setText(AbStrUtil.l10n("明"));
            } else if (viewID == R.id.tv_progress) {
                sbBrightness.setVisibility(View.GONE);
                sbProgress.setVisibility(View.VISIBLE);
                tvPreChap.setText(AbStrUtil.l10n("上一章"));
                tvNextChap.setText(AbStrUtil.l10n("下一章"));
            }
        }
    }


    /**
     * Does nothing when the controls are already hidden. It passes D.HEIGHT(selfview) to the ad
     * layer and animates out each panel that is visible; the app bar turns INVISIBLE while the
     * speech panel is GONE.
     */
    private void hideViews() {
        if (isShow) {
            PublicAd.shared().addAdViewWithBottomY(D.HEIGHT(selfview));
            isShow = false;
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.xiao_dialog_top_exit);
            if (appbar.getVisibility() == View.VISIBLE) {
                appbar.startAnimation(animation);
                appbar.setVisibility(View.INVISIBLE);
            }
            if (speakSettingsView.getVisibility() == View.VISIBLE) {
                speakSettingsView.startAnimation(animation);
                speakSettingsView.setVisibility(View.GONE);
            }
            if (settingsView.getVisibility() == View.VISIBLE) {
                settingsView.startAnimation(animation);
                settingsView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Does nothing when the controls already show. It passes D.HEIGHT(selfview) + 50 to the ad
     * layer, then shows the speech panel while speaking, or else the reading menu with the seek
     * bar container folded away.
     */
    private void showViews() {
        if (!isShow) {
            isShow = true;
            PublicAd.shared().addAdViewWithBottomY(D.HEIGHT(selfview) + 50);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.xiao_dialog_top_enter);
            if (appbar.getVisibility() != View.VISIBLE) {
                appbar.startAnimation(animation);
                appbar.setVisibility(View.VISIBLE);
            }
            if (isSpeak) {
                if (speakSettingsView.getVisibility() != View.VISIBLE) {
                    speakSettingsView.startAnimation(animation);
                    speakSettingsView.setVisibility(View.VISIBLE);
                }
            } else {
                if (sbContainer.getVisibility() == View.VISIBLE) {
                    sbContainer.setVisibility(View.GONE);
                }
                if (settingsView.getVisibility() != View.VISIBLE) {
                    settingsView.startAnimation(animation);
                    settingsView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isShow) {
            // Puts the ad back to the shown-controls position on return, matching showViews.
            PublicAd.shared().addAdViewWithBottomY(D.HEIGHT(selfview) + 50);
        }
    }

    @Override
    protected void onDestroy() {
        // Auto paging ends with the screen, so a running marker turns no page of a view that is
        // gone.
        isAutoPaging = false;
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        super.onDestroy();
        // The engine is released after super.onDestroy and set to null, so no later startSpeak
        // reuses it.
        if (xiaoSpeakVoiceUtil != null) {
            xiaoSpeakVoiceUtil.Destroy();
            xiaoSpeakVoiceUtil = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Cancels the foreground chapter request so its reply does not arrive after the screen
        // closes.
        if (dataRequest != null) {
            dataRequest.cancel();
            dataRequest = null;
        }
    }
}
