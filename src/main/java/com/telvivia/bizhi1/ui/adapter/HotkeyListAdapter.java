/*
 * Binds each hotkey string to the tv_hotkey text of a search_hotkey_item row, passing it through
 * AbStrUtil.l10n first.
 */
package com.telvivia.bizhi1.ui.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HotkeyListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public HotkeyListAdapter(@Nullable List<String> data) {
        super(R.layout.search_hotkey_item, data);
    }

    @Override
    protected void convert(final BaseViewHolder holder, String item) {
       // The text is set on every bind because rows are reused with their old text.
       TextView txtView=(TextView) holder.getView(R.id.tv_hotkey);
       txtView.setText(AbStrUtil.l10n(item));
    }
}
