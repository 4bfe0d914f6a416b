package ch.clientcard.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ch.clientcard.android.fragment.MainFragment;
import ch.clientcard.android.utils.Constants;
import ch.clientcard.android.utils.Settings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stub.RestServer;

/**
 * Runs the app as a user starts it: the REST server stand-in from stubs/data.json on this machine,
 * the app pointed at it, MainActivity launched under Robolectric.
 */
public class AppRun {

    public final RestServer server;
    public final ActivityController<MainActivity> controller;

    public AppRun(int port) throws Exception {
        this(port, "stubs/data.json");
    }

    public AppRun(int port, String dataFile) throws Exception {
        server = new RestServer(port, dataFile);
        System.setProperty(Constants.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getPort());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> screen() != null && screen().getView() != null);
        // the user answers the login screen's permission request: no
        answerPermissionRequest(false);
    }

    /** The user answers the permission request shown last, as Android hands the answer back. */
    public void answerPermissionRequest(boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity()).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity().getApplication()).grantPermissions(asked.requestedPermissions);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, activity(), "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)));
        idle();
    }

    /** A copy of stubs/data.json with the London Lashes company changed, for a server of other data. */
    public static String data(Consumer<JsonObject> change) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data.getAsJsonObject("companies").getAsJsonObject("londonlashes"));
        File file = File.createTempFile("data", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** The London Lashes company as the running server holds it: a change shows in its next answers. */
    public JsonObject serverCompany() {
        JsonObject companies = ReflectionHelpers.getField(server, "companies");
        return companies.getAsJsonObject("londonlashes");
    }

    /** Fetches the user's data again, as a pull on a page does, and waits until it is stored as a new version. */
    public void update() throws InterruptedException {
        long version = Settings.getInstance().getCurrentVersion();
        Thread.sleep(5);
        activity().startUpdate();
        waitFor(() -> Settings.getInstance().getCurrentVersion() != version);
    }

    public MainActivity activity() {
        return controller.get();
    }

    public void stop() {
        controller.pause().stop().destroy();
        server.stop();
    }

    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** A tap a second after the last one, as a user taps (the screens drop faster taps). */
    public void tap(View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        idle();
    }

    /** Logs in from the login screen and waits for the main screen. */
    public void login(String email, String password) throws InterruptedException {
        tap(find(R.id.loginBtn));
        ((EditText) find(R.id.email)).setText(email);
        ((EditText) find(R.id.password)).setText(password);
        tap(find(R.id.submitBtn));
        waitFor(() -> screen() instanceof MainFragment && screen().getView() != null);
        // the login screen passed on the way asks again; the user answers: no
        answerPermissionRequest(false);
    }

    /** Logs in as a user who saw the intro before, and closes the welcome reward's popup. */
    public void loginAfterIntro(String email, String password) throws InterruptedException {
        Settings.getInstance().setShowIntro(false);
        login(email, password);
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    public View find(int id) {
        return activity().findViewById(id);
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (requests answer on other threads). */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The fragment shown in the activity's container. */
    public Fragment screen() {
        return activity().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The main screen's page at position among those its pager lays out. */
    public Fragment page(int position) {
        List<Fragment> pages = new ArrayList<>();
        for (Fragment page : screen().getChildFragmentManager().getFragments()) {
            if (page.getView() != null && page.getView().getWidth() > 0) {
                pages.add(page);
            }
        }
        return pages.get(position);
    }

    /** The texts of every visible TextView under view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

