/*
 * Search screen with an input box, a search icon, and a radio group that swaps two
 * SearchHotkeyFragment children (hot keys and history) in one container. Setup waits for the first
 * onResume where the inherited shouldInit flag is set, and then wires the ButterKnife-bound views.
 * Tapping a key in either child calls searchKeyClicked, which fills the box and raises the
 * keyboard. The icon or the keyboard's search action then hides the keyboard and starts
 * SearchResultActivity with the typed text as an extra.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.SimpleFragment;
import com.telvivia.bizhi1.ui.act.SearchResultActivity;

public class SearchFragment extends SimpleFragment implements View.OnClickListener
        ,SearchHotkeyFragment.SearchHotkeyDelegate{

    @BindView(R.id.search_iv)
    ImageView search_iv;
    @BindView(R.id.search_text)
    EditText search_text;

    @BindView(R.id.radiogroup)
    RadioGroup radiogroup;
    @BindView(R.id.btn_search_hot)
    RadioButton radioButtonSearchHot;
    @BindView(R.id.btn_search_history)
    RadioButton radioButtonSearchHistory;

    private FragmentManager fragmentManager;
    /**
     * Reused field; each switch overwrites it with a new transaction before committing.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Both children are created once and swapped in with replace; this fragment is set as the
     * delegate of each.
     */
    private SearchHotkeyFragment searchHotkeyFragment;
    private SearchHotkeyFragment searchHistoryFragment;
    private boolean isInited = false;


    /**
     * Arguments are an empty Bundle; the fragment reads no values from them.
     */
    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initEventAndData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs setup only once, on the first resume where shouldInit is true.
        if (shouldInit && !isInited) {
            isInited = true;

            search_iv.setOnClickListener(this);

            //创建fragment管理对象
            fragmentManager = getChildFragmentManager();
            //创建事务
            {
                fragmentTransaction = fragmentManager.beginTransaction();
                //创建并配置需要跳转的fragment
                searchHotkeyFragment = SearchHotkeyFragment.newInstance("热门搜索");
                // delegate is a plain field and is not kept in arguments, so it has to be set here
                // on each new instance.
                searchHotkeyFragment.delegate = this;

                searchHistoryFragment = SearchHotkeyFragment.newInstance("历史搜索");
                searchHistoryFragment.delegate = this;

                //添加fragment; replace drops a child restored after the activity was recreated,
                // which has no delegate
                fragmentTransaction.replace(R.id.search_frame_container, searchHotkeyFragment);
                //提交事务
                fragmentTransaction.commit();
            }

            // The checked state is set before the listener is attached, so no extra transaction
            // fires; the hot-key child is already in the container.
            radioButtonSearchHot.setChecked(true);
            radioButtonSearchHistory.setChecked(false);
            radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // A new transaction is needed for each switch, because a committed transaction
                    // cannot be committed again.
                    fragmentTransaction = fragmentManager.beginTransaction();
                    switch (checkedId) {
                        case R.id.btn_search_history:
                            fragmentTransaction.replace(R.id.search_frame_container, searchHistoryFragment);
                            break;

                        case R.id.btn_search_hot:
                            fragmentTransaction.replace(R.id.search_frame_container, searchHotkeyFragment);
                            break;
                    }
                    fragmentTransaction.commit();
                }
            });

            search_text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false leaves the editor's own handling of the action in place
                    // after the search starts.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        toSearchResultActivity();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Only search_iv is registered with this listener, set in onResume.
        switch (v.getId()) {
            case R.id.search_iv:
                toSearchResultActivity();

                //从窗口隐藏键盘
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
                }

                break;
        }
    }

    @Override
    public void searchKeyClicked(String key) {
        // Puts the cursor after the inserted key; for the key "cat" the selection goes to index 3.
        search_text.setText(key);
        search_text.setSelection(key.length());

        //拉起键盘
        showSoftInputFromWindow((AppCompatActivity) mContext, search_text);
    }

    /**
     * Sends the text exactly as typed, including an empty string. The receiving activity has to
     * read the extra under this same key.
     */
    void toSearchResultActivity() {
        //从窗口隐藏键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
        }

        Intent intent = new Intent(mContext, SearchResultActivity.class);
        intent.putExtra("com.telvivia.bizhi1.ui.act.searchkey", search_text.getText().toString());
        startActivity(intent);
    }


    private void showSoftInputFromWindow(Activity activity, EditText editText) {
        // Focus is requested first, because showSoftInput only acts on a view that has input
        // focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(search_text, InputMethodManager.SHOW_FORCED);
    }
}
