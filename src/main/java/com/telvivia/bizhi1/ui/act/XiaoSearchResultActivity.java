/*
 * Shows search results for a keyword passed in the launching intent, with a row of filter
 * dropdowns built from the first server reply. onCreate attaches a XiaoSearchResultFragment and
 * requests page 1. The fragment's refresh and load-more callbacks, and any dropdown selection,
 * reset or advance the shared page counter and then call getData again. getData sends the keyword,
 * the page and each dropdown's current choice, and on reply it either replaces the fragment's list
 * (page 1) or appends to it. The dropdowns are built only while dropdownButtonArr is still null.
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
import com.telvivia.bizhi1.ui.fragment.XiaoSearchResultFragment;
import com.telvivia.bizhi1.ui.widget.DropdownButton;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.example.commonlib.utils.SizeUtils;
import com.example.commonlib.utils.ToastUtils;
import com.example.guard.D;
import com.example.guard.DataRequest;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaoSearchResultActivity extends PublicActivity implements View.OnClickListener, DropdownButton.OnDropItemSelectListener {

    private View search_result_view;
    private LinearLayout dropdown_button_container;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private List<HashMap> searchResultBookArr;
    private String searchKeyValue;
    private XiaoSearchResultFragment searchResultFragment;

    /**
     * Filter dropdowns in display order. The list stays null until the first reply arrives; that
     * tells getData to leave filter parameters out of the first request and to build the buttons
     * from the reply.
     */
    private List<DropdownButton> dropdownButtonArr;

    //访问网路
    DataRequest searchRequest;
    /**
     * Page to request next. Page 1 means the result list is replaced rather than extended.
     */
    int page = 1;


    /**
     * Intent extra name under which callers pass the search keyword.
     */
    public final static String XIAO_SEARCH_KEY = "com.telvivia.bizhi1.ui.act.xiaoSearchkey";



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This keyword is reused unchanged as the "key" parameter of every request made by this
        // screen.
        searchKeyValue = getIntent().getStringExtra(XIAO_SEARCH_KEY);

        titleBtn.setText(AbStrUtil.l10n(searchKeyValue));

        search_result_view = View.inflate(this,R.layout.activity_search_result,null);
        selfview.addView(search_result_view,D.FRAME(0.0,D.HEIGHT_STATUSBAR()+D.HEIGHT_NAVBAR,D.WIDTH_SCREEN(),D.HEIGHT_SCREEN()-(D.HEIGHT_STATUSBAR()+D.HEIGHT_NAVBAR)));
        // The result layout stays invisible until finishedBlock makes it visible on the first
        // reply.
        search_result_view.setVisibility(View.INVISIBLE);
        dropdown_button_container = search_result_view.findViewById(R.id.dropdown_button_container);


        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        searchResultFragment = XiaoSearchResultFragment.newInstance();
        // The fragment reports refresh and load-more requests. Both reuse getData and differ only
        // in how they set page.
        searchResultFragment.listener = new XiaoSearchResultFragment.SearchResultListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Page is raised before the request so that getData sends the next page and the
                // reply takes the append branch.
                page++;
                getData();
            }
        };
        fragmentTransaction.add(R.id.search_result_frame_container, searchResultFragment);
        fragmentTransaction.commit();
        // The progress view shown here is dismissed in finishedBlock.
        showProgressView();
        getData();


    }

    /**
     * Builds one equal-width dropdown per filter group. Title i is read for group i, so both lists
     * must be the same length. A 1dp grey divider goes between neighbours but not after the last;
     * three groups give button, divider, button, divider, button.
     */
    private void createDropdownButton(List<String> dropdownButtonTitleArr, List<List<DropBean>> dropdownArr) {

        dropdownButtonArr = new ArrayList<>();
        for (int i = 0; i < dropdownArr.size(); i++) {
            DropdownButton dropdownButton = new DropdownButton(this);
            // The group title doubles as the request parameter name that getData sends with this
            // button's current text.
            dropdownButton.setSearchKey(dropdownButtonTitleArr.get(i));
            dropdownButton.setTagIndex(i);
            dropdownButton.setData(dropdownArr.get(i));
            dropdownButton.setOnDropItemSelectListener(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            dropdown_button_container.addView(dropdownButton, params);

            if (i < dropdownArr.size() - 1) {
                View interval = new View(this);
                interval.setBackgroundColor(0xffdddddd);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(SizeUtils.dp2px(1), ViewGroup.LayoutParams.MATCH_PARENT);
                params1.topMargin = SizeUtils.dp2px(5);
                params1.bottomMargin = SizeUtils.dp2px(5);
                dropdown_button_container.addView(interval, params1);
            }

            dropdownButtonArr.add(dropdownButton);
        }

        // The container is shown only when at least one group was returned; with none it keeps its
        // layout visibility.
        if (dropdownButtonArr.size() > 0) {
            dropdown_button_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels any earlier request first, so overlapping refreshes, load-mores and filter changes
     * leave only the newest request in flight.
     */
    public void getData(){
        if(null != searchRequest){
            searchRequest.cancel();
        }
        searchRequest = new DataRequest();
        HashMap searchParams = new HashMap<String,String>();
        if(null != dropdownButtonArr){
            for (int i = 0; i < dropdownButtonArr.size(); i++) {
                DropdownButton dropdownButton = dropdownButtonArr.get(i);
                // Buttons without a search key are skipped. Every other button adds its selected
                // text under its key.
                if(null != dropdownButton.getSearchKey()){
                    searchParams.put(dropdownButton.getSearchKey(),dropdownButton.getText());
                }
            }
        }
        // These fixed entries are put after the filters, so a filter group titled "key", "page" or
        // "PID" would be overwritten.
        searchParams.put("key",searchKeyValue);
        searchParams.put("page",""+page);
        searchParams.put("PID",DataRequest.PID);

        searchRequest.xiaoSearch(searchParams);

        // The delegate is assigned after xiaoSearch is called, so this relies on the reply
        // arriving later rather than during that call.
        searchRequest.delegate = new DataRequest.DataRequestDelegate(){
            @Override
            public void finishedBlock(Map map) {
                dismissProgressView();
                search_result_view.setVisibility(View.VISIBLE);
                // filterDic maps each group title to a map from option name to an entry whose "r"
                // value is copied onto the option.
                Map filterDic = F.getMap(map, "filterDic");
                if(null == dropdownButtonArr){
                    List<List<DropBean>> seniorSearchArr = new ArrayList<>();
                    List<String> seniorSearchTitles = new ArrayList<>();
                    for (Object filterDicEntry : filterDic.entrySet()) {
                        Map.Entry entry = (Map.Entry) filterDicEntry;
                        List<DropBean> options = new ArrayList<>();
                        Map filter =F.toMap( entry.getValue());
                        seniorSearchTitles.add((String) entry.getKey());
                        for (Object filterEntry : filter.entrySet()) {
                            String key = (String) ((Map.Entry) filterEntry).getKey();
                            // String concatenation turns a missing "r" value into the text "null"
                            // instead of failing.
                            String value = ""+F.toMap(((Map.Entry) filterEntry).getValue()).get("r");
                            DropBean dropBean = new DropBean(key);
                            dropBean.setR(value);
                            options.add(dropBean);
                        }

                        // Options within each group are ordered by DropBean's own comparison; the
                        // order of the groups follows the map's iteration.
                        Collections.sort(options);

                        seniorSearchArr.add(options);
                    }

                    createDropdownButton(seniorSearchTitles,seniorSearchArr);
                }




                List bookArr = F.getList(map,"bookArr");
                // Page 1 replaces the list and ends the refresh state. Later pages append only
                // non-empty results but always end the load-more state.
                if(page==1){
                    searchResultFragment.adapter.setNewData(bookArr);
                    searchResultFragment.refresh.finishRefresh();
                }else{
                    if(F.len(bookArr)>0) {
                        searchResultFragment.adapter.addData(bookArr);
                    }
                    searchResultFragment.refresh.finishLoadMore();
                }

                // The check uses the whole list, not this page. An empty later page that follows
                // earlier results shows no toast.
                if(F.len(searchResultFragment.adapter.getData())==0){
                    ToastUtils.showShort(AbStrUtil.l10n("暂无搜索结果！"));
                }
            }
        };
    }

    @Override
    public void onDropItemSelect(int index) {

    }

    /**
     * Any selection restarts the search from page 1 using the current text of every dropdown. The
     * list is cleared first so that old results are not shown under the progress view. The joined
     * string is only printed to standard output.
     */
    @Override
    public void onDropItemSelect(DropdownButton dropdownButton, int index) {
        String urlStr = "";
        for (int i = 0; i < dropdownButtonArr.size(); i++) {
            DropdownButton button = dropdownButtonArr.get(i);
            urlStr = urlStr + button.getSearchKey() + ":"+ button.getText() + "&";
        }
        System.out.println(urlStr);
        searchResultFragment.adapter.setNewData(new ArrayList<>());
        showProgressView();
        page = 1;
        getData();
    }

    @Override
    public void onClick(View v) {
        // Only the back container is handled here, and it closes the screen.
        if(v.getId()== R.id.back_container){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request that is still outstanding when the screen is destroyed.
        if(null != searchRequest){
            searchRequest.cancel();
        }
    }
}
