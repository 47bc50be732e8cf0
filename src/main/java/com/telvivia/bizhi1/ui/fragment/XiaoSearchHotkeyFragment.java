/*
 * Shows a three-column grid of search keywords for one category: either the stored search history
 * or the app's hot keywords. refresh() picks the source. The history category reads the history
 * file. Any other category first shows the cached hot-key file if it holds entries, then requests
 * fresh keywords. Every path ends in showHotkey, which copies the list into the shared hotKeyArr
 * behind the adapter and ends the pull-to-refresh. A tapped keyword goes to the delegate. The
 * clear button exists only for history and empties both the grid and the history file.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.SimpleFragment;
import com.telvivia.bizhi1.ui.adapter.HotkeyListAdapter;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.commonlib.utils.ToastUtils;
import com.example.guard.D;
import com.example.guard.DataRequest;
import com.example.guard.F;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XiaoSearchHotkeyFragment extends SimpleFragment implements View.OnClickListener {


    @BindView(R.id.rv)
    RecyclerView rv;
    private HotkeyListAdapter adapter;
    @BindView(R.id.refresh)
    RefreshLayout refresh;
    private String category;
    private Button btn_clear;
    /**
     * The one list the adapter is built on; showHotkey and onClick change it in place and hand it
     * back with setNewData, so the adapter never holds a caller's list.
     */
    ArrayList<String> hotKeyArr = new ArrayList();


    @Override
    protected int getLayout() {
        return R.layout.xiao_fragment_search_hotkey;
    }

    @Override
    protected void initEventAndData() {
        // The fragment must be created through newInstance so that this argument exists; every
        // branch below compares it with the history label.
        category = getArguments().getString("category");
        rv.setLayoutManager(new GridLayoutManager(mContext, 3));
        adapter = new HotkeyListAdapter(hotKeyArr);
        // Only the history grid gets the clear-history footer, so btn_clear stays null for hot
        // keywords and the null checks in showHotkey skip it.
        if (category.equals("历史搜索")) {
            FrameLayout footer = new FrameLayout(mContext);
            // The footer spans the full screen width and is 100 pixels tall; the button inside
            // uses the footer height constant.
            footer.setLayoutParams(D.FRAME(0, 0, D.WIDTH_SCREEN(), 100));
            footer.setBackgroundColor(0);
            footer.setEnabled(true);

            btn_clear = new Button(mContext);
            btn_clear.setBackgroundColor(0);
            btn_clear.setText(AbStrUtil.l10n("清除历史记录"));
            btn_clear.setTextColor(Color.parseColor("#000000"));
            btn_clear.setOnClickListener(this);
            footer.addView(btn_clear,D.FRAME(0,0,D.WIDTH_SCREEN(),D.HEIGHT_FOOTER));
            adapter.setFooterView(footer);

        }

        rv.setAdapter(adapter);
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refresh.setEnableLoadMore(false);
        // The first load runs here, after the adapter is attached, because showHotkey needs the
        // adapter to already exist.
        refresh();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Items are keyword strings, so the position indexes straight into the adapter's
                // data.
                String key = (String) adapter.getData().get(position);
                if (delegate!=null) {
                    delegate.searchKeyClicked(key);
                }
            }
        });

    }


    public static XiaoSearchHotkeyFragment newInstance(String category) {
        Bundle args = new Bundle();
        args.putString("category",category);
        XiaoSearchHotkeyFragment fragment = new XiaoSearchHotkeyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void showHotkey(List hotKeyArr) {
        // An empty result leaves the grid as it was and only ends the refresh and hides the clear
        // button. The load-error toast is skipped for history, where an empty list is normal.
        if (F.len(hotKeyArr)==0) {
            if (!category.equals("历史搜索")){
                ToastUtils.showShort(AbStrUtil.l10n("加载错误"));

            }
            // The binding's unbind sets refresh to null, so a result arriving after the view is
            // gone must not touch it.
            if (refresh!=null){
                refresh.finishRefresh();
            }
            if (btn_clear!=null) {
                btn_clear.setVisibility(View.INVISIBLE);
            }
        }else {
            this.hotKeyArr.clear();
            this.hotKeyArr.addAll(hotKeyArr);
            adapter.setNewData(this.hotKeyArr);
            if (refresh!=null){

                refresh.finishRefresh();
            }
            if (btn_clear!=null) {
                btn_clear.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public void onClick(View v) {
        if (v == btn_clear) {
            hotKeyArr.clear();
            // Writes the now-empty list over the history file so the clear survives the next
            // refresh.
            F.write(D.FILE_SEARCH_HISTORY,hotKeyArr);
            adapter.setNewData(hotKeyArr);
            btn_clear.setVisibility(View.INVISIBLE);

        }

    }

    public void refresh() {
        if (category.equals("历史搜索")) {

            showHotkey(F.toList(F.read(D.FILE_SEARCH_HISTORY)));

        }else {
            // Reads the response map that getData cached earlier. If the network later returns
            // nothing, the toast appears but the cached keywords stay on screen.
            List localArr = F.getList(F.read(D.FILE_XIAO_hotKeyArr), "hotKeyArr");
            if (F.len(localArr) > 0) {
                showHotkey(localArr);
            }
            getData();
        }
    }

    private void getData() {
        DataRequest dataRequest = new DataRequest();
        dataRequest.getXiaoHotKey();
        dataRequest.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map dic) {
                // Only a non-empty response overwrites the cache, so a failed request never wipes
                // the last good keywords. showHotkey is still called to end the refresh.
                List hotKeyArr = F.getList(dic,"hotKeyArr");
                if (F.len(hotKeyArr)>0){
                    F.write(D.FILE_XIAO_hotKeyArr,dic);
                }
                showHotkey(hotKeyArr);
            }
        };
    }

    /**
     * When this is left null, keyword taps are ignored.
     */
    public XiaoSearchHotkeyFragment.SearchHotkeyDelegate delegate;

    public interface SearchHotkeyDelegate {
        void searchKeyClicked(String key);
    }

}
