/*
 * Fragment that shows a WebView with JavaScript and DOM storage on, loading the URL from getUrl(),
 * which subclasses may override.
 */
package com.uber.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page of the menu, loading the argument "url".
 */
public class WebFunctionFragment extends Fragment {
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of passing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getUrl());
        return webView;
    }

    protected String getUrl() {
        return getArguments().getString("url");
    }

    public void loadUrl(String url) {
        // The URL is stored in the arguments first, so a view created later loads it; arguments
        // must have been set before this call.
        getArguments().putString("url", url);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
