/*
 * Shows a web page in a WebView with JavaScript enabled, taking the URL from the "url_key"
 * fragment argument that newInstance sets. A progress bar is shown while each page loads, and the
 * title comes from the page title, or from the URL when the title is empty. The options menu opens
 * the current URL in an outside app or shares it, and a back press first steps back through the
 * WebView history. The root view is cached across onCreateView calls, and page state is saved to
 * and restored from the instance bundle.
 */
package com.evneza.app.agakat2.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import bolts.Task;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.utils.UserNotifier;

public class WebViewFragment extends AgakatBaseFragment {

    WebView webView;

    ProgressBar progressBar;

    RuntimeConfigManager runtimeConfigManager;

    private String url;

    private View rootView;

    /**
     * Stores the URL under "url_key", which onCreate reads back, and sets the base-class toolbar,
     * drawer and button flags before returning.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url_key", url);
        fragment.setArguments(arguments);
        fragment.lockToolbar();
        fragment.lockNavigationDrawer();
        fragment.setFabHidden(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the injected fields, such as runtimeConfigManager, before anything else in this
        // method runs.
        AgakatApp.getComponent().inject(this);
        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        // The arguments must have been set as newInstance does; otherwise getArguments is null and
        // this line throws.
        url = arguments.getString("url_key");

        // A view exists here only if this same instance already ran onCreateView, so its WebView
        // can take the saved state directly.
        if (rootView != null && savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if (!AgakatUtils.removeFromParent(this.rootView)) {
            if (this.rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
                this.rootView = rootView;
                ButterKnife.bind(this, this.rootView);

                // The URL is loaded on a fresh start, or when the saved page state cannot be
                // restored.
                if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
                    webView.loadUrl(url);
                }

                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Updated at both start and finish because the page title may not be known
                        // yet when loading starts, in which case updateTitle falls back to the
                        // URL.
                        updateTitle();

                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        updateTitle();

                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                rootView = this.rootView;
            }
        } else
            rootView = this.rootView;

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.menu_web_view, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The event counts as handled by default, including when the WebView is not ready and only
        // a notice is shown.
        boolean result = true;
        if (webView == null)
            UserNotifier.getInstance().notifyUserInfo(R.string.data_not_ready);
        else {
            String url = webView.getUrl();
            if (R.id.menu_item_action_open_web == item.getItemId()) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            } else if (R.id.menu_item_action_share == item.getItemId()) {
                AgakatUtils.shareText(getContext(), url);
                return result;
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Sets the fragment title and, only while resumed, also writes it to the activity's tab-title
     * label if that label exists.
     */
    public final void updateTitle() {
        if (webView != null) {
            String title = webView.getTitle();
            if (title == null || title.length() == 0)
                title = webView.getUrl();
            setTitle(title);

            if (isResumed()) {
                TextView titleLabel = (TextView) getActivity().findViewById(R.id.activity_main_tab_title);
                if (titleLabel != null)
                    titleLabel.setText(title);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is null until the view has been created, so nothing is saved before then.
        if (webView != null)
            webView.saveState(outState);
    }

    @Override
    public final Task<Boolean> runTask(boolean backPressed, boolean closeDrawer) {
        Task result;
        // A back press goes through the WebView history only when the drawer is not being closed
        // and there is a page to go back to; the task then completes with false, and in all other
        // cases the base class decides.
        if (backPressed && !closeDrawer && webView != null && webView.canGoBack()) {
            webView.goBack();
            result = Task.forResult(false);
        } else {
            result = super.runTask(backPressed, closeDrawer);
        }
        return result;
    }
}
