// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): see MagicIndicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

/** Here the same as SimplePagerTitleView: the colour switches when the page is selected. */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }
}
