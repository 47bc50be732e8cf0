/*
 * Builds a filter button from a centred label with an arrow icon and a modal ListPopupWindow
 * anchored to the button. setData replaces the options and resets the choice to the first one. A
 * tap shows or hides the popup, and a pick dismisses it, updates the label and calls the
 * listener's two-argument method. searchKey and tagIndex are only stored for the caller.
 */
package com.telvivia.bizhi1.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.model.bean.DropBean;
import com.telvivia.bizhi1.utils.AbStrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A search filter: shows the chosen option (the first until the user picks another) and, on a
 * tap, the list of options; a pick makes it the chosen one and tells the listener.
 */
public class DropdownButton extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    public interface OnDropItemSelectListener {
        void onDropItemSelect(int index);

        void onDropItemSelect(DropdownButton button, int itemIndex);
    }

    private final TextView label;
    /**
     * Holds its own copy of the options, so later changes to the caller's list do not reach the
     * popup.
     */
    private final List<DropBean> data = new ArrayList<>();
    private final ListPopupWindow popup;
    private OnDropItemSelectListener listener;
    private String searchKey;
    private int tagIndex;
    /**
     * Index into data. It is 0 with no options, which getText handles.
     */
    private int selectedIndex;

    public DropdownButton(Context context) {
        super(context);
        label = new TextView(context);
        label.setSingleLine();
        label.setTextSize(14);
        label.setTextColor(0xff333333);
        Drawable arrow = getResources().getDrawable(R.mipmap.ic_dropdown_normal);
        label.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(this);
    }

    public void setSearchKey(String key) {
        searchKey = key;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setTagIndex(int index) {
        tagIndex = index;
    }

    public void setData(List<DropBean> options) {
        data.clear();
        data.addAll(options);
        List<String> names = new ArrayList<>();
        for (DropBean bean : data) {
            // Labels are localised for display, while getText keeps the raw name.
            names.add(AbStrUtil.l10n(bean.getName()));
        }
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        // New data always resets the choice to the first option, without calling the listener.
        select(0);
    }

    public void setOnDropItemSelectListener(OnDropItemSelectListener listener) {
        this.listener = listener;
    }

    /** The chosen option's name, as the server knows it; "" when there are no options. */
    public String getText() {
        // For options [A, B] with index 1 this gives B's name. With no options, index 0 is not
        // below size 0, so it gives "".
        return selectedIndex < data.size() ? data.get(selectedIndex).getName() : "";
    }

    private void select(int index) {
        selectedIndex = index;
        label.setText(AbStrUtil.l10n(getText()));
    }

    @Override
    public void onClick(View v) {
        // With no options there is nothing to list, so the tap is ignored.
        if (data.isEmpty()) return;
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            // As wide as the button, but at least 1 pixel, so a width of 0 before layout is never
            // passed on.
            popup.setWidth(Math.max(getWidth(), 1));
            popup.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed before the listener runs, so a listener that calls setData finds the popup
        // already closed.
        popup.dismiss();
        select(position);
        if (listener != null) listener.onDropItemSelect(this, position);
    }
}
