/*
 * Robolectric tests for the seller-account step. An account without a seller id gets a prompt from
 * the add-post button; Skip leads through a confirmation dialog to SellYourItem. The Connect tests
 * drive CreateSellerId's WebView: they read the authorize URL it loaded, fetch that page over HTTP
 * to find the Authorize link, and pass the redirect to the WebView's client as if the WebView were
 * navigating. Results are checked in the backend's user record, the presenter's user data and the
 * message dialog. Shared helpers come from SellJobsTest.
 */
package com.android.wave_market.fragments;

import static com.android.wave_market.fragments.SellJobsTest.lastDialogText;
import static com.android.wave_market.fragments.SellJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.homefragments.sell_item.SellYourItem;
import com.android.wave_market.fragments.profilefragments.CreateSellerId;
import com.android.wave_market.fragments.profilefragments.Profile;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.utils.Constants;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The seller-account prompt on Home's add-post button, and CreateSellerId's Connect flow. */
@RunWith(RobolectricTestRunner.class)
public class SellerAccountTest {

    @Before
    public void setUp() {
        TestApp.backend();
    }

    @After
    public void tearDown() {
        TestApp.endTest();
    }

    @Test
    public void promptOffersAccountAndSkipOpensSellYourItem() throws Exception {
        // The new account has no seller id, so add-post shows the prompt instead of the form.
        LoginData login = TestApp.newAccount();
        TestApp.signIn(login);
        MainActivity main = (MainActivity) TestApp.launch();
        main.findViewById(R.id.ccAddPost).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.visibleTexts(prompt.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "To sell items you need a seller account. Add one now?", "Add Account", "Cancel", "Skip")));

        prompt.findViewById(R.id.abtSkip).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        // Skip replaces the prompt with a second dialog that asks for confirmation.
        assertFalse(prompt.isShowing());
        assertTrue(TestApp.visibleTexts(sure.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "Without a seller account you can only be paid in cash. Continue anyway?", "Yes", "No")));
        sure.findViewById(R.id.abtYes).performClick();
        TestApp.waitUntil(() -> shown(main, SellYourItem.class) != null);
        assertFalse(sure.isShowing());
        // Skipping stores an empty seller id on the backend.
        assertEquals("", user(login).get("stripe_connect_id").getAsString());
    }

    @Test
    public void connectsSellerAccountFromProfile() throws Exception {
        LoginData login = TestApp.newAccount();
        TestApp.signIn(login);
        MainActivity main = (MainActivity) TestApp.launch();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(3).view.performClick();
        TestApp.waitUntil(() -> shown(main, Profile.class) != null);
        // This Profile toolbar icon opens CreateSellerId.
        shown(main, Profile.class).getView().findViewById(R.id.bar_second_end_icon).performClick();
        TestApp.waitUntil(() -> shown(main, CreateSellerId.class) != null);
        View page = shown(main, CreateSellerId.class).getView();
        WebView web = page.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page starts by loading the Connect authorize URL.
        String authorize = shadowOf(web).getLastLoadedUrl();
        assertTrue(authorize.startsWith(Constants.STRIPE_URL + "express/oauth/authorize?"));
        // the Connect pages in between load in the WebView
        assertFalse(client.shouldOverrideUrlLoading(web, request(authorize)));

        String redirect = redirectLink(authorize);
        // The current dialog is kept so the wait below can spot a new one.
        Dialog shown = ShadowDialog.getLatestDialog();
        // The redirect is not overridden either, but the client hides the WebView and starts
        // exchanging the code.
        assertFalse(client.shouldOverrideUrlLoading(web, request(redirect)));
        assertEquals(View.GONE, web.getVisibility());
        // The exchange is asynchronous; a newly shown dialog marks its end.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());

        String saved = user(login).get("stripe_connect_id").getAsString();
        assertTrue(saved.startsWith("acct_"));
        // The new id is saved both on the backend and in the presenter's user data.
        assertEquals(saved, main.mainPresenter.getuserData().getStripe_connect_id());
        assertEquals(View.GONE, page.findViewById(R.id.ccProgressBar).getVisibility());
        assertEquals("Your seller account has been added.", lastDialogText());
        TestApp.waitUntil(() -> shown(main, Profile.class) != null);
    }

    @Test
    public void refusedCodeShowsMessageAndStopsSpinner() throws Exception {
        LoginData login = TestApp.newAccount();
        TestApp.signIn(login);
        MainActivity main = (MainActivity) TestApp.launch();
        main.findViewById(R.id.ccAddPost).performClick();
        // The prompt's abtYes button opens CreateSellerId instead of the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.abtYes).performClick();
        TestApp.waitUntil(() -> shown(main, CreateSellerId.class) != null);
        View page = shown(main, CreateSellerId.class).getView();
        WebView web = page.findViewById(R.id.webView);
        String redirect = redirectLink(shadowOf(web).getLastLoadedUrl());
        // the code is used up before the app exchanges it, so Stripe refuses it
        post(Constants.STRIPE_URL + "oauth/token", "grant_type=authorization_code&code="
                + Uri.parse(redirect).getQueryParameter("code"));

        Dialog shown = ShadowDialog.getLatestDialog();
        // Handing the redirect to the client makes the app exchange a code that is already used.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(redirect));
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, page.findViewById(R.id.ccProgressBar).getVisibility());
        assertEquals("An error occurred while processing your card. Please try again.", lastDialogText());
        assertEquals("", user(login).get("stripe_connect_id").getAsString());
        // The presenter's value may be null; String.valueOf turns null into "null", and replace
        // maps it to "", so both null and empty pass.
        assertEquals("", String.valueOf(main.mainPresenter.getuserData().getStripe_connect_id()).replace("null", ""));
    }

    // ------------------------------------------------------------------ helpers

    /** Loads the Connect page the WebView shows and returns the link its Authorize button follows. */
    private static String redirectLink(String pageUrl) throws Exception {
        // Square brackets in the URL are percent-encoded before the request is made.
        HttpURLConnection c = (HttpURLConnection) new URL(pageUrl.replace("[", "%5B").replace("]", "%5D")).openConnection();
        String html = read(c.getInputStream());
        // Captures the href of the element with id authorize; on failure the assertion message is
        // the whole page.
        Matcher m = Pattern.compile("id=\"authorize\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        // The href is HTML-escaped, so &amp; turns back into &.
        return m.group(1).replace("&amp;", "&");
    }

    /**
     * Sends a form-encoded POST and requires HTTP 200.
     */
    private static void post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The navigation the WebView asks its client about. */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Finds the backend's user record by the login's id, and fails the test if there is none.
     */
    private static JsonObject user(LoginData login) {
        for (JsonObject u : backend.BackendServer.users()) {
            if (u.get("id").getAsString().equals(login.getUser().getId())) return u;
        }
        throw new AssertionError("no user " + login.getUser().getId());
    }
}
