/*
 * A search screen with a text field, a search icon and two tabs that swap a hot-keyword list and a
 * search-history list into one container. Both lists are XiaoSearchHotkeyFragment instances that
 * call back through searchKeyClicked to fill in the search field. Pressing the keyboard's search
 * action or the icon saves the query to the history file in the background, hides the keyboard and
 * opens XiaoSearchResultActivity with the query text. The listeners and child fragments are set up
 * once, on the first onResume in which shouldInit is true.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.telvivia.bizhi1.ui.act.XiaoSearchResultActivity;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.example.guard.D;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.List;

public class XiaoSearchFragment extends SimpleFragment implements View.OnClickListener, XiaoSearchHotkeyFragment.SearchHotkeyDelegate {
    /**
     * Views are bound by ButterKnife through XiaoSearchFragment_ViewBinding, so they are usable
     * only after binding and before unbind.
     */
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


    /**
     * The tab listener shares this field and starts a new transaction on each change, because a
     * committed transaction cannot be used again.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private XiaoSearchHotkeyFragment searchHotkeyFragment;
    private XiaoSearchHotkeyFragment searchHistoryFragment;

    private boolean isInited = false;

    public static XiaoSearchFragment newInstance() {
        Bundle args = new Bundle();
        XiaoSearchFragment fragment = new XiaoSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initEventAndData() {
        radioButtonSearchHot.setText(AbStrUtil.l10n("热门搜索"));
        radioButtonSearchHistory.setText(AbStrUtil.l10n("历史搜索"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything here runs once; a later resume keeps the existing child fragments and
        // listeners.
        if (shouldInit && !isInited) {
            isInited = true;
            search_iv.setOnClickListener(this);
            fragmentManager = getChildFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            searchHotkeyFragment = XiaoSearchHotkeyFragment.newInstance("热门搜索");
            searchHotkeyFragment.delegate = this;
            searchHistoryFragment = XiaoSearchHotkeyFragment.newInstance("历史搜索");
            searchHistoryFragment.delegate = this;
            // Only the hot list is added at first, and the radio buttons are set to match; tab
            // changes then call replace so that only one list is shown at a time.
            fragmentTransaction.add(R.id.search_frame_container, searchHotkeyFragment);
            fragmentTransaction.commit();
            radioButtonSearchHot.setChecked(true);
            radioButtonSearchHistory.setChecked(false);
            radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    switch (checkedId) {
                        case R.id.btn_search_hot:
                            fragmentTransaction.replace(R.id.search_frame_container, searchHotkeyFragment);
                            break;
                        case R.id.btn_search_history:
                            fragmentTransaction.replace(R.id.search_frame_container, searchHistoryFragment);
                            break;
                        default:
                            break;
                    }
                    fragmentTransaction.commit();
                }
            });
            // 3 is EditorInfo.IME_ACTION_SEARCH, which makes the keyboard show a search key; the
            // listener below checks for the same value.
            search_text.setImeOptions(3);
            search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == 3) {
                        toSearchResultActivity();
                    }
                    // Returning false lets the editor's default handling of the action go on after
                    // the search starts.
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
        switch (v.getId()) {
            case R.id.search_iv:
                // toSearchResultActivity already hides the keyboard, so the hide below is a second
                // request on the same window.
                toSearchResultActivity();
                // 收起键盘
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void searchKeyClicked(String text) {
        search_text.setText(text);
        search_text.setSelection(text.length());
        showSoftInputFromWindow((AppCompatActivity) mContext, search_text);
    }

    void toSearchResultActivity() {
        // The history write runs in parallel with opening the result screen; the query is read
        // from the field both here and for the extra, including when it is empty.
        new AddToHistoryTask().execute(search_text.getText().toString());
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
        }
        Intent intent = new Intent(mContext, XiaoSearchResultActivity.class);
        intent.putExtra("com.telvivia.bizhi1.ui.act.xiaoSearchkey", search_text.getText().toString());
        startActivity(intent);
    }

    class AddToHistoryTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Reads the saved list and starts a new one if nothing can be read. A matching entry
            // is moved to the front, so the list keeps each query once. Example: [a, b, c] with
            // query "b" becomes [b, a, c], and query "d" gives [d, a, b, c].
            List resultObj = F.toList(F.read(D.FILE_SEARCH_HISTORY));
            if (resultObj == null) {
                resultObj = new ArrayList<>();
            }
            String actArg = params[0];
            int toDel = -1;
            for (int i = 0; i < resultObj.size(); i++) {
                String title = F.toString(resultObj.get(i));
                if (actArg.equals(title)) {
                    toDel = i;
                    break;
                }
            }
            if (toDel != -1) {
                resultObj.remove(toDel);
            }
            resultObj.add(0, actArg);
            F.write(D.FILE_SEARCH_HISTORY, resultObj);
            return 2;
        }

        // 执行完毕，主线程更新
        protected void onPostExecute(Integer finished) {
        }
    }

    private void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested above first, since the keyboard is opened for search_text and needs
        // that view to have focus.
        imm.showSoftInput(search_text, InputMethodManager.SHOW_FORCED);
    }

}
