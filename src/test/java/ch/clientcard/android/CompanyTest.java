/*
 * Drives the company page of the running app through AppRun and checks what the user would see or
 * start from it. Each test first calls openCompany, which builds `app` from a data file and logs
 * in past the intro; stop releases it after the test, so nothing may touch `app` before
 * openCompany. The helpers row and company reach the rows of the page's recycler list. The tests
 * then tap buttons and assert on the fragment now on screen, on started intents and permission
 * requests, and on the markers of the GoogleMap that map() captures.
 */
package ch.clientcard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.clientcard.android.fragment.LocationInfoFragment;
import ch.clientcard.android.fragment.MapFragment;
import ch.clientcard.android.fragment.OpeningHoursFragment;
import ch.clientcard.android.fragment.SingleMapFragment;
import ch.clientcard.android.utils.Settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The company page (page 3 of a company with neither booking nor shop) and its maps.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    private AppRun app;

    /**
     * Tests pass either the stub data file or a path built by AppRun.data with extra JSON, so one
     * helper serves both plain and altered company data.
     */
    private void openCompany(String dataFile) throws Exception {
        app = new AppRun(0, dataFile);
        app.loginAfterIntro("anna@example.com", "secret");
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Index 3 holds the CompanyFragment only when the company flags select it, as
     * pageThreeFollowsCompanyFlags shows for ToolbarPageAdapter; the stub data picks that case.
     */
    private Fragment company() {
        return app.page(3);
    }

    /** The row at position, scrolled to as the user would. */
    private RecyclerView.ViewHolder row(int position) throws InterruptedException {
        // After login the page fragment can still lack a view, so this waits first; company() is
        // read again each time rather than kept.
        app.waitFor(() -> company().getView() != null);
        RecyclerView recycler = company().getView().findViewById(R.id.recycler);
        // RecyclerView builds holders only for rows on screen, so the list is scrolled first and
        // then polled until the holder at that position exists; without this a far row such as 2
        // would come back null.
        recycler.scrollToPosition(position);
        app.waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position);
    }

    private void back() {
        // Going back through the activity and then idling lets the fragment pop finish before the
        // next row lookup.
        app.activity().onBackPressed();
        app.idle();
    }

    private GoogleMap map() {
        // getMapAsync hands the map to a callback, so the one-slot array gives the lambda
        // somewhere to store it and idle lets the callback run; map[0] stays null if it has not.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) app.screen().getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        app.idle();
        return map[0];
    }

    @Test
    public void companyPageListsLocationsOpensTheirScreensAndSharesByMail() throws Exception {
        openCompany("stubs/data.json");
        assertEquals(3, ((RecyclerView) company().getView().findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals("London Lashes", ((TextView) row(0).itemView.findViewById(R.id.name)).getText().toString());

        app.tap(company().getView().findViewById(R.id.shareBtn));
        Intent chooser = shadowOf(app.activity()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("London Lashes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("London Lashes: https://londonlashes.example/partner", mail.getStringExtra(Intent.EXTRA_TEXT));

        app.tap(row(2).itemView);
        assertTrue(app.screen() instanceof LocationInfoFragment);
        assertEquals("5 Parkway, London\n+44 20 7000 0012", ((TextView) app.find(R.id.text)).getText().toString());
        back();
        app.tap(row(0).itemView.findViewById(R.id.hoursBtn));
        assertTrue(app.screen() instanceof OpeningHoursFragment);
        assertEquals("Mon-Fri 9:00-19:00\nSat 10:00-16:00", ((TextView) app.find(R.id.text)).getText().toString());
    }

    @Test
    public void phoneAsksForCallPermissionThenDialsFirstLocation() throws Exception {
        openCompany("stubs/data.json");
        app.tap(row(0).itemView.findViewById(R.id.phone));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(app.activity()).getLastRequestedPermission().requestedPermissions[0]);
        app.answerPermissionRequest(true);
        Intent call = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+44 20 7000 0011", call.getData().toString());
    }

    @Test
    public void comingBackToMainScreenKeepsOnePageSetSoOneTapCallsOnce() throws Exception {
        openCompany("stubs/data.json");
        // Opening a location and going back twice must leave five child fragments, one page set;
        // the loop then drains every started activity and counts calls, so a second page set
        // handling the same grant would make the count 2.
        for (int visit = 0; visit < 2; visit++) {
            app.tap(row(1).itemView);
            back();
        }
        assertEquals(5, app.screen().getChildFragmentManager().getFragments().size());
        app.tap(row(0).itemView.findViewById(R.id.phone));
        app.answerPermissionRequest(true);
        int calls = 0;
        for (Intent started; (started = shadowOf(app.activity()).getNextStartedActivity()) != null; ) {
            calls += Intent.ACTION_CALL.equals(started.getAction()) ? 1 : 0;
        }
        assertEquals(1, calls);
    }

    @Test
    public void fastSecondTapIsDroppedAndNoNetworkShowsErrorInsteadOfMap() throws Exception {
        openCompany("stubs/data.json");
        // The address view is taken before the map opens, because that row leaves the screen;
        // clicking it without idling is the fast second tap, which must leave only the
        // all-locations map and one back-stack entry.
        android.view.View address = row(0).itemView.findViewById(R.id.address);
        app.tap(row(0).itemView.findViewById(R.id.mapBtn));
        address.performClick();
        app.idle();
        assertTrue(app.screen() instanceof MapFragment && !(app.screen() instanceof SingleMapFragment));
        assertEquals(1, app.activity().getSupportFragmentManager().getBackStackEntryCount());
        back();

        ConnectivityManager connectivity = (ConnectivityManager) app.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping an address keeps the main screen and shows the
        // no-connection snackbar in place of the single map.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.tap(row(0).itemView.findViewById(R.id.address));
        assertTrue(app.screen() instanceof ch.clientcard.android.fragment.MainFragment);
        assertEquals("No internet connection", ((TextView) app.find(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void pullToRefreshFetchesUserDataAgain() throws Exception {
        openCompany("stubs/data.json");
        // The refresh is triggered by reading SwipeRefreshLayout's private mListener field and
        // calling onRefresh, as a pull gesture would; the test passes only once the stored version
        // changes.
        long version = Settings.getInstance().getCurrentVersion();
        Thread.sleep(5);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(company().getView().findViewById(R.id.refresh))).onRefresh();
        app.waitFor(() -> Settings.getInstance().getCurrentVersion() != version);
    }

    @Test
    public void allLocationsMapSkipsZeroCoordinatesAndAddsDeviceOnceAllowed() throws Exception {
        // AppRun.data adds a location Nowhere with latitude 0; of the listed locations the map
        // shows only the Soho and Camden markers.
        openCompany(AppRun.data(company -> company.getAsJsonObject("company").getAsJsonArray("locations").add(JsonParser.parseString(
                "{\"id\": 13, \"name\": \"Nowhere\", \"lat\": 0, \"lon\": 8.5}"))));
        // A last-known GPS fix at 51.6, -0.12 is set before the map opens. Once the location
        // permission is granted a third, device marker appears; locate-me does not add another,
        // and the camera bounds reach up to the fix's latitude 51.6.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.6);
        fix.setLongitude(-0.12);
        fix.setTime(1);
        shadowOf((LocationManager) app.activity().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        app.tap(row(0).itemView.findViewById(R.id.mapBtn));
        GoogleMap map = map();
        assertEquals(2, map.getMarkers().size());
        assertEquals(List.of("Soho", "Camden"), List.of(map.getMarkers().get(0).getTitle(), map.getMarkers().get(1).getTitle()));
        assertTrue(map.getCamera().bounds != null);

        app.answerPermissionRequest(true);
        assertEquals(3, map.getMarkers().size());
        app.tap(app.find(R.id.locateMeButton));
        assertEquals(3, map.getMarkers().size());
        assertEquals(51.6, map.getCamera().bounds.northeast.latitude, 0.0001);

        // Camden's info window shows its title; clicking it opens a dialog whose positive button
        // starts ACTION_VIEW with a URI ending in destination=latitude,longitude of that marker.
        Marker camden = map.getMarkers().get(1);
        assertEquals("Camden", ((TextView) map.showInfoWindow(camden).findViewById(R.id.titleText)).getText().toString());
        map.clickInfoWindow(camden);
        app.idle();
        app.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent directions = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertTrue(directions.getData().toString().endsWith("destination=" + camden.getPosition().latitude + "," + camden.getPosition().longitude));
    }

    @Test
    public void locateMeTappedBeforeTheMapIsReadyIsLeftForTheReadyMap() throws Exception {
        openCompany("stubs/data.json");
        android.view.View mapBtn = row(0).itemView.findViewById(R.id.mapBtn);
        // The click is made after the clock moves on one second, and the looper then runs one task
        // at a time only until the map screen has a view, so locate-me is pressed before the map
        // callback has run; afterwards the ready map must still show just the two location
        // markers.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mapBtn.performClick();
        while (!(app.screen() instanceof MapFragment && app.screen().getView() != null)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        app.find(R.id.locateMeButton).performClick();
        GoogleMap map = map();
        app.tap(app.find(R.id.locateMeButton));
        assertEquals(2, map.getMarkers().size());
    }

    @Test
    public void singleMapPinsExactMatchOnlyAndLocatesWithoutFix() throws Exception {
        // An address opens the single map with one Soho marker. With the permission granted but no
        // fix set, locate-me adds no marker. Coordinates 51.5, -0.13 passed with the current
        // VERSION match no location and give no marker.
        openCompany("stubs/data.json");
        app.tap(row(0).itemView.findViewById(R.id.address));
        assertTrue(app.screen() instanceof SingleMapFragment);
        GoogleMap map = map();
        assertEquals(1, map.getMarkers().size());
        assertEquals("Soho", map.getMarkers().get(0).getTitle());
        app.answerPermissionRequest(true);
        app.tap(app.find(R.id.locateMeButton));
        assertEquals(1, map.getMarkers().size());

        Bundle other = new Bundle();
        other.putLong("VERSION", Settings.getInstance().getCurrentVersion());
        other.putFloat(MapFragment.LATITUDE, 51.5f);
        other.putFloat(MapFragment.LONGITUDE, -0.13f);
        app.activity().openFragment(SingleMapFragment.class, true, other);
        app.idle();
        assertEquals(0, map().getMarkers().size());
    }
}



