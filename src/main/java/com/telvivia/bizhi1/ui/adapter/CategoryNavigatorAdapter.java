/*
 * Supplies the tab titles and the underline indicator to a MagicIndicator CommonNavigator, one tab
 * per string in mData with its text passed through AbStrUtil.l10n. Tapping a tab only reports its
 * index to the delegate set with setDelegate; this class changes no page, so the delegate must act
 * on the click. reloadListData replaces the titles and notifies, so the navigator rebuilds its
 * tabs.
 */
package com.telvivia.bizhi1.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.telvivia.bizhi1.utils.AbStrUtil;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class CategoryNavigatorAdapter extends CommonNavigatorAdapter {
    Context mContext;
    CategoryNavigatorAdapterDelegate mDelegate;
   List<String> mData;

    public CategoryNavigatorAdapter(List data, Context context) {
        mData = data;
        mContext = context;
    }

    public void setDelegate(CategoryNavigatorAdapterDelegate delegate) {
        this.mDelegate = delegate;
    }

    public List<String> getmData() {
        return mData;
    }

    public void reloadListData(List data) {
        mData = data;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list gives no tabs instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        // This view blends from the normal colour to the selected colour while the pager scrolls.
        // Both colours are black, so the text never changes and only the indicator marks the
        // current tab.
        SimplePagerTitleView titleView = new ColorTransitionPagerTitleView(context);
        titleView.setText(AbStrUtil.l10n(mData.get(index)));
        titleView.setNormalColor(Color.parseColor("#000000"));
        titleView.setSelectedColor(Color.parseColor("#000000"));
        // index is captured per title view, so each tab reports its own position.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delegate is optional; with none set, tab taps do nothing.
                if (mDelegate != null) {
                    mDelegate.categoryClicked(index);
                }
            }
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // One line indicator in a single colour moves under the selected tab.
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setColors(Color.parseColor("#40c4ff"));
        return indicator;
    }

    public interface CategoryNavigatorAdapterDelegate {
        void categoryClicked(int index);
    }
}
