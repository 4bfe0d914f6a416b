/*
 * Drives the app in Robolectric as a logged-in user who opens a reward from the rewards list, then
 * checks the detail screen and where each of its actions leads. Each test creates a new AppRun
 * from a data file or an edited copy of it, and opens one list row through openReward. The @After
 * hook then stops that run, so every test must set app before stop runs. Claims go through the
 * confirmation dialog in claim(). Results that arrive later, such as the promo code screen, the
 * refusal dialog or the user's new points balance, are polled with app.waitFor rather than
 * asserted at once.
 */
package ch.clientcard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.fragment.BrowsersFragment;
import ch.clientcard.android.fragment.LocationListFragment;
import ch.clientcard.android.fragment.ReadFragment;
import ch.clientcard.android.fragment.RewardDetailFragment;
import ch.clientcard.android.fragment.RewardPromocodeFragment;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.utils.Settings;

import com.google.gson.JsonArray;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A reward's detail, claiming it with a promo code or a QR code, its notes and its locations, as a
 * logged-in user opens them from the rewards page.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    /**
     * The run of the current test: created in openReward, or directly in a test, and stopped after
     * each test.
     */
    private AppRun app;

    /** Logged in (intro done) on a server of that data, showing the reward at that row. */
    private void openReward(String dataFile, int row) throws Exception {
        // Builds the run from the data file, logs in, then taps a child of the list on page 2.
        // getChildAt counts only the rows that are laid out, so row must be one of those. The
        // final assertion makes a test stop at once if the tap did not open the detail screen.
        app = new AppRun(0, dataFile);
        app.loginAfterIntro("anna@example.com", "secret");
        ListView rewards = app.page(2).getView().findViewById(R.id.listRewards);
        app.tap(rewards.getChildAt(row));
        assertTrue(app.screen() instanceof RewardDetailFragment);
    }

    @After
    public void stop() {
        app.stop();
    }

    private String text(int id) {
        // Reads the text of a view on the current screen; the cast fails if the id is not a
        // TextView.
        return ((TextView) app.find(id)).getText().toString();
    }

    private void claim() {
        // Taps the get-reward button, then the positive button of the newest dialog. This only
        // works when the tap opens an AlertDialog, that is when the reward can be claimed. With
        // too few points a message dialog appears instead, as the test for row 2 shows.
        app.tap(app.find(R.id.getRewardBtn));
        app.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void promoCodeClaimShowsCodeCopiesItAndUpdatesPoints() throws Exception {
        openReward("stubs/data.json", 1);
        assertEquals("Classic lash set", text(R.id.rewardTitle));
        assertEquals("80 GBP", text(R.id.rewardPrice));
        // Masking the paint flags checks that the price is drawn with a line through it.
        assertTrue((((TextView) app.find(R.id.rewardPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("100", text(R.id.pointsCount));
        assertEquals("30/06/2027", text(R.id.validUntil));
        assertEquals("All locations", text(R.id.rewardLocationText));
        assertEquals(View.GONE, app.find(R.id.infoBtn).getVisibility());
        // A reward that can be claimed gets the points color on its button; the reward at row 2
        // expects gray instead.
        assertEquals(app.activity().getColor(R.color.pointsColor), ((TextView) app.find(R.id.getRewardBtn)).getCurrentTextColor());

        claim();
        // The promo code screen is shown only after the claim completes, so the test waits until
        // it is on screen and has a view before reading from it.
        app.waitFor(() -> app.screen() instanceof RewardPromocodeFragment && app.screen().getView() != null);
        assertEquals("LL-CLASSIC-1", text(R.id.promocodeText));
        // A claimed promo code hides the QR layout; the test without promo codes checks the
        // opposite.
        assertEquals(View.GONE, app.find(R.id.qrCodeLayout).getVisibility());
        // A long click on the code copies it to the clipboard and shows a toast, and both are
        // checked.
        app.find(R.id.promocodeText).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.activity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("LL-CLASSIC-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Promo code copied", ShadowToast.getTextOfLatestToast());

        // The balance is stored in the background, so the first stored user of the current version
        // is read again on each poll until its points reach 20.
        app.waitFor(() -> {
            User user = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(Settings.getInstance().getCurrentVersion()).get(0);
            return user.getPoints() == 20;
        });
    }

    @Test
    public void rewardAtAllLocationsListsEachOfThem() throws Exception {
        openReward("stubs/data.json", 1);
        // For a reward valid at all locations, the location line opens a list of every location;
        // this data has two.
        app.tap(app.find(R.id.locationView));
        assertTrue(app.screen() instanceof LocationListFragment);
        assertEquals(2, ((ListView) app.find(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void tooFewPointsShowsMessageAndUnparsableDateIsHidden() throws Exception {
        openReward("stubs/data.json", 2);
        // The reward at row 2 has a date that cannot be parsed, and its field becomes INVISIBLE,
        // not GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, app.find(R.id.validUntil).getVisibility());
        assertEquals(app.activity().getColor(R.color.button_gray), ((TextView) app.find(R.id.getRewardBtn)).getCurrentTextColor());
        app.tap(app.find(R.id.getRewardBtn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's visible texts are searched, so the check does not depend on which view
        // holds the message.
        assertTrue(AppRun.visibleTexts(dialog.getWindow().getDecorView()).contains("You do not have enough points for this reward."));
        // A refused claim leaves the user on the detail screen.
        assertTrue(app.screen() instanceof RewardDetailFragment);
    }

    @Test
    public void emptyPoolShowsPromoCodesAreOver() throws Exception {
        // AppRun.data edits a copy of the company JSON: pool "1" becomes an empty array, leaving
        // the reward at row 0 without codes. That reward also shows no points block.
        openReward(AppRun.data(company -> company.getAsJsonObject("promoCodePools").add("1", new JsonArray())), 0);
        assertEquals(View.GONE, app.find(R.id.pointsWrapper).getVisibility());
        claim();
        // The first confirmation is also an AlertDialog, so the text is checked as well to tell
        // the later message apart from it.
        app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The promo codes are over"));
        assertTrue(app.screen() instanceof RewardDetailFragment);
    }

    @Test
    public void withoutPromoCodesClaimShowsQrCodeOfUserAndReward() throws Exception {
        // With the company's promoCodes set to "0", a tap goes straight to the code screen without
        // any confirmation, which is why claim() is not used here.
        openReward(AppRun.data(company -> company.getAsJsonObject("company").addProperty("promoCodes", "0")), 1);
        app.tap(app.find(R.id.getRewardBtn));
        assertTrue(app.screen() instanceof RewardPromocodeFragment);
        // Lets the screen finish its pending work before the QR image is read.
        app.idle();
        assertEquals(View.GONE, app.find(R.id.promocodeLayout).getVisibility());
        // The QR drawable's bitmap is copied out as ARGB pixels, turned black and white by ZXing's
        // HybridBinarizer and decoded. The expected text is the one this test's data gives for the
        // user and the reward.
        Bitmap qr = ((BitmapDrawable) ((ImageView) app.find(R.id.qrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("1#2", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void infoShowsNotesWithLinksAndLocationLineListsLocations() throws Exception {
        openReward("stubs/data.json", 0);
        // The reward at row 0 is valid at a single location, so that location's name replaces "All
        // locations".
        assertEquals("Soho", text(R.id.rewardLocationText));
        app.tap(app.find(R.id.infoBtn));
        assertTrue(app.screen() instanceof ReadFragment);
        Spanned notes = (Spanned) ((TextView) app.find(R.id.textContent)).getText();
        assertTrue(notes.toString().startsWith("Valid once per client.\nSee terms."));
        // Calls onClick on the first clickable span in the notes as if it were tapped, which opens
        // the link on the in-app browser screen.
        notes.getSpans(0, notes.length(), ClickableSpan.class)[0].onClick(app.find(R.id.textContent));
        app.idle();
        assertTrue(app.screen() instanceof BrowsersFragment);
        assertEquals("https://londonlashes.example/terms", shadowOf(((android.webkit.WebView) app.find(R.id.webView))).getLastLoadedUrl());
        // Back from the browser returns to the notes, and the done button returns to the detail
        // screen.
        app.activity().onBackPressed();
        app.idle();
        app.tap(app.find(R.id.doneBtn));
        assertTrue(app.screen() instanceof RewardDetailFragment);

        app.tap(app.find(R.id.locationView));
        assertTrue(app.screen() instanceof LocationListFragment);
        ListView list = (ListView) app.find(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Each list item joins a location's name and address with a newline.
        assertEquals("Soho\n12 Greek Street, London", list.getAdapter().getItem(0));
    }

    @Test
    public void notesThatGrowOnUpdateShowWholeAndStayWhenTheScreenIsMadeAgain() throws Exception {
        openReward("stubs/data.json", 0);
        app.tap(app.find(R.id.infoBtn));
        // Notes far longer than one screen: a first line, then 60 more lines.
        String longNotes = "Valid once per client." + "\nBring this screen.".repeat(60);
        // Changes the reward in the server's company data, then update fetches it; the notes
        // screen that is already open must show the new text.
        app.serverCompany().getAsJsonArray("rewards").get(0).getAsJsonObject().addProperty("notes", longNotes);
        app.update();
        app.waitFor(() -> text(R.id.textContent).length() > 100);
        app.tap(app.find(R.id.titleText));
        TextView notes = (TextView) app.find(R.id.textContent);
        // The text view must be at least as tall as its laid-out text, so no part of the grown
        // notes is cut off.
        assertTrue(notes.getHeight() >= notes.getLayout().getHeight());

        // recreate destroys and rebuilds the activity. The notes screen and its updated text must
        // both come back.
        app.controller.recreate();
        app.idle();
        assertTrue(app.screen() instanceof ReadFragment);
        assertEquals(longNotes, text(R.id.textContent));
    }
}
