// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): see RefreshLayout.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

/** A line of text that tells the pull's state. */
public class ClassicsFooter extends ClassicsHeader implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
        texts = new String[]{"上拉加载更多", "释放立即加载", "正在加载..."};
        onStateChanged(0);
    }

    /** The text's size, in dp. */
    public ClassicsFooter setDrawableSize(float sizeDp) {
        setTextSize(sizeDp * 0.7f);
        return this;
    }
}
