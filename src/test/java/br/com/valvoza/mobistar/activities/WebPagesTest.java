/*
 * Checks that the legal-text links on the login screen open WebViewActivity on the right page of
 * the app host. tapLink finds the clickable span whose text matches a string resource, clicks it
 * and returns the next started intent. The tests then read that intent's "docUrl" and "docTitle"
 * extras, or open the page screen itself. One test runs with Brazilian Portuguese qualifiers to
 * check the "/pt" suffix. Another removes the active network to check that no URL is loaded and
 * that a no-internet dialog appears instead.
 */
package br.com.valvoza.mobistar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.signin.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void setUp() {
        Host.server();
    }

    /** Taps the login screen's legal-text link with the given text and returns the page screen it opens. */
    private static Intent tapLink(LoginActivity login, int link) {
        TextView legal = login.findViewById(R.id.legalInfoTextView);
        Spanned text = (Spanned) legal.getText();
        // Every span is scanned, but only the one whose covered text equals the resource string is
        // clicked. If none matches, nothing is clicked and the result rests on Host.nextStarted
        // alone.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(login.getString(link))) {
                span.onClick(legal);
            }
        }
        return Host.nextStarted();
    }

    private static LoginActivity login() throws Exception {
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    @Test
    public void legalLinksOpenTheirPages() throws Exception {
        LoginActivity login = login();
        String host = login.getString(R.string.app_host);
        // In the default locale the URL is the app host, then "/page/", then the document name
        // with no language suffix. Compare the "/pt" case in the Portuguese test.
        assertEquals(host + "/page/privacy", tapLink(login, R.string.tr_privacy_policy).getStringExtra("docUrl"));
        assertEquals(host + "/page/rules", tapLink(login, R.string.tr_rules).getStringExtra("docUrl"));
        Intent terms = tapLink(login, R.string.tr_terms_of_use);
        assertEquals(login.getString(R.string.tr_terms_of_use), terms.getStringExtra("docTitle"));
        WebViewActivity page = Host.open(terms);
        assertEquals(host + "/page/terms", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(login.getString(R.string.tr_terms_of_use), ((TextView) page.findViewById(R.id.webview_nav_header)).getText().toString());
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void portugueseDevicesGetPortuguesePages() throws Exception {
        LoginActivity login = login();
        assertEquals(login.getString(R.string.app_host) + "/page/rules/pt", tapLink(login, R.string.tr_rules).getStringExtra("docUrl"));
    }

    @Test
    public void offlinePageShowsNoInternetDialog() throws Exception {
        LoginActivity login = login();
        Intent terms = tapLink(login, R.string.tr_terms_of_use);
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed after the link is tapped but before the page screen opens, so the
        // check runs when WebViewActivity starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebViewActivity page = Host.open(terms);
        // A null last URL means the web view was never asked to load the terms page.
        assertNull(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(login.getString(R.string.no_internet_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
