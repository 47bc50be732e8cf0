// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): see RefreshLayout.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** The view shown below the content while it is pulled up. */
public interface RefreshFooter {
    View getView();

    /** 0 pulling, 1 far enough to release, 2 running. */
    void onStateChanged(int state);
}
