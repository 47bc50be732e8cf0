// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): see MagicIndicator.
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerHelper {
    /** From now on the indicator's selected title follows the pager's current page. */
    public static void bind(final MagicIndicator indicator, ViewPager pager) {
        Object old = indicator.getTag(R_TAG);
        if (old instanceof ViewPager.OnPageChangeListener) pager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) old);
        // Only page selection is forwarded. MagicIndicator's own helper also forwards scroll
        // offsets and scroll-state changes to the indicator.
        ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        };
        indicator.setTag(R_TAG, listener);
        pager.addOnPageChangeListener(listener);
        indicator.onPageSelected(pager.getCurrentItem());
    }

    private static final int R_TAG = 0x7f7f0001;
}
