/*
 * Tests page 3 of the main tabs, which becomes a web shop, a page loaded by plain GET or a booking
 * page depending on company fields set before the run starts, and it also tests the product
 * scanner. Robolectric's WebView loads nothing, so assertions read what the page asked it to load
 * (getLastLoadedUrl) or to post (recorded by the PostRecordingWebView shadow that @Config
 * registers). Page events are simulated by calling the fragment's WebViewClient directly. login
 * edits the data and starts AppRun, and openPage3 then selects tab 3. The @After hook stops the
 * run.
 */
package ch.clientcard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.clientcard.android.fragment.BookingFragment;
import ch.clientcard.android.fragment.CompanyFragment;
import ch.clientcard.android.fragment.MecShopFragment;
import ch.clientcard.android.fragment.WebViewFragment;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.utils.Constants;
import ch.clientcard.android.utils.Settings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import stub.ShopServer;

/**
 * Page 3 as a shop or a booking page, and the product scanner. Robolectric's WebView loads
 * nothing: what it is asked to load or post is the result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopTest.PostRecordingWebView.class)
public class ShopTest {

    /** Robolectric's WebView, which also records what it is asked to post. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Filled in by postUrl; a test sets postedUrl back to null to find out whether a later
         * action posts again.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // The body is stored as UTF-8 text so that a test can compare it with a form string.
            postedData = new String(postData, StandardCharsets.UTF_8);
        }
    }

    /**
     * The same loopback host serves the cart from ShopServer in the scanner test.
     */
    private static final String SHOP = "https://127.0.0.1/shop";

    private AppRun app;

    @After
    public void stop() {
        app.stop();
    }

    private Fragment openPage3(String webShop, boolean booking) throws Exception {
        // Selecting tab 3 is what makes page 3 load, so the fragment returned has already loaded
        // or posted once.
        login(webShop, booking);
        app.tap(((TabLayout) app.find(R.id.tab_layout)).getTabAt(3).view);
        return app.page(3);
    }

    private void login(String webShop, boolean booking) throws Exception {
        // For a booking page mecMobileUrl is left empty, so only bookingLink can apply. For a
        // shop, webShop chooses between posting and a plain load.
        app = new AppRun(0, AppRun.data(company -> {
            company.getAsJsonObject("company").addProperty("mecMobileUrl", booking ? "" : SHOP);
            company.getAsJsonObject("company").addProperty("webShop", webShop);
            company.getAsJsonObject("company").addProperty("booking", booking);
            company.getAsJsonObject("company").addProperty("bookingLink", "https://127.0.0.1/booking");
        }));
        app.loginAfterIntro("anna@example.com", "secret");
    }

    private WebView webView(Fragment page) {
        return page.getView().findViewById(R.id.webView);
    }

    private PostRecordingWebView shadow(Fragment page) {
        // The cast holds only because @Config makes PostRecordingWebView the shadow of every
        // WebView.
        return (PostRecordingWebView) shadowOf(webView(page));
    }

    private WebViewClient client(Fragment page) {
        return shadowOf(webView(page)).getWebViewClient();
    }

    @Test
    public void webShopPostsUserDataAndPageStateFollowsTheLoad() throws Exception {
        // webShop "1" makes the page post the user's data to the shop instead of loading it.
        Fragment shop = openPage3("1", false);
        assertTrue(shop instanceof MecShopFragment);
        assertEquals(SHOP, shadow(shop).postedUrl);
        // The form holds the URL-encoded email ("@" as %40), the stored user token and the locale.
        assertEquals("email=anna%40example.com&token=" + Settings.getInstance().getUserToken() + "&locale=en", shadow(shop).postedData);
        View progress = shop.getView().findViewById(R.id.vProgressBar);
        View scan = shop.getView().findViewById(R.id.scanButton);
        FloatingActionButton back = shop.getView().findViewById(R.id.backButton);
        View info = shop.getView().findViewById(R.id.vTvInfoMessage);
        // While the page loads, the progress bar is shown and the scan button is hidden until the
        // load ends.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, scan.getVisibility());

        // Adding the URL to the shadow's history gives the page a history to check, and
        // onPageFinished then ends the load as a browser would.
        shadow(shop).pushEntryToHistory(SHOP);
        client(shop).onPageFinished(webView(shop), SHOP);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, scan.getVisibility());
        // With one history entry the back button hides; after a second entry it shows, and a click
        // goes back exactly once.
        assertTrue(back.isOrWillBeHidden());
        shadow(shop).pushEntryToHistory(SHOP + "/product");
        client(shop).onPageFinished(webView(shop), SHOP + "/product");
        assertTrue(back.isOrWillBeShown());
        back.performClick();
        assertEquals(1, shadow(shop).getGoBackInvocations());

        // A connection error followed by the end of the load leaves the info message visible.
        client(shop).onReceivedError(webView(shop), WebViewClient.ERROR_CONNECT, "refused", SHOP);
        client(shop).onPageFinished(webView(shop), SHOP);
        assertEquals(View.VISIBLE, info.getVisibility());

        // The record is cleared, so the post that follows must come from tapping tab 3 again.
        shadow(shop).postedUrl = null;
        app.tap(((TabLayout) app.find(R.id.tab_layout)).getTabAt(3).view);
        assertEquals(SHOP, shadow(shop).postedUrl);
    }

    @Test
    public void notWebShopOrNoStoredUserLoadsThePageAgainOnPull() throws Exception {
        // webShop "0" loads the shop URL with a plain GET and posts nothing.
        Fragment shop = openPage3("0", false);
        assertEquals(SHOP, shadowOf(webView(shop)).getLastLoadedUrl());
        assertEquals(null, shadow(shop).postedUrl);

        // Runs a pull-to-refresh with no user stored; the page must load the URL again, not post.
        openPage3WithoutUser(shop);
        assertEquals(SHOP, shadowOf(webView(shop)).getLastLoadedUrl());
    }

    @Test
    public void shopLinkThatComesWithAnUpdateTurnsPage3IntoTheShop() throws Exception {
        // AppRun without a data file has no shop URL, so page 3 starts as the company page; an
        // update that brings one turns page 3 into the shop.
        app = new AppRun(0);
        app.loginAfterIntro("anna@example.com", "secret");
        assertTrue(app.page(3) instanceof CompanyFragment);
        app.serverCompany().getAsJsonObject("company").addProperty("mecMobileUrl", SHOP);
        app.update();
        assertTrue(app.page(3) instanceof MecShopFragment);
        assertEquals(SHOP, shadowOf(webView(app.page(3))).getLastLoadedUrl());
    }

    private void openPage3WithoutUser(Fragment shop) throws Exception {
        // Removes the stored users, so the refresh finds no user to post for.
        DaoServiceFactory.getInstance().getService(UserDBService.class).deleteAll(-1);
        // Loading about:blank changes the last loaded URL, so the assertion that follows can only
        // pass if the refresh loaded the shop again.
        webView(shop).loadUrl("about:blank");
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection lets the test call onRefresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(shop.getView().findViewById(R.id.refresh))).onRefresh();
    }

    @Test
    public void scannerAddsCodeToTheShopCartThenTheCartPageIsPosted() throws Exception {
        // ShopServer answers on port 443 of this machine, and the finally block stops it even when
        // an assertion fails.
        ShopServer shopHost = new ShopServer(443);
        try {
            Fragment shop = openPage3("1", false);
            // The cart cookie is set for the shop URL; the scanner must send it so the product
            // goes into the same cart.
            CookieManager.getInstance().setCookie(SHOP, "cart=42");
            client(shop).onPageFinished(webView(shop), SHOP);
            app.tap(shop.getView().findViewById(R.id.scanButton));
            Intent scanner = shadowOf(app.activity()).getNextStartedActivity();
            // The scanner's intent carries the shop's host under "HOST_TAG".
            assertEquals("127.0.0.1", scanner.getStringExtra("HOST_TAG"));

            // ScannerActivity, started with that intent, starts a camera activity at once; its
            // result is answered with a barcode, as if scanned.
            ActivityController<ScannerActivity> scanning = Robolectric.buildActivity(ScannerActivity.class, scanner).setup();
            Intent camera = shadowOf(scanning.get()).getNextStartedActivity();
            shadowOf(scanning.get()).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "7612345678900"));
            // The scanner adds the code in the background and finishes afterwards, so the test
            // waits before reading its result code.
            app.waitFor(() -> scanning.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(scanning.get()).getResultCode());
            // The cart is read back from ShopServer with the same cookie; its body must be the
            // scanned code.
            URLConnection cart = new URL("https://127.0.0.1/index.php?controller=cart&action=show").openConnection();
            cart.setRequestProperty("Cookie", "cart=42");
            try (InputStream in = cart.getInputStream()) {
                assertEquals("7612345678900", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }

            // Handing the scanner's result to the main activity makes page 3 post the cart page.
            shadowOf(app.activity()).receiveResult(scanner, Activity.RESULT_OK, null);
            assertEquals("https://127.0.0.1/index.php?controller=cart&action=show", shadow(app.page(3)).postedUrl);
        } finally {
            shopHost.stop();
        }
    }

    @Test
    public void bookingPageLoadsLinkAndHowItWorksShowsOnOpeningAndLeadsToItsPage() throws Exception {
        login("0", true);
        // Page 3 has no child fragments before its tab is opened, so the how-it-works dialog
        // appears only when the page is opened.
        assertTrue(app.page(3).getChildFragmentManager().getFragments().isEmpty());
        app.tap(((TabLayout) app.find(R.id.tab_layout)).getTabAt(3).view);
        Fragment booking = app.page(3);
        assertTrue(booking instanceof BookingFragment && !(booking instanceof MecShopFragment));
        assertEquals("https://127.0.0.1/booking", shadowOf(webView(booking)).getLastLoadedUrl());
        // The dialog belongs to a DialogFragment among page 3's children. Its positive button
        // opens the how-it-works web page with the company id and locale, under the toolbar title
        // checked below.
        AlertDialog howItWorks = (AlertDialog) ((androidx.fragment.app.DialogFragment) booking.getChildFragmentManager().getFragments().get(0)).getDialog();
        app.tap(howItWorks.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(app.screen() instanceof WebViewFragment);
        assertEquals(Constants.getBaseUrl() + "/HowItWorks?companyId=1&locale=en", shadowOf((WebView) app.find(R.id.webView)).getLastLoadedUrl());
        assertEquals("How it works", ((androidx.appcompat.widget.Toolbar) app.find(R.id.toolbar)).getTitle().toString());
    }
}
