/*
 * Runs the search screen: a query box with a fast-search panel (history tags, hot tags and live
 * suggestions) that, on submit, is replaced by three tabbed result fragments. Text, focus and
 * editor-action listeners on the query box drive everything; SearchViewModel supplies suggestions,
 * hot tags and history, and each route to a search (IME key, suggestion, hot tag or history tag)
 * ends in onActionSearch. That method builds the pager on first use, gives all three fragments the
 * trimmed keyword, then hides the panel and records the keyword. The fragment fields stay null
 * until that first search, so the cancel and back handlers check them before reading results.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.ad.NativeAdvancedAd;
import com.prinodor.freemusic.mp3downloader.adapters.SuggestionAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.TitleTabFragmentAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.ActivitySearchBinding;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.fragments.SearchResultFragment;
import com.prinodor.freemusic.mp3downloader.my.MyTextWatcher;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.TextTabLayoutUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private ActivitySearchBinding mBinding;
    private SearchViewModel mViewModel;

    //tab layout
    TabLayout mTabLayout;
    //view pager
    ViewPager mViewPager;

    private ViewSwitcher mFastSearch;
    private LinearLayout mLl_historySearch;
    private FlexboxLayout mFbl_historyTag;
    private ImageButton mIb_deleteHistorySearch;
    private LinearLayout mLl_hotSearch;
    private FlexboxLayout mFbl_hotTag;
    private SuggestionAdapter mSuggestionAdapter;

    //tool bar
    private Toolbar mToolbar;
    private EditText mEt_search;
    private ImageButton mIb_deleteEdit;
    private TextView mTv_cancel;

    /**
     * Read from the cancel view once, on a focus change, and read again on later focus changes
     * while it is still zero.
     */
    private int mTv_cancelWidth;
    private String mKeyword;

    /**
     * Becomes true at the end of initViewPager, so the pager and fragments are built only once per
     * activity instance.
     */
    private boolean mHasInitViewPager = false;

    SearchResultFragment mSearchResultFragment_music;
    SearchResultFragment mSearchResultFragment_album;
    SearchResultFragment mSearchResultFragment_mp3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponent();

        // Queued on the handler instead of called directly, so focus is requested after onCreate
        // has returned; gaining focus runs the focus listener, which opens the fast-search panel.
        BasicApp.getInstance().mHandler.post(() -> mEt_search.requestFocus());
    }

    protected void initComponent() {
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_search);
        mBinding.setLifecycleOwner(this);

        mViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        mTabLayout = mBinding.tabLayout;
        mViewPager = mBinding.viewPager;
        mFastSearch = mBinding.fastSearch;

        mLl_historySearch = mBinding.llHistorySearch;
        mFbl_historyTag = mBinding.fblHistoryTag;
        mIb_deleteHistorySearch = mBinding.ibDeleteHistorySearch;
        mIb_deleteHistorySearch.setOnClickListener(this);

        mLl_hotSearch = mBinding.llHotSearch;
        // Starts hidden; observeHotSearch shows it once at least one hot tag has been added.
        mLl_hotSearch.setVisibility(View.GONE);
        mFbl_hotTag = mBinding.fblHotTag;

        RecyclerView rv_searchSuggestions = mBinding.rvSearchSuggestions;
        mSuggestionAdapter = new SuggestionAdapter(this);
        mSuggestionAdapter.setOnItemClickListener((view, suggestKeyword) -> {
            mEt_search.setText(suggestKeyword);
            onActionSearch();
        });
        // The arrow only copies the suggestion into the box and moves the cursor to its end,
        // without searching, so the user can keep editing.
        mSuggestionAdapter.setOnArrowClickListener((view, suggestKeyword) -> {
            mEt_search.setText(suggestKeyword);
            mEt_search.setSelection(mEt_search.getText().length());
        });
        rv_searchSuggestions.setAdapter(mSuggestionAdapter);

        // Asks the view model for hot tags now; the focus listener asks again each time the box
        // regains focus.
        updateHotTag();

        mToolbar = mBinding.toolbar;
        setSupportActionBar(mToolbar);
        //noinspection ConstantConditions
        mToolbar.getNavigationIcon().setTint(ColorUtils.getColorByAttributeId(this, R.attr.my_title_color));
        mIb_deleteEdit = mBinding.ibDeleteEdit;
        mIb_deleteEdit.setOnClickListener(this);

        mTv_cancel = mBinding.tvCancel;
        mTv_cancel.setOnClickListener(this);

        mEt_search = mBinding.etSearch;
        // Runs on both focus gain and loss, but only gain changes the layout; focus leaves the box
        // in hideFastSearch when the toolbar takes it.
        mEt_search.setOnFocusChangeListener((v, hasFocus) -> {
            if (mTv_cancelWidth == 0) {
                mTv_cancelWidth = mTv_cancel.getWidth();
            }
            if (hasFocus) {
                updateHotTag();

                mTabLayout.setVisibility(View.GONE);
                mViewPager.setVisibility(View.INVISIBLE);
                mFastSearch.setVisibility(View.VISIBLE);

                mTv_cancel.setVisibility(View.VISIBLE);

                AppBarLayout.LayoutParams mParams = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
                // ENTER_ALWAYS without SCROLL keeps the toolbar from scrolling away while the
                // panel is open; hideFastSearch adds SCROLL back.
                mParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                if (!mEt_search.getText().toString().isEmpty()) {
                    mIb_deleteEdit.setVisibility(View.VISIBLE);
                }
            }
        });
        mEt_search.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = mEt_search.getText().toString();
                // Every change, including the clear from the delete button, asks for suggestions
                // for the current text, empty text included.
                mViewModel.searchSuggest(keyword);
                if (!keyword.isEmpty()) {
                    mIb_deleteEdit.setVisibility(View.VISIBLE);
                    // Child 1 is shown while there is text and child 0 when the box is empty.
                    mFastSearch.setDisplayedChild(1);
                } else {
                    //has no text to delete
                    mIb_deleteEdit.setVisibility(View.GONE);
                    mFastSearch.setDisplayedChild(0);

                    // Clearing the adapter here keeps suggestions for the old text from showing
                    // the next time the box has text.
                    mSuggestionAdapter.clear();
                }
            }
        });
        mEt_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Blank or whitespace-only input starts no search; for example "   " trims to "".
                if ("".equals(mEt_search.getText().toString().trim())) {
                    return false;
                }
                onActionSearch();
            }
            // Returning false in every case leaves the IME action to its default handling as well.
            return false;
        });

        observeHotSearch();
        observeSearchHistory();
        observeSearchSuggestion();
    }

    private void observeSearchSuggestion() {
        mViewModel.getSearchSuggestions().observe(this, result -> {
            // A null result is ignored, so the list keeps its last suggestions.
            if (result != null) {
                mSuggestionAdapter.setSuggestions(result);
                mSuggestionAdapter.notifyDataSetChanged();
            }
        });
    }

    private void observeHotSearch() {
        mViewModel.getHotSearch().observe(this, rawData -> {
            // Blank data or an empty list ("[]") returns before removeAllViews, so the tags
            // already shown are kept.
            if ("".equals(rawData.trim()) || "[]".equals(rawData.trim())) {
                return;
            }

            mFbl_hotTag.removeAllViews();

            // Drops the first and last characters and splits on commas; for example "[rock, pop]"
            // becomes "rock, pop", then "rock" and " pop", which are trimmed when set as tag text.
            String json = rawData.substring(1, rawData.length() - 1);
            String[] hotTags = json.split(",");
            for (String hotTag : hotTags) {
                TextView tv_hotTag = (TextView) getLayoutInflater().inflate(R.layout.tag_fast_search, mFbl_hotTag, false);
                tv_hotTag.setText(hotTag.trim());
                tv_hotTag.setTextColor(ColorUtils.getColorByAttributeId(this, R.attr.my_primary_color));
                tv_hotTag.setOnClickListener(view1 -> {
                    mEt_search.setText(tv_hotTag.getText().toString());
                    onActionSearch();
                });
                tv_hotTag.setBackgroundColor(Color.TRANSPARENT);
                mFbl_hotTag.addView(tv_hotTag);
            }

            // Decides the section's visibility from how many tags were actually added.
            if (mFbl_hotTag.getChildCount() == 0) {
                mLl_hotSearch.setVisibility(View.GONE);
            } else {
                mLl_hotSearch.setVisibility(View.VISIBLE);
            }
        });
    }

    private void observeSearchHistory() {
        mViewModel.getHistorySearchList()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(historyTags -> {
                    if (historyTags.isEmpty()) {
                        mLl_historySearch.setVisibility(View.GONE);
                    } else {
                        mLl_historySearch.setVisibility(View.VISIBLE);

                        mFbl_historyTag.removeAllViews();

                        // Shows at most the first 20 entries of the list; the rest are not
                        // displayed.
                        for (int i = 0; i < historyTags.size() && i < 20; i++) {
                            TextView tv_historyTag = (TextView) getLayoutInflater().inflate(R.layout.tag_fast_search, mFbl_historyTag, false);
                            tv_historyTag.setText(historyTags.get(i));
                            tv_historyTag.setOnClickListener(view1 -> {
                                mEt_search.setText(tv_historyTag.getText().toString());
                                onActionSearch();
                            });
                            mFbl_historyTag.addView(tv_historyTag);
                        }
                    }
                }, throwable -> {});
    }

    //viewpager
    private void initViewPager() {
        //fragments, titles
        List<Fragment> fragments = new ArrayList<>();
        mSearchResultFragment_music = SearchResultFragment.getInstance(Constants.SearchType.VIDEO);
        mSearchResultFragment_album = SearchResultFragment.getInstance(Constants.SearchType.PLAYLIST);
        mSearchResultFragment_mp3 = SearchResultFragment.getInstance(Constants.SearchType.MP3);

        List<String> titles = new ArrayList<>();
        // Both branches add the same three fragments and titles; only the order differs, with MP3
        // first when hasBbPermission is false, so titles and fragments must stay index-aligned.
        if (DownloadPermissionUtils.hasBbPermission()) {
            fragments.add(mSearchResultFragment_music);
            fragments.add(mSearchResultFragment_album);
            fragments.add(mSearchResultFragment_mp3);
            titles.add(getString(R.string.music));
            titles.add(getString(R.string.album));
            titles.add("MP3");
        } else {
            fragments.add(mSearchResultFragment_mp3);
            fragments.add(mSearchResultFragment_music);
            fragments.add(mSearchResultFragment_album);
            titles.add("MP3");
            titles.add(getString(R.string.music));
            titles.add(getString(R.string.album));
        }

        //init viewpager and tabLayout
        TitleTabFragmentAdapter titleTabFragmentAdapter = new TitleTabFragmentAdapter(getSupportFragmentManager(), titles, fragments);
        mViewPager.setAdapter(titleTabFragmentAdapter);
        // With three pages, a limit of 3 keeps every page alive, so all three fragments can take
        // searches while not shown.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);

        // Run after setupWithViewPager so the custom tab views go on the tabs that call created.
        TextTabLayoutUtils.setCustomTab(this, mTabLayout, titles);
        mHasInitViewPager = true;
    }

    private void onActionSearch() {
        if (!mHasInitViewPager) {
            //init viewpager
            initViewPager();
        }

        //load a fresh native ad
        NativeAdvancedAd.getInstance().loadNewAd();

        mKeyword = mEt_search.getText().toString().trim();

        // Each fragment gets the keyword before search() is called, and all three search at once,
        // not only the visible tab.
        mSearchResultFragment_music.mKeyword = mKeyword;
        mSearchResultFragment_music.search();

        mSearchResultFragment_album.mKeyword = mKeyword;
        mSearchResultFragment_album.search();

        mSearchResultFragment_mp3.mKeyword = mKeyword;
        mSearchResultFragment_mp3.search();

        hideFastSearch();

        // Saves the keyword to history after the search has started; hideFastSearch has already
        // closed the panel.
        updateHistoryTag();
    }

    private void updateHistoryTag() {
        mViewModel.updateHistorySearch(mKeyword);
    }

    private void updateHotTag() {
        mViewModel.requestHotSearch();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_deleteEdit:
                // Clearing the text runs the text watcher, which hides this button, shows child 0
                // and empties the suggestions.
                mEt_search.setText("");
                break;
            case R.id.ib_deleteHistorySearch:
                showDeleteConfirmDialog();
                break;
            case R.id.tv_cancel:
                // Before the first search the fragments are null and the screen closes; otherwise
                // it closes only when both the music and album results are empty, and the MP3
                // fragment is not checked.
                if (mSearchResultFragment_music == null || mSearchResultFragment_album == null|| (mSearchResultFragment_music.isResultEmpty() && mSearchResultFragment_album.isResultEmpty())) {
                    finish();
                } else {
                    hideFastSearch();
                }
                break;
            default:
                break;
        }
    }

    private void showDeleteConfirmDialog() {
        new BaseAlertDialogBuilder(this)
                .setMessage(R.string.msg_delete_all_history)
                .setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
                    // The tags are cleared from the screen at the same time as history is cleared,
                    // without waiting for the history stream to emit.
                    BasicApp.getInstance().getRepository().clearSearchHistory();
                    mLl_historySearch.setVisibility(View.GONE);
                    mFbl_historyTag.removeAllViews();
                    dialogInterface.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }

    //hide the fast search panel and show the search results
    private void hideFastSearch() {
        // The toolbar must be focusable for requestFocus to take focus off the search box.
        mToolbar.setFocusable(true);
        mToolbar.setFocusableInTouchMode(true);
        mToolbar.requestFocus();

        AppBarLayout.LayoutParams mParams = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        mParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //noinspection ConstantConditions
        imm.hideSoftInputFromWindow(mEt_search.getWindowToken(), 0);
        mFastSearch.setVisibility(View.GONE);

        mTabLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);

        mIb_deleteEdit.setVisibility(View.GONE);
        mTv_cancel.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the panel the same way the cancel button does; once the panel is hidden,
        // back falls through to default handling.
        if (mFastSearch.getVisibility() == View.VISIBLE) {
            if (mSearchResultFragment_music == null || mSearchResultFragment_album == null|| (mSearchResultFragment_music.isResultEmpty() && mSearchResultFragment_album.isResultEmpty())) {
                finish();
            } else {
                hideFastSearch();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //change icon color
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            mBinding.searchIcon.setColorFilter(ColorUtils.getColorByAttributeId(this, R.attr.my_primary_color));
        } else if (DownloadPermissionUtils.hasBbPermission()) {
            mBinding.searchIcon.setColorFilter(ColorUtils.getColorByAttributeId(this, R.attr.my_search_tag_color));
        } else {
            mBinding.searchIcon.setColorFilter(Color.BLACK);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the ad before the base class tears down the activity.
        NativeAdvancedAd.getInstance().clearOldAd();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no menu item is passed on to other handlers.
        return true;
    }
}
