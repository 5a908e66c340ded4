/*
 * Shows one HTML page, named by pageName, in a WebView. setPageName sets the name before the view
 * exists, onSaveInstanceState and onCreateView carry it across recreation, and onStart calls
 * loadPage once the fragment is added.
 */
package app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.billing2.ViewIds;
import app.billing2.LayoutIds;
import app.billing2.LogHelper;

/**
 * Fragment für Anzeige des Inhalts und Zwischenseiten.
 */
public class PageFragment extends Fragment {
    private String pageName;
    private WebView webView;

    /**
     * Stores pageName under "page". onCreateView reads the same key back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("page", pageName);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadPage();
    }

    public void setPageName(String str) {
        pageName = str;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                   Bundle bundle) {
        ViewGroup pageView = (ViewGroup) layoutInflater
                .inflate(LayoutIds.webPage, viewGroup, false);
        webView = (WebView) pageView
                .findViewById(ViewIds.pageWebView);
        // Restored after inflating; loadPage in onStart then sees the restored name.
        if (bundle != null) {
            pageName = bundle.getString("page");
        }
        return pageView;
    }

    /**
     * Does nothing unless isAdded() holds and a page name is set.
     */
    public void loadPage() {
        if (isAdded()) {
            if (pageName != null) {
                webView.setBackgroundColor(Color.BLACK);
                // The HTML text comes from LogHelper.getText for this page name.
                String text = LogHelper.getText(getActivity(), pageName);
                webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", "");

            }
        }
    }

}
