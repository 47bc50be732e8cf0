/*
 * Shows the results of a keyword search passed in the SEARCH_KEY extra, paging them into a
 * SearchResultFragment and building filter dropdowns from the first response. onCreate inflates
 * the result view hidden behind a loading layer, then attaches the fragment, whose refresh and
 * load-more callbacks reset or advance page before calling getData. getData sends the keyword, the
 * page and each dropdown's current choice. Its callback removes the loading layer, creates the
 * dropdowns once from "filterDic", and replaces or appends "bookArr" depending on page. Picking a
 * dropdown item clears the list, shows the loading layer again and restarts at page 1.
 */
package com.telvivia.bizhi1.ui.act;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.model.bean.DropBean;
import com.telvivia.bizhi1.ui.fragment.SearchResultFragment;
import com.telvivia.bizhi1.ui.widget.DropdownButton;
import com.example.commonlib.utils.SizeUtils;
import com.example.commonlib.utils.ToastUtils;
import com.example.guard.D;
import com.example.guard.DataRequest;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchResultActivity extends PublicActivity implements View.OnClickListener, DropdownButton.OnDropItemSelectListener {



    /**
     * Intent extra key under which callers pass the search keyword; onCreate reads it into
     * searchKeyValue, which is shown as the title and sent as "key".
     */
    public static final String SEARCH_KEY = "com.telvivia.bizhi1.ui.act.searchkey";
    private String searchKeyValue;
    private View search_result_view;
    private LinearLayout dropdown_button_container;
    /**
     * Stays null until the first response builds the filter buttons; both getData and its callback
     * treat null as "not built yet", so the buttons are created once per activity.
     */
    private List<DropdownButton> dropdownButtonArr;

    private FragmentManager fragmentManager;//FragmentManager
    private FragmentTransaction fragmentTransaction;//开启一个事务

    private SearchResultFragment searchResultFragment;

    private List<HashMap> searchResultBookArr;

    /**
     * Only one request is kept; getData cancels the previous one before starting a new one.
     */
    DataRequest searchRequest;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchKeyValue = getIntent().getStringExtra(SearchResultActivity.SEARCH_KEY);

        titleBtn.setText(searchKeyValue);


        search_result_view = View.inflate(this, R.layout.activity_search_result, null);

        // Places the result view below the status bar and navigation bar, filling the rest of the
        // screen height; it stays invisible until the first response arrives.
        selfview.addView(search_result_view, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - (D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR)));
        search_result_view.setVisibility(View.INVISIBLE);

        dropdown_button_container = search_result_view.findViewById(R.id.dropdown_button_container);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        searchResultFragment = SearchResultFragment.newInstance();
        searchResultFragment.listener = new SearchResultFragment.SearchResultListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from page 1, so the callback replaces the list
                // instead of appending.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Load-more advances the page before the request: after page 2 it asks for page 3,
                // and the callback appends because page is no longer 1.
                page ++;
                getData();
            }
        };


        fragmentTransaction.add(R.id.search_result_frame_container, searchResultFragment);
        fragmentTransaction.commit();


        // Puts the loading layer on top; the request callback removes it.
        selfview.addView(getActivityView());

        // 显示加载动画
        //加载数据
        getData();


    }

    /**
     * titles and options are parallel lists: for each index i, the title becomes the button's
     * search key and i its tag index. Each button takes an equal weight of the row. The container
     * is made visible only when at least one button was built, so an empty filterDic leaves it
     * unchanged.
     */
    private void createDropdownButton(List<String> titles, List<List<DropBean>> options) {
        dropdownButtonArr = new ArrayList<>();
        for (int i = 0; i < options.size(); i ++) {
            DropdownButton dropdownButton = new DropdownButton(this);
            dropdownButton.setSearchKey(titles.get(i));
            dropdownButton.setTagIndex(i);
            dropdownButton.setData(options.get(i));
            dropdownButton.setOnDropItemSelectListener(this);

            // 权重布局
            ViewGroup.LayoutParams dropdown_buttonLP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

            dropdown_button_container.addView(dropdownButton, dropdown_buttonLP);

            // Dividers go only between buttons, so three buttons get two lines.
            if (i < options.size() - 1) {
                // 分割线
                View line = new View(this);
                line.setBackgroundColor(0xFFDDDDDD);

                LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(SizeUtils.dp2px(1), ViewGroup.LayoutParams.MATCH_PARENT);
                lineLP.topMargin = SizeUtils.dp2px(5);
                lineLP.bottomMargin = SizeUtils.dp2px(5);
                dropdown_button_container.addView(line, lineLP);
            }
            dropdownButtonArr.add(dropdownButton);
        }
        if (dropdownButtonArr.size() > 0) {
            dropdown_button_container.setVisibility(View.VISIBLE);
        }


    }

    //  MARK- 取数据
    int page = 1;
    public void getData () {
        if (searchRequest != null) {
            searchRequest.cancel();
        }
        searchRequest = new DataRequest();
        HashMap params = new HashMap<>();
        // On the first call no buttons exist yet, so only keyword, page and PID are sent.
        if (dropdownButtonArr != null) {
            for (int i = 0; i < dropdownButtonArr.size(); i ++) {
                DropdownButton dropdownButton = dropdownButtonArr.get(i);

                if (dropdownButton.getSearchKey() != null) {
                    params.put(dropdownButton.getSearchKey(), dropdownButton.getText());
                }
            }
        }
        // These are put after the filter values, so a filter whose search key is "key", "page" or
        // "PID" is overwritten by them.
        params.put("key", searchKeyValue);
        params.put("page", "" + page);
        params.put("PID", "20180101");

        searchRequest.search(params);
        searchRequest.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map map) {
                // 去除占位图层
                selfview.removeView(getActivityView());

                // 显示搜索结果的view
                search_result_view.setVisibility(View.VISIBLE);

                // Each filterDic entry becomes one dropdown: its key is the title, and its value
                // maps option names to maps whose "r" field is stored in the DropBean as the heat
                // value.
                Map filterDic = F.getMap(map, "filterDic");

                // 设置搜索结果筛选按钮
                if (dropdownButtonArr == null) {
                    List<List<DropBean>> dropItems = new ArrayList<>();
                    List<String> titles = new ArrayList<>();

                    Iterator<Map.Entry<String, HashMap>> iterator = filterDic.entrySet().iterator();
                    while(iterator.hasNext()){
                        List<DropBean> items = new ArrayList<>();
                        Map.Entry<String, HashMap> entry = iterator.next();
                        titles.add(entry.getKey());
                        Set<Map.Entry<String, Object>> sortItemArr = F.toMap(entry.getValue()).entrySet();
                        for (Map.Entry<String, Object> searchResultArrItem: sortItemArr) {
                            String searchResultArrItemKey = searchResultArrItem.getKey();
                            String searchResultArrItemKeyValue = (String) F.toMap(searchResultArrItem.getValue()).get("r");
                            DropBean dItem = new DropBean(searchResultArrItemKey);
                            // 热度
                            dItem.setR(searchResultArrItemKeyValue);

                            items.add(dItem);
                        }
                        // 按热度值排序
                        Collections.sort(items);
                        dropItems.add(items);
                    }
                    createDropdownButton(titles, dropItems);
                }

                // bookArr
                List bookArr = F.getList(map, "bookArr");
                // Page 1 replaces the adapter data and ends the refresh animation. Later pages
                // append only non-empty results and end load-more, so an empty later page leaves
                // the list as it is.
                if (page == 1) {
                    searchResultFragment.adapter.setNewData(bookArr);
                    searchResultFragment.refresh.finishRefresh();
                } else {
                    if (F.len(bookArr) > 0) {
                        searchResultFragment.adapter.addData(bookArr);
                    }
                    searchResultFragment.refresh.finishLoadMore();
                }
                // Checked against the adapter's whole list, so the toast appears only when nothing
                // at all is listed, not merely when a later page comes back empty.
                if (F.len(searchResultFragment.adapter.getData()) == 0) {
                    ToastUtils.showShort("暂无搜索结果！");
                }
            }

        };
    }


    @Override
    public void onDropItemSelect(int index) {

    }

    /**
     * Any selection restarts the search: the list is cleared, the loading layer returns and page
     * goes back to 1. getData then reads each button's current text as its filter value.
     */
    @Override
    public void onDropItemSelect(DropdownButton dropdownButton, int itemIndex) {
        // 重新取数据
        String s = "";
        for (int i = 0; i < dropdownButtonArr.size(); i ++) {
            DropdownButton dropdownButtonItem = dropdownButtonArr.get(i);

            s += dropdownButtonItem.getSearchKey() + ":" + dropdownButtonItem.getText() + "&";
        }
        System.out.println(s);

        searchResultFragment.adapter.setNewData(new ArrayList());
        selfview.addView(getActivityView());

        page = 1;
        getData();
    }

    @Override
    public void onClick(View view) {
        int clickId = view.getId();
        if(clickId == R.id.back_container) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending when the activity is destroyed.
        if (searchRequest != null) {
            searchRequest.cancel();
        }
    }
}
