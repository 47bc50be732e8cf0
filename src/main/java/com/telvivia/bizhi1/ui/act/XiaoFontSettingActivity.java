/*
 * Runs a font picker screen that shows a vertical list of fonts and hands the chosen font path
 * back to its caller. The caller's current font path arrives in the "fontPath" extra and goes to
 * XiaoFontListAdapter, which starts with an empty list. The DataRequest callback later fills the
 * adapter with the "fontArr" list from its reply. On finish the adapter's current path is returned
 * under the same "fontPath" key with RESULT_OK.
 */
package com.telvivia.bizhi1.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.ui.adapter.XiaoFontListAdapter;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.example.guard.D;
import com.example.guard.DataRequest;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XiaoFontSettingActivity extends PublicActivity {

    /**
     * Starts empty and is reassigned whenever the request callback gets a non-empty reply.
     */
    List fontArr;

    @BindView(R.id.rv_font)
    RecyclerView rvFont;
    XiaoFontListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(this, R.layout.act_font_setting, null);
        selfview.addView(view, D.FRAME(0, 0, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN()));
        // Binds only when no binding exists yet, so the views are not bound twice.
        if (null == mUnBinder) {
            mUnBinder = ButterKnife.bind(this);
        }

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(AbStrUtil.l10n("字体设置"));

        Intent intent = getIntent();
        String fontPath = intent.getStringExtra("fontPath");

        fontArr = new ArrayList();
        
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);

        rvFont.setLayoutManager(mLayoutManager);
        rvFont.setItemAnimator(new DefaultItemAnimator());

        // The adapter receives the still-empty fontArr; later rows come through setFontArr, not
        // through this field.
        adapter = new XiaoFontListAdapter(this, fontArr, fontPath);

        ((SimpleItemAnimator) rvFont.getItemAnimator()).setSupportsChangeAnimations(false);
        rvFont.setAdapter(adapter);

        new DataRequest(new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map data) {

                // An empty reply leaves the list as it was, so the screen stays empty rather than
                // being cleared.
                if (F.len(data.keySet()) > 0) {
                    fontArr = F.getList(data, "fontArr");
                    adapter.setFontArr(F.getList(data, "fontArr"));
                }
            }
        }, false, false).getTopic();
    }

    /**
     * The result is set before super.finish() so that any path that closes the screen through
     * finish() returns the font path to the caller.
     */
    @Override
    public void finish() {
        String path = adapter.getFontUsingPath();

        Intent intent = new Intent();
        intent.putExtra("fontPath", path);
        setResult(RESULT_OK, intent);

        super.finish();
    }
}
