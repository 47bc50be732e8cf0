/*
 * Lets the user edit a text's font, colour and size and returns the result to the caller. Intent
 * extras give the starting font index, the size string, the colour string and the text. A
 * horizontal list shows the font names from MyHelper, with the entry at fontPos in red, and the
 * ColorPicker recolours the preview. The plus and minus buttons change the size by one. "sure"
 * returns the values with RESULT_OK, while "close" finishes without setting a result.
 */
package com.telvivia.bizhi1.ui.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.ui.widget.ColorPicker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class EditWordsAct extends PublicActivity {
    @BindView(R.id.tv_font)
    TextView tv_fontsize;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.color)
    ColorPicker colorPicker;

    private int fontPos;
    private String text;

    int selectColor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fonts are set up before MyHelper's typeface lists are read below.
        MyHelper.initFonts(this);
        setSwipeBackEnable(false);
        bindViews(R.layout.act_edit_words);

        fontPos = this.getIntent().getIntExtra("font", 0);
        String fontSize = this.getIntent().getStringExtra("fontSize");
        String colorStr = this.getIntent().getStringExtra("fontColor");
        text = this.getIntent().getStringExtra("text");


        // The colour is either one integer colour value or "r,g,b". For example, "255,0,0" splits
        // into 3 parts and gives Color.rgb(255,0,0), opaque red. Only the first three parts are
        // used.
        String[] split = colorStr.split(",");
        if (split.length == 1) {
            selectColor = Integer.parseInt(colorStr);
        } else {
            selectColor = Color.rgb(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
        }
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets its own copy of the name list.
        List<String> fontNameZhList = new ArrayList<>(MyHelper.typefaceNameZhList);
        InnerAdapter adapter = new InnerAdapter(fontNameZhList);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes typefaceList and typefaceNameZhList in parallel. Redrawing
                // moves the red highlight to the new fontPos.
                content.setTypeface(MyHelper.typefaceList.get(position));
                fontPos = position;
                adapter.notifyDataSetChanged();
            }
        });


        colorPicker.setSelectColor(selectColor);
        colorPicker.setOnSelectColorListener(new ColorPicker.OnSelectColorListener() {
            @Override
            public void colorSelect(int color) {
                // This only recolours the preview. The result reads the colour back from
                // colorPicker.
                selectColor = color;
                content.setTextColor(color);
            }
        });

        tv_fontsize.setText(fontSize);
        // setTextSize with one argument uses sp units, so the number shown in tv_fontsize is the
        // size in sp.
        content.setTextSize(Integer.parseInt(fontSize));
        content.setText(text);
        content.setTextColor(selectColor);
        content.setTypeface(MyHelper.typefaceList.get(fontPos));
        content.requestFocus();
    }

    @OnClick({R.id.jia, R.id.jian, R.id.close, R.id.sure})
    public void click(View view) {
        // The label is the only place the size is stored: it is parsed again on every click, for
        // example "18" then plus gives 19. Neither button has a bound.
        int size = Integer.parseInt(tv_fontsize.getText().toString());
        switch (view.getId()) {
            case R.id.jia:
                size = size + 1;
                tv_fontsize.setText(size + "");
                content.setTextSize(size);
                break;
            case R.id.jian:
                size = size - 1;
                tv_fontsize.setText(size + "");
                content.setTextSize(size);
                break;
            case R.id.close:
                finish();
                break;
            case R.id.sure:
                Intent intent = new Intent();
                // "fontName" carries the font's index in MyHelper's lists, not its name.
                intent.putExtra("fontName", fontPos);
                intent.putExtra("color", colorPicker.getSelectColor());
                intent.putExtra("size", size);
                intent.putExtra("text", content.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;

        }
    }

    private class InnerAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public InnerAdapter(@Nullable List<String> data) {
            super(R.layout.adpter_inner_font, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setTextColor(R.id.adapter_font, Color.WHITE);
            // Every row is reset to white first because rows are recycled. The row whose name
            // equals the name at fontPos turns red, and each row's typeface is taken by its
            // adapter position.
            if (MyHelper.typefaceNameZhList.get(fontPos).equals(item)) {
                helper.setTextColor(R.id.adapter_font, Color.RED);
            }
            helper.setText(R.id.adapter_font, item);
            helper.setTypeface(R.id.adapter_font, MyHelper.typefaceList.get(helper.getAdapterPosition()));
        }
    }
}
