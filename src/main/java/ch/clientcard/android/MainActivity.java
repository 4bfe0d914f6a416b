package ch.clientcard.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.events.OpenPhoneEvent;
import ch.clientcard.android.events.ShowPopupEvent;
import ch.clientcard.android.events.UpdateListEvent;
import ch.clientcard.android.fragment.LocationListFragment;
import ch.clientcard.android.fragment.LoginFragment;
import ch.clientcard.android.fragment.MainFragment;
import ch.clientcard.android.fragment.RewardDetailFragment;
import ch.clientcard.android.service.GPSTracker;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.service.robospice.ClientCardSpiceService;
import ch.clientcard.android.service.robospice.clientcard.AllDataResult;
import ch.clientcard.android.service.robospice.clientcard.UserData;
import ch.clientcard.android.service.robospice.data.TokenData;
import ch.clientcard.android.service.robospice.request.RestRequest;
import ch.clientcard.android.utils.Settings;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * The app's only activity: the login screen without a stored token, else the main screen. A push
 * payload (JSON with the id of a reward or news item) in the "push" extra is stored and shown.
 */
public class MainActivity extends BaseActivity {

    public static final String PUSH_EXTRA = "push";
    private static final int CALL_REQUEST = 3;

    private final SpiceManager spiceManager = new SpiceManager(ClientCardSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored fragments read these while super.onCreate runs.
        DaoServiceFactory.getInstance().init(this);
        Settings.init(this);
        GPSTracker.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            openFragment(Settings.getInstance().getUserToken().isEmpty() ? LoginFragment.class : MainFragment.class, false, null);
            storePush(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        DaoServiceFactory.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        storePush(intent);
    }

    private void storePush(Intent intent) {
        String push = intent.getStringExtra(PUSH_EXTRA);
        if (push != null) {
            Settings.getInstance().setLastPush(push);
            Settings.getInstance().save();
            EventBus.getDefault().post(ShowPopupEvent.SHOW_POPUP_EVENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Screens a page started from this activity (the scanner) answer here: the pages get the
     * answer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.container);
        if (screen != null) {
            for (Fragment page : screen.getChildFragmentManager().getFragments()) {
                page.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void openReward(Reward reward) {
        Bundle bundle = new Bundle();
        bundle.putInt("ID_TAG", reward.getMId());
        openFragment(RewardDetailFragment.class, true, bundle);
    }

    /**
     * Lists the locations with those ids; an empty list lists all of the company's locations.
     */
    public void openLocationList(ArrayList<Integer> locationIds) {
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(LocationListFragment.IDS_TAG, locationIds);
        openFragment(LocationListFragment.class, true, bundle);
    }

    /**
     * Asks, then hands directions to that point to a maps app.
     */
    public void openGoogleMapDialog(final double latitude, final double longitude, Fragment fragment) {
        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setMessage(R.string.open_directions)
                .setPositiveButton(R.string.yes, (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + latitude + "," + longitude))))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Calls the number once CALL_PHONE is granted; until then it asks for it, and the grant posts
     * OpenPhoneEvent so the screen calls again.
     */
    public void makeCall(String phone, Fragment fragment) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALL_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CALL_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new OpenPhoneEvent());
        }
    }

    /**
     * Fetches the user's current data set and stores it as a new version; the open screens then
     * show it, also when the update failed.
     */
    public void startUpdate() {
        final TokenData data = new TokenData(Settings.getInstance().getUserToken());
        RestRequest<AllDataResult> request = new RestRequest<>(AllDataResult.class, service -> service.getAll(data));
        spiceManager.execute(request, new RequestListener<AllDataResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Toast.makeText(MainActivity.this, spiceException.getMessage(), Toast.LENGTH_LONG).show();
                EventBus.getDefault().post(UpdateListEvent.REWARDS);
            }

            @Override
            public void onRequestSuccess(AllDataResult result) {
                if (result.getStatus() == 200) {
                    saveUserData(result.getData());
                } else {
                    Toast.makeText(MainActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                }
                EventBus.getDefault().post(UpdateListEvent.REWARDS);
            }
        });
    }

    /**
     * Stores the user's data set as a new version, the way the preview stores its data, with the
     * user in it.
     */
    public static void saveUserData(UserData data) {
        new LoginFragment().saveLocalData(data);
        long version = Settings.getInstance().getCurrentVersion();
        DaoServiceFactory.getInstance().getService(UserDBService.class).saveItem(data.getUser().getDBUser(version));
    }
}
