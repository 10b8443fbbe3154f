/*
 * Shows the page named by the docUrl extra in a WebView with JavaScript on, under a header set
 * from docTitle, with back and reload buttons. Page progress drives a bar that hides when loading
 * completes, and without a network connection the base class's no-internet dialog is shown
 * instead.
 */
package br.com.valvoza.mobistar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.valvoza.mobistar.AppUtils;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

public class WebViewActivity extends ErrorDialogActivity {

    /**
     * Filled in by ButterKnife.bind, so it can be used only after bind runs in onCreate.
     */
    @BindView(R.id.progressbar)
    ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        ButterKnife.bind(this);

        final WebView myWebView = findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        myWebView.setWebViewClient(new WebViewClient());

        Intent intent = getIntent();
        // Either extra is null if the caller left it out.
        String doc_title = intent.getStringExtra("docTitle");
        String doc_url = intent.getStringExtra("docUrl");

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                setTitle("Loading...");
                // Window progress runs from 0 to 10000, so the page's 0 to 100 value is multiplied
                // by 100.
                setProgress(progress * 100);

                progressbar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
            }
        });

        ((TextView) findViewById(R.id.webview_nav_header)).setText(doc_title);
        ((TextView) findViewById(R.id.webview_nav_header)).setTypeface(boldFont);
        findViewById(R.id.webview_bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.webview_bt_reload).setOnClickListener(view -> myWebView.reload());

        if (AppUtils.isNetworkAvailable(this)) {
            myWebView.loadUrl(doc_url);
        } else {
            showNoInternetDialog(this);
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }
}
