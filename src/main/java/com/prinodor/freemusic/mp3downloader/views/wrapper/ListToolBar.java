package com.prinodor.freemusic.mp3downloader.views.wrapper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.adapters.BaseSearchAdapter;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.my.MyTextWatcher;

/**
 * Wires the search bar of view_search_list / view_search_list_no_collapsing to the list's adapter.
 * Typing filters the list (adapter.onSearch); an empty box restores it (adapter.onSearchCancel).
 * ib_listSearchClear empties the box and shows while it has text; tv_listSearchCancel shows while
 * the box has focus or text, and empties the box, drops the focus and hides the keyboard. The
 * list gets the toolbar's top space above its first row. All wiring happens here, so callers drop
 * the instance.
 */
public class ListToolBar {
    private final AppCompatActivity mActivity;
    private final EditText mEt_search;
    private final View mIb_clear;
    private final View mTv_cancel;

    public ListToolBar(AppCompatActivity activity, View root, BaseSearchAdapter<?> adapter) {
        mActivity = activity;
        mEt_search = root.findViewById(R.id.et_listSearch);
        mIb_clear = root.findViewById(R.id.ib_listSearchClear);
        mTv_cancel = root.findViewById(R.id.tv_listSearchCancel);

        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        MySpaceItemDecoration itemDecoration = new MySpaceItemDecoration(activity);
        itemDecoration.setAsListToolbarSpace();
        recyclerView.addItemDecoration(itemDecoration);

        mIb_clear.setVisibility(View.GONE);
        mTv_cancel.setVisibility(View.GONE);

        mEt_search.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if (text.isEmpty()) {
                    mIb_clear.setVisibility(View.GONE);
                    adapter.onSearchCancel();
                } else {
                    mIb_clear.setVisibility(View.VISIBLE);
                    mTv_cancel.setVisibility(View.VISIBLE);
                    adapter.onSearch(text);
                }
            }
        });
        mEt_search.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mTv_cancel.setVisibility(View.VISIBLE);
            } else if (mEt_search.getText().length() == 0) {
                mTv_cancel.setVisibility(View.GONE);
            }
        });
        // The list is filtered while typing, so the search key only closes the keyboard.
        mEt_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();
                return true;
            }
            return false;
        });
        mIb_clear.setOnClickListener(v -> mEt_search.setText(""));
        mTv_cancel.setOnClickListener(v -> {
            mEt_search.setText("");
            // Focus moves to the root, so the box loses it and can regain it later.
            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
            root.requestFocus();
            hideKeyboard();
            mTv_cancel.setVisibility(View.GONE);
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //noinspection ConstantConditions
        imm.hideSoftInputFromWindow(mEt_search.getWindowToken(), 0);
    }
}
