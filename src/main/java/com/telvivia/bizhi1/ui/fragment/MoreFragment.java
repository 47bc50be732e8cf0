/*
 * Shows a settings-style menu as a ListView built in code. A FrameLayout root comes from
 * onCreateView, and the list is added to it on the first onResume where the inherited shouldInit
 * flag is set. In the item-click listener, each row's title text picks the action: starting
 * another activity, copying text to the clipboard, or running ClearCacheTask after a confirmation
 * dialog. ClearCacheTask clears the cache off the main thread, then removes the spinner and
 * redraws the list so the cache row shows the new size. TableAdapter and ViewHolder render the
 * rows, and the cache size is read again each time that row is bound.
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
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.telvivia.bizhi1.ui.act.TabFragmentActivity;
import com.telvivia.bizhi1.utils.ClearCacheUtil;
import com.example.guard.D;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreFragment extends SimpleFragment {
    /**
     * Set once initUI has run, so the list is built only once. While it is false, tableAdapter is
     * still null and must not be used.
     */
    private boolean isInited = false;
    /**
     * Root returned by onCreateView; both the ListView and the progress spinner are added into
     * this frame.
     */
    FrameLayout selfview;
    ListView table;
    TableAdapter tableAdapter;
    List<String> settingArrM;
    List<String> netSettingArrM;
    private ProgressBar waitingView;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built in code rather than inflated; initUI adds the ListView to this frame later.
        this.selfview = new FrameLayout(getContext());
        selfview.setBackgroundColor(Color.parseColor("#f7f7f7"));
        return selfview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the list only on the first resume where shouldInit is true; every later resume
        // skips this block.
        if (shouldInit && !isInited) {
            isInited = true;
            initUI();
        }
        // Redraws on every resume after init, so the 清除缓存 row's size, which getView reads on each
        // bind, reflects changes made on other screens.
        if (this.isInited) {
            this.tableAdapter.notifyDataSetChanged();
        }
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Builds 14 rows: index 0 is a separator, 1 to 5 are settingArrM, 6 is a separator, 7 to 12
     * are netSettingArrM, 13 is a separator.
     */
    private void initUI() {
        // Titles double as action keys: the click listener compares row text against these same
        // literals, so renaming an entry here needs the matching branch below changed too.
        this.settingArrM = Arrays.asList(new String[]{
                "联系客服", "常见问题解答", "分享此软件", "清除缓存", "设置密码"});
        this.netSettingArrM = Arrays.asList(new String[]{
                "壁纸收藏","模版收藏", "壁纸制作", "拼图", "百度识图", D.kXiao});

        // empty entries act as section separators
        ArrayList arrTmp = new ArrayList();
        arrTmp.add("");
        arrTmp.addAll(settingArrM);
        arrTmp.add("");
        arrTmp.addAll(netSettingArrM);
        arrTmp.add("");

        // The adapter keeps this list, so row positions follow arrTmp's order exactly.
        this.tableAdapter = new TableAdapter(arrTmp, this.getContext());

        this.table = new ListView(this.getContext());
        table.setDividerHeight(0);
        table.setAdapter(this.tableAdapter);
        // Sized from D values: full screen width, and screen height less D.HEIGHT_TABBAR.
        selfview.addView(table, D.FRAME(0, 0, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - D.HEIGHT_TABBAR));
        table.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row made by getView carries a ViewHolder tag, so this cast holds.
                // Separator rows have an empty title and match no branch, so tapping one does
                // nothing.
                ViewHolder holder = (ViewHolder) view.getTag();
                String title = holder.titleView.getText().toString();
                F.log(title);
                if (title.equals("联系客服")) {
                    Intent intent = new Intent(MoreFragment.this.getContext(), ListViewChatActivity.class);
                    MoreFragment.this.startActivity(intent);
                }  else if (title.equals("常见问题解答")) {
                    Intent intent = new Intent(MoreFragment.this.getContext(), CommonQAActivity.class);
                    MoreFragment.this.startActivity(intent);
                } else if (title.equals("分享此软件")) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", "这里是要复制的文字");
                    clipboard.setPrimaryClip(clip);

                    new AlertDialog.Builder(MoreFragment.this.getContext()).setMessage("本软件的下载地址已复制粘贴到系统粘贴板里，请到QQ、微信、邮件行平台直接粘贴即可！").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else if (title.equals("移除广告"))
                {

                } else if (title.equals("清除缓存")) {
                    // Clearing starts only from the positive button; the spinner is shown before
                    // the task and removed in its onPostExecute.
                    new AlertDialog.Builder(MoreFragment.this.getContext()).setTitle("警告").setMessage("是否要清除缓存?")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            MoreFragment.this.showProgress();
                            // The string argument is not read by doInBackground.
                            new ClearCacheTask().execute("");
                        }
                    }).create().show();
                } else if (title.equals("设置密码")) {
                    Intent intent = new Intent(MoreFragment.this.getContext(), PasswordSetActivity.class);
                    MoreFragment.this.startActivity(intent);
                } else if (title.equals("壁纸收藏")) {
                    Intent intent = new Intent(MoreFragment.this.getContext(), FavoritedActivity.class);
                    MoreFragment.this.startActivity(intent);
                } else if (title.equals("模版收藏")) {
                    Intent intent = new Intent(MoreFragment.this.getContext(), ModelFavoritedActivity.class);
                    MoreFragment.this.startActivity(intent);
                } else if (title.equals("壁纸制作")) {
                    Intent intent = new Intent(MoreFragment.this.getContext(), BizhiMakeActivity.class);
                    MoreFragment.this.startActivity(intent);
                } else if (title.equals(D.kXiao)) {
                    // D.kXiao serves as both the matched title and the extra's key, with the value
                    // true.
                    Intent intent = new Intent(MoreFragment.this.getContext(), TabFragmentActivity.class);
                    intent.putExtra(D.kXiao, true);
                    MoreFragment.this.startActivity(intent);
                }else if (title.equals("拼图")) {
                    Intent intent = new Intent(MoreFragment.this.getContext(), JigsawActivity.class);
                    MoreFragment.this.startActivity(intent);
                } else if (title.equals("百度识图")) {
                    // Entries under "shitu" are merged over the top-level entries, so a key
                    // present in both takes the "shitu" value.
                    // A copy, so the merge below does not change the topic for other screens.
                    Map paramDic = new HashMap(F.getMap(App.topicDicM, "infoParamDic"));
                    paramDic.putAll(F.getMap(paramDic, "shitu"));
                    String url = F.getStr(paramDic, "formatUrl");
                    // With no URL, nothing opens on this tap; App.rootApp.getTopic() is called
                    // instead.
                    if (F.len(url) > 0) {
                        Intent intent = new Intent(MoreFragment.this.getContext(), PublicWebViewActivity.class);
                        // title is added after formatUrl has been read, so it only goes into the
                        // JSON handed to the web view.
                        paramDic.put("title", "百度识图");
                        intent.putExtra("paramDic", F.toJsonStr(paramDic));
                        intent.putExtra("url", url);
                        MoreFragment.this.startActivity(intent);
                    } else {
                        App.rootApp.getTopic();
                    }

                }
            }
        });
    }

    /**
     * Creates the spinner on first use and reuses it afterwards; each call passes it, with
     * selfview, to F.addView.
     */
    public void showProgress() {
        if (waitingView == null) {
            waitingView = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
            // A 30 dp square spinner.
            FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(D.DP2PX(30), D.DP2PX(30), Gravity.CENTER);//居中

            waitingView.setLayoutParams(fl_lp);
        }

        F.addView(waitingView, this.selfview);
    }

    /**
     * Paired with showProgress; ClearCacheTask.onPostExecute calls it after clearing finishes.
     */
    public void dissProgress() {
        F.delView(waitingView);
    }


    @Override
    protected int getLayout() {
        return 0;
    }

    @Override
    protected void initEventAndData() {

    }
    /**
     * Calls ClearCacheUtil.clearAllCache on a background thread. An exception is caught and
     * ignored, and the result is always 0, so onPostExecute behaves the same whether or not
     * clearing worked.
     */
    class ClearCacheTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            try
            {
                ClearCacheUtil.clearAllCache(MoreFragment.this.getContext());
            }catch (Exception ex)
            {

            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            MoreFragment.this.dissProgress();
            // The redraw makes getView recompute the size shown on the 清除缓存 row.
            MoreFragment.this.tableAdapter.notifyDataSetChanged();
        }
    };



    /**
     * Adapts the flat title list. getItem returns null, so the click listener reads the title from
     * the row's ViewHolder tag instead.
     */
    class TableAdapter extends BaseAdapter {
        private List mData;
        private Context mContext;

        public TableAdapter(List data, Context context) {
            this.mData = data;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // 14 for the list built in initUI: 11 titles plus 3 separators.
            return this.mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each row is built once and then reused through its tag: a 1-unit top line, a title
            // in the left third starting 10 in, and an end-aligned detail label in the right
            // third. For a screen width of 1080, the detail label sits at x = 1080 - 360 - 10 =
            // 710, with width 360.
            if (convertView == null) {
                convertView = new FrameLayout(mContext);
                viewHolder = new ViewHolder();
                View lineView = new View(mContext);
                lineView.setLayoutParams(D.FRAME(0.0, 0.0, D.WIDTH_SCREEN(), 1.0));
                lineView.setBackgroundColor(Color.parseColor("#d8d8d8"));
                viewHolder.lineView = lineView;
                ((FrameLayout) convertView).addView(lineView);

                TextView titleView = new TextView(mContext);
                titleView.setLayoutParams(D.FRAME(10.0, 0.0, D.WIDTH_SCREEN() / 3, D.HEIGHT_CELL44));
                titleView.setGravity(Gravity.CENTER_VERTICAL);

                viewHolder.titleView = titleView;
                ((FrameLayout) convertView).addView(titleView);

                TextView detailView = new TextView(mContext);
                detailView.setLayoutParams(D.FRAME(D.WIDTH_SCREEN() - D.WIDTH_SCREEN() / 3 - 10, 0.0, D.WIDTH_SCREEN() / 3, D.HEIGHT_CELL44));
                detailView.setGravity(Gravity.CENTER_VERTICAL);
                detailView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                viewHolder.detailView = detailView;
                ((FrameLayout) convertView).addView(detailView);


                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String text = F.toString(mData.get(position));
            if (text.equals("移除广告")) {
                for (int idx = 0; idx < ((FrameLayout) convertView).getChildCount(); idx++) {
                    ((((FrameLayout) convertView).getChildAt(idx))).setVisibility(View.GONE);
                }
            }

            // Every row except 清除缓存 sets all children back to VISIBLE and clears the detail text,
            // so a recycled view that was hidden or showed a size is reset.
            if (!text.equals("清除缓存")) {

                for (int idx = 0; idx < ((FrameLayout) convertView).getChildCount(); idx++) {
                    (((FrameLayout) convertView).getChildAt(idx)).setVisibility(View.VISIBLE);
                }
                // only 清除缓存 shows a size; a recycled row drops it
                viewHolder.detailView.setText("");


            } else {
                // The cache size is computed on the main thread each time this row is bound. If
                // that throws, the label keeps whatever text it already had.
                try {
                    String cacheSize = ClearCacheUtil.getTotalCacheSize(MoreFragment.this.getContext());
                    viewHolder.detailView.setText(cacheSize);
                } catch (Exception ex) {

                }
            }

            viewHolder.titleView.setText(text);


            return convertView;
        }

    }

    /**
     * Holds a row's three child views, stored as the row's tag so getView and the click listener
     * can reach them without searching.
     */
    static class ViewHolder {
        View lineView;
        TextView titleView;
        TextView detailView;
    }
}
