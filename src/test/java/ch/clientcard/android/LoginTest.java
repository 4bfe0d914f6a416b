package ch.clientcard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ch.clientcard.android.dialog.ProgressDialog;
import ch.clientcard.android.fragment.CreateAccountFragment;
import ch.clientcard.android.fragment.LoginFragment;
import ch.clientcard.android.fragment.LoginWithEmailFragment;
import ch.clientcard.android.fragment.MainFragment;
import ch.clientcard.android.fragment.PreviewFragment;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.utils.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login screen, the preview without registration, log in and create account, against the
 * REST server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppRun app;

    @Before
    public void start() throws Exception {
        app = new AppRun(0);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void cleanInstallShowsLoginScreenWithCompanyName() {
        assertTrue(app.screen() instanceof LoginFragment);
        assertEquals("London Lashes", ((TextView) app.find(R.id.companyName)).getText().toString());
        Spanned link = (Spanned) ((TextView) app.find(R.id.loginWithoutRegistration)).getText();
        assertEquals(1, link.getSpans(0, link.length(), UnderlineSpan.class).length);
        assertEquals(R.drawable.logo, shadowOf(((ImageView) app.find(R.id.companyLogo)).getDrawable()).getCreatedFromResId());
        assertEquals(2, shadowOf(app.activity()).getLastRequestedPermission().requestCode);
    }

    @Test
    public void previewStoresCompanyDataAndListsRewardsUntilDialogOk() throws Exception {
        app.tap(app.find(R.id.loginWithoutRegistration));
        app.waitFor(() -> app.screen() instanceof PreviewFragment && app.screen().getView() != null);
        assertEquals(null, app.activity().getSupportFragmentManager().findFragmentByTag(ProgressDialog.TAG));
        ListView list = (ListView) app.find(R.id.listRewards);
        assertEquals(3, list.getAdapter().getCount());
        long version = Settings.getInstance().getCurrentVersion();
        assertEquals(2, DaoServiceFactory.getInstance().getService(RewardDBService.class).readAll(version, 2).get(0).getLocations().size());

        // A tap on the root opens a dialog under the tag "MASSGE_DIALOG_TAG " as written; cancel
        // keeps the preview, while OK on the next dialog returns to login.
        app.tap(app.find(R.id.rootView));
        DialogFragment dialog = (DialogFragment) app.screen().getParentFragmentManager().findFragmentByTag("MASSGE_DIALOG_TAG ");
        assertNotNull(dialog);
        app.tap(dialog.getDialog().findViewById(R.id.cancelBtn));
        assertTrue(app.screen() instanceof PreviewFragment);

        app.tap(app.find(R.id.rootView));
        app.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        assertTrue(app.screen() instanceof LoginFragment);
    }

    @Test
    public void previewWithServerDownClosesProgressAndShowsError() throws Exception {
        // With the server stopped before the tap, the progress dialog is shown at once, then
        // removed when the error snackbar appears, and the login screen stays.
        app.server.stop();
        app.tap(app.find(R.id.loginWithoutRegistration));
        assertNotNull(app.activity().getSupportFragmentManager().findFragmentByTag(ProgressDialog.TAG));
        app.waitFor(() -> app.find(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(null, app.activity().getSupportFragmentManager().findFragmentByTag(ProgressDialog.TAG));
        assertTrue(app.screen() instanceof LoginFragment);
    }

    @Test
    public void previewOfUnknownCompanyClosesProgressAndStays() throws Exception {
        // The app is rebuilt on a temp data file whose companies object is empty; the preview then
        // closes its progress, stays on login and stores no version, leaving 0.
        app.stop();
        File data = File.createTempFile("companies", ".json");
        Files.write(data.toPath(), "{\"companies\": {}}".getBytes(StandardCharsets.UTF_8));
        app = new AppRun(0, data.getPath());
        app.tap(app.find(R.id.loginWithoutRegistration));
        app.waitFor(() -> app.activity().getSupportFragmentManager().findFragmentByTag(ProgressDialog.TAG) == null);
        app.idle();
        assertTrue(app.screen() instanceof LoginFragment);
        assertEquals(0L, Settings.getInstance().getCurrentVersion());
    }

    @Test
    public void storedLogoThatFailsToLoadFallsBackToBundledLogo() throws Exception {
        // A logo URL that cannot load is saved before a new app starts, so the login screen must
        // end up on the bundled logo drawable; waitFor allows for the failed load finishing later.
        app.stop();
        Settings.getInstance().setCompanyLogo("http://127.0.0.1:1/logo.png");
        Settings.getInstance().save();
        app = new AppRun(0);
        ImageView logo = (ImageView) app.find(R.id.companyLogo);
        app.waitFor(() -> logo.getDrawable() != null && shadowOf(logo.getDrawable()).getCreatedFromResId() == R.drawable.logo);
    }

    @Test
    public void loginRefusesWrongPasswordThenStoresTokenAndOpensMainScreen() throws Exception {
        // A wrong password shows a snackbar and keeps the form; retyping only the password then
        // opens the main screen, stores a non-empty token and sets the welcome reward to 1.
        app.tap(app.find(R.id.loginBtn));
        assertTrue(app.screen() instanceof LoginWithEmailFragment);
        ((EditText) app.find(R.id.email)).setText("anna@example.com");
        ((EditText) app.find(R.id.password)).setText("wrong");
        app.tap(app.find(R.id.submitBtn));
        app.waitFor(() -> app.find(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Wrong email or password", ((TextView) app.find(com.google.android.material.R.id.snackbar_text)).getText().toString());

        ((EditText) app.find(R.id.password)).setText("secret");
        app.tap(app.find(R.id.submitBtn));
        app.waitFor(() -> app.screen() instanceof MainFragment);
        assertTrue(!Settings.getInstance().getUserToken().isEmpty());
        assertEquals(Integer.valueOf(1), Settings.getInstance().getWelcomeReward());
    }

    @Test
    public void createAccountLogsInNewUserAndRefusesTakenEmail() throws Exception {
        // The stub user's email is refused as already registered; changing only the email and
        // submitting again with the same fields logs the new user in.
        app.tap(app.find(R.id.createAccountBtn));
        assertTrue(app.screen() instanceof CreateAccountFragment);
        ((EditText) app.find(R.id.firstName)).setText("Ben");
        ((EditText) app.find(R.id.email)).setText("anna@example.com");
        ((EditText) app.find(R.id.password)).setText("pw");
        app.tap(app.find(R.id.submitBtn));
        app.waitFor(() -> app.find(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("This email is already registered", ((TextView) app.find(com.google.android.material.R.id.snackbar_text)).getText().toString());

        ((EditText) app.find(R.id.email)).setText("ben@example.com");
        app.tap(app.find(R.id.submitBtn));
        app.waitFor(() -> app.screen() instanceof MainFragment);
        assertTrue(!Settings.getInstance().getUserToken().isEmpty());
    }
}
