/*
 * Pages full-screen through the template list held by StaticData. onCreate takes that list into
 * bookMapArr, then gives the pager an adapter that inflates one picture page per map when the
 * pager needs it and removes it when the pager drops it. The pager then jumps to the "pos" extra.
 */
package com.telvivia.bizhi1.ui.act;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvivia.bizhi1.MyImageView;
import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.StaticData;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Full-screen pages over StaticData's template list, opened at the "pos" extra: each shows the
 * template's picture ("src"), as WallpaperActivity shows wallpapers.
 */
public class PhotoVPAct extends PublicActivity {

    /**
     * Starts as an empty list, so getCount returns 0 rather than failing when StaticData holds no
     * list.
     */
    List<Map> bookMapArr = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews(R.layout.act_photovp);
        ViewPager vp = findViewById(R.id.vp);
        setSwipeBackEnable(false);
        setStatusBarBlackTextColor(false);

        // Only a non-null list replaces the empty default.
        if (StaticData.getBookMapArr() != null) {
            bookMapArr = StaticData.getBookMapArr();
        }
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bookMapArr.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is inflated fresh with no parent. container.addView attaches it, and
                // the returned view is the key that isViewFromObject compares against.
                View view = View.inflate(PhotoVPAct.this, R.layout.home_item_vp, null);
                MyImageView imageView = view.findViewById(R.id.iv);
                imageView.setWithsrc(F.getStr(bookMapArr.get(position), "src"), null);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view object that instantiateItem returned for this position.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Set after the adapter so the position is checked against the item count. A missing extra
        // opens the first page, and ViewPager clamps an out-of-range position to the nearest valid
        // page.
        vp.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }
}
