/*
 * Shows a WebView in which the user signs in, then reads their channel's playlists page and lists
 * those playlists for import. Each finished page passes through onPageFinished, which may load a
 * next address through newUrl and then calls evaluateJs. evaluateJs injects a script that sends
 * the whole page HTML to InJavaScriptLocalObj.sourceCode. The shared mJsOrder field tells
 * sourceCode whether to look for a sign-in link (mNewUrl, loaded next) or to keep the page
 * (mPageResponse, passed to the view model's fetchPlaylist). When the view model emits playlists,
 * the web page is swapped for the selection panel, and a completed import finishes the activity.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.ViewModelProviders;

import com.prinodor.freemusic.mp3downloader.adapters.EditPlaylistAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentImportYoutubeBinding;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.viewmodel.ImportYtViewModel;

public class ImportYtFragment extends BaseFragment {

    private FragmentImportYoutubeBinding mBinding;
    private WebView mWebView;
    private ImportYtViewModel mViewModel;
    private EditPlaylistAdapter mAdapter;

    private String mMobileUA;
    private String mDesktopUA;

    /**
     * Playlists page HTML, written by the bridge in the JS_FETCH_DATA case and read by the
     * evaluateJavascript callback that hands it to fetchPlaylist.
     */
    private String mPageResponse;
    /**
     * Next address to open, written by the bridge in the JS_NEW_URL case: either the sign-in link
     * found in the page or the playlist overview page.
     */
    private String mNewUrl;


    /**
     * Set by evaluateJs just before each script runs, so sourceCode knows which of the two fields
     * above the incoming HTML should fill.
     */
    private int mJsOrder;
    private static final int JS_FETCH_DATA = 2;
    private static final int JS_NEW_URL = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentImportYoutubeBinding.inflate(inflater);

        mViewModel = ViewModelProviders.of(this).get(ImportYtViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);

        mWebView = mBinding.webView;
        initWebView(mWebView);

        mAdapter = new EditPlaylistAdapter(activity, false, null);
        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        mBinding.selectAll.setOnClickListener(v -> mAdapter.selectAll());
        mBinding.cancel.setOnClickListener(v -> mAdapter.cancelAll());
        // Only checked playlists are imported; the completion LiveData observed in observeData
        // then closes the activity.
        mBinding.confirm.setOnClickListener(v -> mViewModel.importPlaylist(mAdapter.getCheckedOnlinePlaylist()));
        mBinding.changeAccount.setOnClickListener(v -> changeAccount());

        observeData();

        return mBinding.getRoot();
    }

    /**
     * Loads the mobile logout page and returns the screen to its loading state with the list
     * emptied; the pages that load afterwards go through the same onPageFinished handling as the
     * first visit.
     */
    private void changeAccount() {
        newUrl("https://m.youtube.com/logout?disable_polymer=true");
        mBinding.aviLoading.setVisibility(View.VISIBLE);
        mBinding.controlPanel.setVisibility(View.INVISIBLE);
        mAdapter.clear();
    }

    private void observeData() {
        // Each emission replaces the adapter data and switches from the spinner and web page to
        // the selection panel.
        mViewModel.getPlaylist().observe(this, onlinePlaylistEntities -> {
            mAdapter.setOnlinePlaylistEntities(onlinePlaylistEntities);
            mAdapter.notifyDataSetChanged();

            mBinding.aviLoading.setVisibility(View.INVISIBLE);
            mBinding.webView.setVisibility(View.INVISIBLE);
            mBinding.controlPanel.setVisibility(View.VISIBLE);
        });
        mViewModel.getImportCompleted().observe(this, aBoolean -> {
            if (aBoolean) activity.finish();
        });
    }


    private void initWebView(WebView webView) {
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        WebSettings s = webView.getSettings();
        s.setDefaultTextEncodingName("utf-8");
        s.setJavaScriptEnabled(true);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        // The WebView's own agent string is saved before any change so newUrl can restore it for
        // every page isUseDesktopUA rejects.
        mMobileUA = s.getUserAgentString();
        mDesktopUA = "PC";

        mWebView.loadUrl("https://m.youtube.com");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                System.out.println("---- onPageStarted: " + url);
                // The "noapp" landing page is hidden behind the spinner; onPageFinished then loads
                // the plain mobile home page in its place.
                if (url.equals("https://m.youtube.com/?noapp=1")) {
                    mBinding.webView.setVisibility(View.INVISIBLE);
                    mBinding.aviLoading.setVisibility(View.VISIBLE);
                }

                // Studio pages are only a step toward the channel ID, so they stay hidden.
                if (url.startsWith("https://studio.youtube.com/")) {
                    mBinding.aviLoading.setVisibility(View.VISIBLE);
                    mBinding.webView.setVisibility(View.INVISIBLE);
                    mBinding.controlPanel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every navigation inside this WebView, so each page reaches
                // these callbacks.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("---- onPageFinished: " + url);

                // Sign-in pages are the only ones this client makes visible; the panel is hidden
                // and any listed playlists cleared.
                if (url.startsWith("https://accounts.google.com/")) {
                    mBinding.aviLoading.setVisibility(View.INVISIBLE);
                    mBinding.webView.setVisibility(View.VISIBLE);
                    mBinding.controlPanel.setVisibility(View.INVISIBLE);

                    mAdapter.clear();
                }

                if (url.equals("https://m.youtube.com/?noapp=1")) {
                    newUrl("https://m.youtube.com");
                }

                if (url.startsWith("https://studio.youtube.com/")) {
                    String channelId = url.substring(url.indexOf("channel/") + 8, url.lastIndexOf("/"));
                    newUrl("https://www.youtube.com/channel/" + channelId + "/playlists");
                }

                // Called for every finished page; evaluateJs ignores addresses it does not handle.
                evaluateJs(view, url);
            }
        });
    }


    private void newUrl(String url) {
        // The evaluateJs callback passes mNewUrl, which is null until the bridge has set it.
        if (url == null) return;
        // The agent string is chosen before loadUrl so the request for that page carries it.
        if (isUseDesktopUA(url)) {
            mWebView.getSettings().setUserAgentString(mDesktopUA);
        } else {
            mWebView.getSettings().setUserAgentString(mMobileUA);
        }
        mWebView.loadUrl(url);
        System.out.println("---- newUrl: " + url);
    }

    /**
     * True for the playlist overview page and for channel pages ending in "playlists", the two
     * addresses used to reach a playlist listing.
     */
    private boolean isUseDesktopUA(String url) {
        return url.equals("https://www.youtube.com/view_all_playlists?nv=1")
                || (url.startsWith("https://www.youtube.com/channel") && url.endsWith("playlists"));
    }

    /**
     * Both branches run the same script, which wraps the html element's inner HTML in "<head>"
     * tags and passes it to local_obj.sourceCode. The completion callback ignores its value and
     * instead uses the field sourceCode filled: the first branch loads mNewUrl, the second sends
     * mPageResponse to the view model.
     */
    private void evaluateJs(WebView webView, String url) {
        if (url.equals("https://m.youtube.com/")
                || url.startsWith("https://myaccount.google.com")) {
            mJsOrder = JS_NEW_URL;
            webView.evaluateJavascript("javascript:window.local_obj.sourceCode('<head>'" +
                            "+document.getElementsByTagName('html')[0].innerHTML+'</head>');",
                    value -> newUrl(mNewUrl));
        } else if (url.startsWith("https://www.youtube.com/channel") && url.endsWith("playlists")) {
            mJsOrder = JS_FETCH_DATA;
            webView.evaluateJavascript("javascript:window.local_obj.sourceCode('<head>'" +
                            "+document.getElementsByTagName('html')[0].innerHTML+'</head>');",
                    value -> mViewModel.fetchPlaylist(mPageResponse));
        }
    }

    class InJavaScriptLocalObj {
        @JavascriptInterface
        public void sourceCode(String source) {
            switch (mJsOrder) {
                case JS_NEW_URL:
                    if (source.contains("https://accounts.google.com/ServiceLogin?")) {
                        int startIndex = source.indexOf("https://accounts.google.com/ServiceLogin?");
                        String temp = source.substring(startIndex);
                        int endIndex = temp.indexOf("\"");
                        mNewUrl = temp.substring(0, endIndex);
                        mNewUrl = mNewUrl.replaceAll("\\\\u0026", "&");
                    } else {
                        mNewUrl = "https://www.youtube.com/view_all_playlists?nv=1";
                    }
                    break;

                case JS_FETCH_DATA:
                    mPageResponse = source;
                    break;
            }
        }
    }

    /**
     * Scripts are turned off and a blank page is loaded before destroy(). Nulling the field makes
     * a later call skip this block.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.stopLoading();
            mWebView.loadUrl("about:blank");
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
