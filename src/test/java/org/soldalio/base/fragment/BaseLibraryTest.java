/*
 * Exercises the base library's fragments and image loader in Robolectric the way an app would,
 * printing what each step shows. Each test starts a new ExampleActivity whose only content is a
 * FrameLayout with id android.R.id.content + 1. show() adds a fragment there on the back stack and
 * runs the main looper so that its lifecycle completes. NoteFragment writes each setup hook into
 * the static steps list, which @Before clears. The presenters call their views only through
 * ifViewAttached. PictureProvider answers content URIs for loadImageByUri with a file path, or
 * with no row when the file is absent.
 */
package org.soldalio.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby3.mvp.lce.MvpLceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.soldalio.base.R;
import org.soldalio.base.activity.BaseActivity;
import org.soldalio.base.fragment.view.BaseView;
import org.soldalio.base.util.imageloader.AsyncImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The base library as an app uses it, printing what happens (mvn test -Dtest=BaseLibraryTest): an
 * MVP fragment and an LCE fragment with a Mosby presenter each, in an activity on BaseActivity, and
 * the image loader.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {

    /**
     * Written by NoteFragment's hooks in the order the base fragment calls them; static so the
     * nested class can reach it, and cleared before each test.
     */
    static final List<String> steps = new ArrayList<>();

    public static class ExampleActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // An id different from the activity's own content frame; show() and the closing check
            // add fragments into this container.
            container.setId(android.R.id.content + 1);
            setContentView(container);
        }
    }

    public interface NoteView extends BaseView {
        void showNote(String note);
    }

    public static class NotePresenter extends MvpBasePresenter<NoteView> {
        void load() {
            // ifViewAttached runs the action only while a view is attached, so load() has an
            // effect only after the fragment has attached itself.
            ifViewAttached(view -> view.showNote("anna@example.com"));
        }
    }

    /** An MVP screen: a form whose first field the presenter fills. */
    public static class NoteFragment extends BaseMvpFragment<NoteView, NotePresenter> implements NoteView {
        EditText email;
        EditText password;

        @Override public void injects() { steps.add("injects"); }
        /**
         * Recording "inflate" here shows where the layout is inflated among the other hooks; the
         * login layout provides the two fields.
         */
        @Override public int getLayoutResourceId() { steps.add("inflate"); return R.layout.fragment_login_email; }
        @Override public void initViews() { steps.add("initViews"); }
        @Override public void onRestoreInstanceState(Bundle savedInstanceState) { steps.add("restore"); }
        @Override public void initStatusBar() { steps.add("status bar"); }
        @Override public void initToolbar() { steps.add("toolbar"); }

        @Override
        public void initData() {
            steps.add("initData");
            // initData runs last, so mContentView already holds the inflated layout.
            // addToFocusListener registers both fields, so getFocusedView can follow them.
            email = mContentView.findViewById(R.id.email);
            password = mContentView.findViewById(R.id.password);
            addToFocusListener(email, password);
            // The presenter is attached by now, so the email field is filled during setup.
            getPresenter().load();
        }

        @Override public NotePresenter createPresenter() { return new NotePresenter(); }
        @Override public void showNote(String note) { email.setText(note); }
    }

    public static class CountPresenter extends MvpBasePresenter<MvpLceView<String>> {
        void load(boolean failing) {
            // Shows loading, then an error or content. loadData passes pullToRefresh in as
            // failing, so loadData(true) is the failing case.
            ifViewAttached(view -> view.showLoading(false));
            ifViewAttached(view -> {
                if (failing) {
                    view.showError(new IllegalStateException("No points today"), false);
                } else {
                    view.setData("120 points");
                    view.showContent();
                }
            });
        }
    }

    /** A loading-content-error screen, on the views of a layout it borrows. */
    public static class CountFragment extends BaseMvpLceFragment<TextView, String, MvpLceView<String>, CountPresenter> {
        @Override public void injects() { }
        @Override public int getLayoutResourceId() { return R.layout.fragment_rewards_detail; }
        @Override public void initData() { }
        /**
         * The loading, content and error views are borrowed from the rewards detail layout: its
         * progress bar, its title and its validWith text.
         */
        @Override protected View createLoadingView(View view) { return view.findViewById(R.id.progressBar); }
        @Override protected TextView createContentView(View view) { return view.findViewById(R.id.rewardTitle); }
        @Override protected TextView createErrorView(View view) { return view.findViewById(R.id.validWith); }
        @Override public CountPresenter createPresenter() { return new CountPresenter(); }
        @Override public void setData(String data) { contentView.setText(data); }
        @Override public void loadData(boolean pullToRefresh) { getPresenter().load(pullToRefresh); }
        TextView content() { return contentView; }
        View loading() { return loadingView; }
    }

    /** A gallery's provider: a picture's content URI answers the file's path in its _data column, a gone picture no row. */
    public static class PictureProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A single-column cursor, so the loader can read the path from the _data column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // The last path segment names a file in the cache dir. Only an existing file gets a
            // row, so a missing picture gives an empty cursor.
            File picture = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            if (picture.exists()) {
                cursor.addRow(new Object[]{picture.getPath()});
            }
            return cursor;
        }
    }

    private ExampleActivity activity;

    @Before
    public void start() {
        steps.clear();
        // setup takes the activity through create, start and resume, so fragments can be added at
        // once.
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    private <F extends androidx.fragment.app.Fragment> F show(F fragment) {
        // addToBackStack is what lets onClose pop the fragment later. commit runs later on the
        // main thread, hence the looper is idled.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content + 1, fragment).addToBackStack("example").commit();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each advancing the main looper by 50 ms and sleeping 20 ms so that
        // loader threads can post their results; that is at most about 4 s of sleep. The final
        // assert reports a condition that never came true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void mvpFragmentSetsUpInOrderShowsErrorsTracksFocusAndCloses() {
        NoteFragment notes = show(new NoteFragment());
        System.out.println("FragmentHelper order: " + steps);
        // The order in which the base fragment calls its setup hooks, with the layout inflated
        // second.
        assertEquals(List.of("injects", "inflate", "initViews", "restore", "status bar", "toolbar", "initData"), steps);
        assertEquals("anna@example.com", notes.email.getText().toString());
        // The tag joins the fragment's class name and the given suffix.
        assertEquals(NoteFragment.class.getName() + "-notes", notes.getPopBackStackTag("-notes"));

        // showError(String) shows a Snackbar with yellow text; the looper must run before the
        // Snackbar's view can be found.
        notes.showError("Saved");
        ShadowLooper.idleMainLooper();
        TextView snackbar = activity.findViewById(R.id.snackbar_text);
        System.out.println("showError(String): Snackbar \"" + snackbar.getText() + "\", yellow " + (snackbar.getCurrentTextColor() == Color.YELLOW));
        assertEquals(Color.YELLOW, snackbar.getCurrentTextColor());
        // showError(Exception) shows the exception's message as a toast.
        notes.showError(new Exception("Offline"));
        System.out.println("showError(Exception): toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        assertEquals("Offline", ShadowToast.getTextOfLatestToast());

        // Focus moves to password, then to email, then leaves email; getFocusedView still returns
        // email, the last field that had focus.
        notes.password.requestFocus();
        notes.email.requestFocus();
        notes.email.clearFocus();
        System.out.println("focused view stays the last one focused: " + (notes.getFocusedView() == notes.email));
        assertTrue(notes.getFocusedView() == notes.email);

        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing the keyboard needs the looper to run before it is checked; hiding it takes
        // effect at once, as the next read shows.
        notes.showSoftKeyboard(notes.password);
        ShadowLooper.idleMainLooper();
        boolean shown = shadowOf(keyboard).isSoftInputVisible();
        notes.hideSoftKeyboard(notes.password);
        boolean hidden = !shadowOf(keyboard).isSoftInputVisible();
        System.out.println("soft keyboard shown: " + shown + ", then hidden: " + hidden);
        assertTrue(shown && hidden);

        assertTrue(notes.isNetworkConnection());
        // With no active network info, isNetworkConnection reports false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        System.out.println("network without an active network: " + notes.isNetworkConnection());
        assertFalse(notes.isNetworkConnection());

        notes.onClose();
        ShadowLooper.idleMainLooper();
        // Read before the next fragment is added. That fragment is committed with commitNow and no
        // back stack entry, so its onClose has nothing to pop and finishes the activity.
        boolean popped = !notes.isAdded();
        NoteFragment last = new NoteFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content + 1, last).commitNow();
        last.onClose();
        System.out.println("onClose pops the fragment: " + popped + "; with none left on the back stack the activity finishes: " + activity.isFinishing());
        assertTrue(popped && activity.isFinishing());
    }

    @Test
    public void lceFragmentShowsContentOrErrorToast() {
        CountFragment count = show(new CountFragment());
        // loadData(false) succeeds; the main looper is advanced a second before the content and
        // loading views are checked.
        count.loadData(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("LCE content: " + count.content().getText() + ", loading view shown " + (count.loading().getVisibility() == View.VISIBLE));
        assertEquals("120 points", count.content().getText().toString());
        assertEquals(View.VISIBLE, count.content().getVisibility());
        assertEquals(View.GONE, count.loading().getVisibility());
        // loadData(true) fails, and the error reaches the user as a toast with the exception's
        // message.
        count.loadData(true);
        System.out.println("LCE error: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        assertEquals("No points today", ShadowToast.getTextOfLatestToast());
    }

    private static String size(ImageView view) {
        return view.getDrawable().getIntrinsicWidth() + "x" + view.getDrawable().getIntrinsicHeight();
    }

    @Test
    public void imageLoaderLoadsPlainCircleRoundedByUriAndClears() throws Exception {
        File image = new File(activity.getCacheDir(), "logo.png");
        // A 40x20 blue PNG in the cache dir, which the plain, circle, rounded and provider loads
        // all read.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AsyncImageLoader loader = new AsyncImageLoader(activity);
        ImageView plain = new ImageView(activity);
        ImageView circle = new ImageView(activity);
        ImageView rounded = new ImageView(activity);
        ImageView byUri = new ImageView(activity);
        for (ImageView view : new ImageView[]{plain, circle, rounded, byUri}) {
            // Each target view gets a 40x40 layout before its image is loaded.
            view.layout(0, 0, 40, 40);
        }
        loader.loadImage(image.getPath(), plain, activity);
        loader.loadCircle(image.getPath(), circle, activity);
        loader.loadRoundedImage(image.getPath(), rounded, activity, 8);
        // Registers PictureProvider under the authority used in both URIs: logo.png exists so the
        // call returns true, while gone.png gets no row and returns false.
        Robolectric.setupContentProvider(PictureProvider.class, "org.soldalio.example.pictures");
        assertTrue(loader.loadImageByUri(byUri, Uri.parse("content://org.soldalio.example.pictures/logo.png"), activity));
        boolean gone = loader.loadImageByUri(new ImageView(activity), Uri.parse("content://org.soldalio.example.pictures/gone.png"), activity);
        ImageView missing = new ImageView(activity);
        missing.layout(0, 0, 40, 40);
        // A load from a missing file, given an error resource, must end up showing that resource.
        loader.loadImage(new File(activity.getCacheDir(), "gone.png").getPath(), missing, activity, R.drawable.logo);
        waitFor(() -> plain.getDrawable() != null && circle.getDrawable() != null && rounded.getDrawable() != null && byUri.getDrawable() != null
                && missing.getDrawable() != null);
        System.out.println("loaded plain " + size(plain) + ", circle " + size(circle) + ", rounded " + size(rounded) + ", by content URI " + size(byUri));
        System.out.println("content URI of a gone picture loads: " + gone + "; a failed load with an error resource shows it: "
                + activity.getResources().getResourceEntryName(shadowOf(missing.getDrawable()).getCreatedFromResId()));
        assertFalse(gone);
        assertEquals(R.drawable.logo, shadowOf(missing.getDrawable()).getCreatedFromResId());
        // The circle comes out square even though the source bitmap is 40x20.
        assertEquals(circle.getDrawable().getIntrinsicWidth(), circle.getDrawable().getIntrinsicHeight());
        // clear empties only the view it is given; the other views keep their images.
        loader.clear(plain);
        System.out.println("cleared: " + (plain.getDrawable() == null));
        assertEquals(null, plain.getDrawable());
        assertNotNull(rounded.getDrawable());
    }
}
