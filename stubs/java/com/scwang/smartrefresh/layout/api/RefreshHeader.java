// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): see RefreshLayout.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** The view shown above the content while it is pulled down. */
public interface RefreshHeader {
    View getView();

    /** 0 pulling, 1 far enough to release, 2 running. */
    void onStateChanged(int state);
}
