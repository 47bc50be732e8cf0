/*
 * Shows a three-column grid of search keys for one category taken from the arguments. 历史搜索 reads
 * the saved history file, and any other value shows cached hot keys and then fetches fresh ones
 * through DataRequest. Pull-to-refresh repeats the same load, and showHotkey puts the list into
 * the adapter and ends the refresh. Tapping a hot key saves it to history on a background task and
 * passes it to the delegate; the clear button, shown only for history, empties the list and saves
 * it.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.SimpleFragment;
import com.telvivia.bizhi1.ui.adapter.HotkeyListAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.commonlib.utils.ToastUtils;
import com.example.guard.DataRequest;
import com.example.guard.D;
import com.example.guard.F;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchHotkeyFragment extends SimpleFragment implements View.OnClickListener{

    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.refresh)
    RefreshLayout refresh;
    @BindView(R.id.btn_clear)
    Button btn_clear;
    private HotkeyListAdapter adapter;
    /**
     * The adapter is built on this same list, and showHotkey refills it in place.
     */
    ArrayList<String> hotKeyArr = new ArrayList<>();


    private String category;
    public interface SearchHotkeyDelegate
    {
        void searchKeyClicked(String key);
    }
    /**
     * Set by the host after newInstance; while it is null, taps only record history.
     */
    public SearchHotkeyDelegate delegate;

    public static SearchHotkeyFragment newInstance(String category) {
        Bundle args = new Bundle();
        args.putString("category", category);

        SearchHotkeyFragment fragment = new SearchHotkeyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null or empty list leaves the current keys on screen; only the non-history category shows
     * the error toast.
     */
    public void showHotkey(List arr) {

        if (F.len(arr) == 0) {
            if (!category.equals("历史搜索")) {
                ToastUtils.showShort("加载错误");
            }
            refresh.finishRefresh();
        } else {

            hotKeyArr.clear();
            hotKeyArr.addAll(arr);
            adapter.setNewData(hotKeyArr);
            refresh.finishRefresh();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_search_hotkey;
    }

    @Override
    protected void initEventAndData() {
        // Read before any refresh, because refresh and showHotkey both compare it, so the argument
        // must be present.
        category = getArguments().getString("category");
        if(!category.equals("历史搜索")) {
            btn_clear.setVisibility(View.GONE);
        }
        btn_clear.setOnClickListener(this);
        rv.setLayoutManager(new GridLayoutManager(mContext, 3));
        adapter = new HotkeyListAdapter(hotKeyArr);
        rv.setAdapter(adapter);

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refresh.setEnableLoadMore(false);
        // Initial load; for hot keys this can call showHotkey twice, first with the cached list
        // and then with the response.
        refresh();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String item = (String)adapter.getData().get(position);
                System.out.println("item:" + item);

                if (!category.equals("历史搜索")) {
                    // Only hot-key taps are added to history, so tapping a key in the history tab
                    // does not add it again.
                    new SearchHotkeyFragment.AddToHistoryTask().execute(item);
                }
                if (delegate != null)
                {
                    delegate.searchKeyClicked(item);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_clear:
            {
                // The emptied list is also written to the file, so history is cleared on disk as
                // well as on screen.
                hotKeyArr.clear();
                F.write(D.FILE_SEARCH_HISTORY, hotKeyArr);
                adapter.setNewData(hotKeyArr);
            } break;
        }
    }

    public void refresh() {
        if (category.equals("历史搜索")) {
            Object str = F.read(D.FILE_SEARCH_HISTORY);

            List arr = F.toList(str);
            showHotkey(arr);
        } else {
            // show cached hot keys first, then fetch fresh ones
            Object str = F.read(D.FILE_hotKeyArr);
            // The cache holds the whole response map, so the list is read back under the same
            // hotKeyArr key.
            List arr = F.getList(str, "hotKeyArr");
            if (F.len(arr) > 0) {
                showHotkey(arr);
            }
            getData();
        }
    }
    private void getData() {
        DataRequest service = new DataRequest();
        service.getHotKey();
        service.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map map) {
                // Only a non-empty result is written to the cache, so a failed fetch keeps the
                // previous cached keys.
                List arr = F.getList(map, "hotKeyArr");
                if (F.len(arr) > 0)
                {
                    F.write(D.FILE_hotKeyArr, map);
                }
                showHotkey(arr);
            }
        };
    }

    /**
     * Adds one key to the history file unless it is already there, returning 1 for a duplicate and
     * 2 after writing. For example, with history [a, b], key b returns 1 with no write, and key c
     * writes [a, b, c] and returns 2.
     */
    class AddToHistoryTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {

            String fname = D.FILE_SEARCH_HISTORY;
            Object str = F.read(fname);
            List arr = F.toList(str);
            if (arr == null) {
                arr = new ArrayList();
            }
            String key = strings[0];

            for (int idx = 0; idx < arr.size(); idx++) {
                String tmp = F.toString(arr.get(idx));
                if (key.equals(tmp)) {
                    return 1;
                }
            }

            arr.add(key);
            F.write(fname, arr);

            return 2;
        }


        @Override
        protected void onPostExecute(Integer v) {
            // Neither result updates the screen; a history tab shows the new key only after its
            // next refresh.
            switch (v)
            {
                case 1:
                {

                } break;
                case 2:
                {

                } break;
            }
        }

    }

}
