/*
 * Fills three-column search result cells of adapter_search_result_item from maps. Each cell is a
 * third of D.WIDTH_SCREEN() wide, with height scaled by the ratio of D.HEIGHT_SCREEN() minus 44 to
 * that width. It loads "src0" into a MyImageView and falls back once to "src0_r1" when the first
 * load reports failure.
 */
package com.telvivia.bizhi1.ui.adapter;

import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.MyImageView;
import com.telvivia.bizhi1.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.guard.D;
import com.example.guard.F;

import java.util.List;
import java.util.Map;

public class SearchResultListAdapter extends BaseQuickAdapter<Map, BaseViewHolder> {
    /**
     * The raw List must hold Maps, since convert receives each entry as a Map.
     */
    public SearchResultListAdapter(@Nullable List data) {
        super(R.layout.adapter_search_result_item, data);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Map item) {
        final FrameLayout frameLayoutContainer = (FrameLayout) holder.getView(R.id.search_result_item_frame_container);
        float wd = D.WIDTH_SCREEN() / 3;
        frameLayoutContainer.setLayoutParams(D.FRAME(0, 0, wd, wd * (D.HEIGHT_SCREEN() - 44) / D.WIDTH_SCREEN()));

        final String src=F.getStr(item,"src0");

        final MyImageView imgView=holder.getView(R.id.myimg_list);
        // The callback is set again on each bind so that it reads the backup address of the
        // current item.
        imgView.finishedBlock=new MyImageView.FinishedBlock() {
            @Override
            public void finished(MyImageView myImageView, boolean success) {
                // 加载失败时改用备用地址重试一次
                String src_r1=F.getStr(item,"src0_r1");
                // Only a failed load with a non-empty backup and retryTimes below 2 retries.
                // retryTimes is then set to 2, so a second failure starts no further load.
                if(!success && F.len(src_r1)>0 && imgView.retryTimes<2){
                    imgView.setWithsrc(F.getStr(item,"src0_r1"),null);
                    imgView.retryTimes=2;
                }
            }
        };

        imgView.setWithsrc(src,null);

    }
}
