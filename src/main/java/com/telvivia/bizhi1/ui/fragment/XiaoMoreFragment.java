/*
 * Builds a settings screen by hand as one ListView inside a FrameLayout, and handles taps on its
 * rows. The view is built once, on the first onResume in which the inherited shouldInit flag is
 * true. Every later resume rebinds the rows so that the cache size and the Traditional-Chinese
 * switch are read again. TableAdapter draws each row from a flat list of labels, and the click
 * listener finds the tapped row by comparing its shown title with localized labels. Clearing the
 * cache shows a spinner and runs ClearCacheTask, whose completion hides the spinner and refreshes
 * the list.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.App;
import com.telvivia.bizhi1.base.SimpleFragment;
import com.telvivia.bizhi1.chat.ListViewChatActivity;
import com.telvivia.bizhi1.ui.act.BizhiMakeActivity;
import com.telvivia.bizhi1.ui.act.CommonQAActivity;
import com.telvivia.bizhi1.ui.act.FavoritedActivity;
import com.telvivia.bizhi1.ui.act.JigsawActivity;
import com.telvivia.bizhi1.ui.act.ModelFavoritedActivity;
import com.telvivia.bizhi1.ui.act.PasswordSetActivity;
import com.telvivia.bizhi1.ui.act.PublicWebViewActivity;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.telvivia.bizhi1.utils.ClearCacheUtil;
import com.telvivia.bizhi1.utils.SharedPreferencesUtils;
import com.example.guard.D;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class XiaoMoreFragment extends SimpleFragment {
    /**
     * Set on the first qualifying onResume so that the table is built only once; later resumes
     * only call notifyDataSetChanged.
     */
    private boolean isInited = false;
    List<String> settingArrM;
    List<String> netSettingArrM;
    TableAdapter tableAdapter;
    FrameLayout selfview;
    ListView table;
    private ProgressBar waitingView;

    /**
     * Returns 0 because onCreateView is overridden and builds the root view in code rather than
     * from a layout resource.
     */
    @Override
    protected int getLayout() {
        return 0;
    }

    @Override
    protected void initEventAndData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in selfview because initUI adds the table to it later and showProgress places the
        // spinner over it.
        selfview = new FrameLayout(getContext());
        selfview.setBackgroundColor(Color.parseColor("#f7f7f7"));
        return selfview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // shouldInit comes from SimpleFragment, so building waits until that flag is true; resumes
        // before then build nothing and refresh nothing.
        if (shouldInit && !isInited) {
            isInited = true;
            initUI();
        }
        if (isInited) {
            // Rebinding makes getView recompute the cache size and reread the saved switch state,
            // for example after returning from another screen.
            tableAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initUI() {
        settingArrM = Arrays.asList(AbStrUtil.l10n("联系客服"), AbStrUtil.l10n("分享此软件"), AbStrUtil.l10n("清除缓存"), AbStrUtil.l10n("设置密码"), AbStrUtil.l10n("使用繁体字"));
        netSettingArrM = new ArrayList<>();
        // The empty strings become untitled rows that separate the groups; netSettingArrM is
        // empty, so the list holds 1 + 5 + 1 + 0 + 1 = 8 rows, ending with two blank ones.
        List allArrM = new ArrayList<String>();
        allArrM.add("");
        allArrM.addAll(settingArrM);
        allArrM.add("");
        allArrM.addAll(netSettingArrM);
        allArrM.add("");
        //創建表格
        tableAdapter = new TableAdapter(allArrM, getContext());
        table = new ListView(getContext());
        table.setDividerHeight(0);
        table.setAdapter(tableAdapter);
        selfview.addView(table, D.FRAME(0, 0, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - D.HEIGHT_TABBAR));

        table.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are told apart by their displayed title, read through the ViewHolder stored
                // as the row's tag, so each branch below relies on AbStrUtil.l10n giving the same
                // text that getView put on the row.
                String titleStr = ((ViewHolder) view.getTag()).titleView.getText().toString();
                F.log(titleStr);
                if (titleStr.equals(AbStrUtil.l10n("联系客服"))) {
                    Intent intent = new Intent(getContext(), ListViewChatActivity.class);
                    startActivity(intent);
                } else if (titleStr.equals(AbStrUtil.l10n("常见问题解答"))) {
                    Intent intent = new Intent(getContext(), CommonQAActivity.class);
                    startActivity(intent);
                } else if (titleStr.equals(AbStrUtil.l10n("分享此软件"))) {
                    // Copies a fixed text to the clipboard, then shows a dialog that tells the
                    // user it can be pasted elsewhere.
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", "这里是要复制的文字");
                    clipboardManager.setPrimaryClip(mClipData);
                    //弹窗
                    new AlertDialog.Builder(getContext())
                            .setMessage(AbStrUtil.l10n("本软件的下载地址已复制粘贴到系统粘贴板里，请到QQ、微信、邮件行平台直接粘贴即可！"))
                            .setNegativeButton(AbStrUtil.l10n("确定"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else if (titleStr.equals(AbStrUtil.l10n("移除广告"))) {
                } else if (titleStr.equals(AbStrUtil.l10n("清除缓存"))) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(AbStrUtil.l10n("警告"))
                            .setMessage(AbStrUtil.l10n("是否要清除缓存?"))
                            .setNegativeButton(AbStrUtil.l10n("取消"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(AbStrUtil.l10n("确定"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // The spinner is shown before the task starts;
                                    // ClearCacheTask.onPostExecute removes it.
                                    showProgress();
                                    new ClearCacheTask().execute("");
                                }
                            })
                            .create().show();
                } else if (titleStr.equals(AbStrUtil.l10n("设置密码"))) {
                    Intent intent = new Intent(getContext(), PasswordSetActivity.class);
                    startActivity(intent);
                } else if (titleStr.equals(AbStrUtil.l10n("壁纸收藏"))) {
                    Intent intent = new Intent(getContext(), FavoritedActivity.class);
                    startActivity(intent);
                } else if (titleStr.equals(AbStrUtil.l10n("模版收藏"))) {
                    Intent intent = new Intent(getContext(), ModelFavoritedActivity.class);
                    startActivity(intent);
                } else if (titleStr.equals(AbStrUtil.l10n("壁纸制作"))) {
                    Intent intent = new Intent(getContext(), BizhiMakeActivity.class);
                    startActivity(intent);
                } else if (titleStr.equals(AbStrUtil.l10n("拼图"))) {
                    Intent intent = new Intent(getContext(), JigsawActivity.class);
                    startActivity(intent);
                } else if (titleStr.equals(AbStrUtil.l10n("百度识图"))) {
                    // The map under "shitu" is merged into the "infoParamDic" map, and the result
                    // is sent to the web view as JSON together with its formatUrl.
                    Map topicDic = F.getMap(App.topicDicM, "infoParamDic");
                    topicDic.putAll(F.getMap(topicDic, "shitu"));
                    String formatUrl = F.getStr(topicDic, "formatUrl");
                    if (F.len(formatUrl) > 0) {
                        Intent intent = new Intent(getContext(), PublicWebViewActivity.class);
                        topicDic.put("title", AbStrUtil.l10n("百度识图"));
                        intent.putExtra("paramDic", F.toJsonStr(topicDic));
                        intent.putExtra("url", formatUrl);
                        startActivity(intent);
                    } else {
                        // When no formatUrl is configured yet, App.rootApp.getTopic() is called
                        // instead of opening the page.
                        App.rootApp.getTopic();
                    }
                }
            }
        });
    }

    /**
     * The ProgressBar is created on the first call and reused after that, so repeated clears do
     * not build new spinners.
     */
    public void showProgress() {
        if (waitingView == null) {
            waitingView = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
            FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(D.DP2PX(30), D.DP2PX(30), Gravity.CENTER);
            waitingView.setLayoutParams(mParams);
        }
        F.addView(waitingView, selfview);
    }

    public void dissProgress() {
        F.delView(waitingView);
    }


    /**
     * Also serves as the click and checked-change listener for every row's switch, so one adapter
     * instance handles all rows.
     */
    class TableAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        private List mData;
        private Context mContext;

        public TableAdapter(List data, Context context) {
            mData = data;
            mContext = context;
        }

        //获取数据的条数
        @Override
        public int getCount() {
            return mData.size();
        }

        //获取某一位置的数据
        @Override
        public Object getItem(int position) {
            return null;
        }

        //获取列表项的ID
        @Override
        public long getItemId(int position) {
            // The position is also used as the row id, since the rows are identified only by their
            // place in mData.
            return position;
        }

        //重写该方法，显示列表项
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //定义一个ViewHolder
            ViewHolder holder = null;
            //没有convertView使用
            if (convertView == null) {
                // Each new row is a FrameLayout with four stacked children: a 1-pixel top line, a
                // title on the left, a detail text on the right, and a switch in the same space as
                // the detail text.
                convertView = new FrameLayout(mContext);
                //初始化Holder
                holder = new ViewHolder();

                View line = new View(mContext);
                line.setLayoutParams(D.FRAME(0, 0, D.WIDTH_SCREEN(), 1));
                line.setBackgroundColor(Color.parseColor("#d8d8d8"));
                holder.lineView = line;
                ((FrameLayout) convertView).addView(line);

                TextView titleView = new TextView(mContext);
                titleView.setLayoutParams(D.FRAME(10, 0, D.WIDTH_SCREEN() / 3, D.HEIGHT_CELL44));
                titleView.setGravity(Gravity.CENTER_VERTICAL);
                holder.titleView = titleView;
                ((FrameLayout) convertView).addView(titleView);

                TextView detailView = new TextView(mContext);
                detailView.setLayoutParams(D.FRAME(D.WIDTH_SCREEN() - D.WIDTH_SCREEN() / 3 - 10, 0, D.WIDTH_SCREEN() / 3, D.HEIGHT_CELL44));
                detailView.setGravity(Gravity.CENTER_VERTICAL);
                detailView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                holder.detailView = detailView;
                ((FrameLayout) convertView).addView(detailView);

                Switch sw = new Switch(mContext);
                sw.setOnCheckedChangeListener(this);
                sw.setOnClickListener(this);
                // Tag 1 lets onClick recognize the view as this switch.
                sw.setTag(1);
                sw.setLayoutParams(D.FRAME(D.WIDTH_SCREEN() - D.WIDTH_SCREEN() / 3 - 10, 0, D.WIDTH_SCREEN() / 3, D.HEIGHT_CELL44));
                holder.aSwitch = sw;
                ((FrameLayout) convertView).addView(sw);
                //为view设置标签
                convertView.setTag(holder);
            } else {
                //通过标签找到ViewHolder
                holder = (ViewHolder) convertView.getTag();
            }
            //设置文字
            String titleStr = F.toString(mData.get(position));


            // Recycled rows can arrive in any state. This block hides every child for the "移除广告"
            // label, and the next block makes every child visible again for any label other than
            // "清除缓存".
            if (titleStr.equals(AbStrUtil.l10n("移除广告"))) {
                for (int i = 0; i < ((FrameLayout) convertView).getChildCount(); i++) {
                    ((FrameLayout) convertView).getChildAt(i).setVisibility(View.GONE);
                }
            }
            if (!titleStr.equals(AbStrUtil.l10n("清除缓存"))) {
                for (int i = 0; i < ((FrameLayout) convertView).getChildCount(); i++) {
                    ((FrameLayout) convertView).getChildAt(i).setVisibility(View.VISIBLE);
                }
            } else {
                try {
                    // The cache size is worked out on the UI thread each time this row is bound;
                    // if it fails, the previous detail text stays.
                    String cacheSize = ClearCacheUtil.getTotalCacheSize(getContext());
                    holder.detailView.setText(cacheSize);
                } catch (Exception e) {
                }
            }

            holder.titleView.setText(titleStr);
            // The switch is hidden by default and shown only on the "使用繁体字" row, so recycled rows
            // don't keep a visible switch.
            holder.aSwitch.setVisibility(View.INVISIBLE);
            if (titleStr.equals(AbStrUtil.l10n("使用繁体字"))) {
                Boolean USE_CHT = (Boolean) SharedPreferencesUtils.getParam(App.rootApp.getApplicationContext(), D.KEY_PREFERENCE_USE_FANTI, false);
                holder.aSwitch.setVisibility(View.VISIBLE);
                // setChecked also invokes onCheckedChanged, so the preference is written only from
                // onClick and not during binding.
                holder.aSwitch.setChecked(USE_CHT);
            }

            return convertView;
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }

        @Override
        public void onClick(View v) {
            // A Switch has already toggled itself when its click listener runs, so isChecked()
            // here gives the state the user asked for.
            if ((int) v.getTag() == 1) {
                Switch aSwitch = (Switch) v;

                //USE_CHT
                new AlertDialog.Builder(getContext())
                        .setMessage(AbStrUtil.l10n("切换语言将重启APP"))
                        .setPositiveButton(AbStrUtil.l10n("确定"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Saves the new state and then ends the app through App.killApp,
                                // so the language change applies on the next start.
                                SharedPreferencesUtils.setParam(App.rootApp.getApplicationContext(), D.KEY_PREFERENCE_USE_FANTI, aSwitch.isChecked());
                                App.killApp();
                            }
                        })
                        .setNegativeButton(AbStrUtil.l10n("取消"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Flips the switch back, so the shown state again matches the
                                // saved preference.
                                aSwitch.setChecked(!aSwitch.isChecked());
                            }
                        })
                        // back or a touch outside undoes the flip as 取消 does
                        .setOnCancelListener(dialog -> aSwitch.setChecked(!aSwitch.isChecked()))
                        .create().show();

            }
        }
    }

    static class ViewHolder {
        TextView titleView;
        TextView detailView;
        View lineView;
        Switch aSwitch;
    }

    /**
     * Runs the cache deletion off the UI thread; errors are ignored and 0 is always returned, so
     * onPostExecute runs whether or not deletion succeeded.
     */
    class ClearCacheTask extends AsyncTask<String, Void, Integer> {
        //后台执行体
        @Override
        protected Integer doInBackground(String... params) {
            try {
                ClearCacheUtil.clearAllCache(getContext());
            } catch (Exception e) {
            }
            return 0;
        }

        // 执行完毕，主线程更新
        protected void onPostExecute(Integer result) {
            dissProgress();
            // 更新UI
            tableAdapter.notifyDataSetChanged();
        }
    }
}
