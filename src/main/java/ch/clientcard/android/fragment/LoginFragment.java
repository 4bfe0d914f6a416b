/*
 * Runs the entry screen, which offers login, account creation or a preview without registration,
 * and on a preview stores a full snapshot of the company's data locally. initActions wires the
 * three buttons and, on Android M and later, requests phone and location permissions when any is
 * missing. The preview path sends a request, and on status 200 saveLocalData writes the company,
 * locations, rewards, news and their location links, all stamped with one timestamp. It then
 * stores that timestamp as both last and current version in settings and passes it to deleteAll on
 * every data service before clearing each. Only after that does PreviewFragment open.
 */
package ch.clientcard.android.fragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.JoinNewsLocation;
import ch.clientcard.android.dao.db.models.JoinRewardLocation;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.JoinNewsLocationService;
import ch.clientcard.android.service.db.JoinRewardLocationService;
import ch.clientcard.android.service.db.LocationDBService;
import ch.clientcard.android.service.db.LocationMapDBService;
import ch.clientcard.android.service.db.NewsDBService;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.service.robospice.clientcard.Location;
import ch.clientcard.android.service.robospice.clientcard.LocationMap;
import ch.clientcard.android.service.robospice.clientcard.News;
import ch.clientcard.android.service.robospice.clientcard.PreviewData;
import ch.clientcard.android.service.robospice.clientcard.Reward;
import ch.clientcard.android.service.robospice.data.PreviewRequestData;
import ch.clientcard.android.service.robospice.request.PreviewRequest;
import ch.clientcard.android.service.robospice.result.PreviewResponse;
import ch.clientcard.android.utils.AsyncImageLoader;
import ch.clientcard.android.utils.DialogUtil;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private View mLoginBtn;
    private View mCreateAccountBtn;
    private TextView mLoginWithoutRegistration;
    private TextView mCompanyName;
    private ImageView mCompanyLogo;
    /**
     * Debounce timestamp owned by this fragment. It starts at 0 and is updated only when onClick
     * accepts a tap.
     */
    private long mLastClickTime = 0;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The name comes from a string resource, not from stored company data.
        mCompanyName.setText(getResources().getString(R.string.company_name));

        setLoginWithoutRegistrationSpan();
        tryFillCompanyLogo();
    }

    private void setLoginWithoutRegistrationSpan() {
        SpannableString content = new SpannableString(getResources().getString(R.string.login_without_registration));
        // Underlines the whole text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        mLoginWithoutRegistration.setText(content);
    }

    private void tryFillCompanyLogo() {
        // The logo saved to settings by saveLocalData on an earlier preview.
        String companyLogo = mSettings.getCompanyLogo();

        // An empty stored logo and a failed load both fall back to the bundled logo. A successful
        // load leaves the loaded image.
        if (!companyLogo.isEmpty()) {
            AsyncImageLoader.getInstance(getActivity()).loadImage(companyLogo, mCompanyLogo, null, new AsyncImageLoader.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    mCompanyLogo.setImageResource(R.drawable.logo);
                }
            }, 1f);
        } else {
            mCompanyLogo.setImageResource(R.drawable.logo);
        }
    }

    @Override
    protected void mapViews(View rootView) {
        mLoginBtn = rootView.findViewById(R.id.loginBtn);
        mCreateAccountBtn = rootView.findViewById(R.id.createAccountBtn);
        mLoginWithoutRegistration = rootView.findViewById(R.id.loginWithoutRegistration);
        mCompanyName = rootView.findViewById(R.id.companyName);
        mCompanyLogo = rootView.findViewById(R.id.companyLogo);
    }

    @Override
    public String getPopBackStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        return LoginFragment.class.getName() + hashCode();
    }

    public static String getGlobalTag() {
        return LoginFragment.class.getName();
    }

    @Override
    protected void initActions() {
        // All three buttons share onClick and its debounce. The permission check runs each time
        // initActions runs.
        mLoginBtn.setOnClickListener(this);
        mCreateAccountBtn.setOnClickListener(this);
        mLoginWithoutRegistration.setOnClickListener(this);

        runPermission();
    }

    @Override
    public void onClick(View v) {
        // Ignores taps made within double_click_prevent_duration milliseconds of the last accepted
        // one, across all three buttons.
        if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.createAccountBtn:
                ((BaseActivity) getActivity()).openFragment(CreateAccountFragment.class, true, null);
                break;
            case R.id.loginBtn:
                ((BaseActivity) getActivity()).openFragment(LoginWithEmailFragment.class, true, null);
                break;
            case R.id.loginWithoutRegistration:
                preview();
                break;
        }
    }

    private void preview() {
        // Both the failure and success paths cancel this dialog.
        DialogUtil.showProgressDialog(getFragmentManager());

        // The request carries the company alias and locale from string resources.
        PreviewRequestData requestData = new PreviewRequestData(getResources().getString(R.string.CompanyAlias), getResources().getString(R.string.locale));
        PreviewRequest request = new PreviewRequest(requestData);

        // cache duration -1: always fetch fresh data
        spiceManager.execute(request, request.hashCode(), -1L, new RequestListener<PreviewResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtil.cancelProgressDialog(getFragmentManager());
                showError(spiceException.getMessage());
            }

            @Override
            public void onRequestSuccess(PreviewResponse previewResponse) {
                onSuccess(previewResponse);
            }
        });
    }

    private void onSuccess(PreviewResponse previewResponse) {
        DialogUtil.cancelProgressDialog(getFragmentManager());

        // On any other status the dialog closes, nothing is saved, no error is shown and the
        // screen stays.
        if (previewResponse.getStatus() != 200) {
            return;
        }

        // Saving finishes before the preview screen opens.
        saveLocalData(previewResponse.getData());

        ((BaseActivity) getActivity()).openFragment(PreviewFragment.class, true, null);
    }

    public void saveLocalData(PreviewData previewData) {
        // One timestamp, taken once here, stamps every row written below and becomes the stored
        // version.
        long timestamp = new Date().getTime();

        List<ch.clientcard.android.dao.db.models.Location> locations = new ArrayList<>();

        Company company = previewData.getCompany().getDBCompany(timestamp);
        // The company is saved before its locations, each of which takes company.getId() as its
        // company key.
        DaoServiceFactory.getInstance().getService(CompanyDBService.class).saveItem(company);

        for (Location l : previewData.getCompany().getLocations()) {
            ch.clientcard.android.dao.db.models.Location dbLocation = l.getDBLocation(timestamp);
            dbLocation.setCompanyIdKey(company.getId());
            locations.add(dbLocation);
        }
        DaoServiceFactory.getInstance().getService(LocationDBService.class).saveAll(locations);

        List<ch.clientcard.android.dao.db.models.Reward> rewards = new ArrayList<>();
        // The rewards list keeps the response order, so index i below pairs rewards.get(i) with
        // previewData.getRewards().get(i).
        for (Reward r : previewData.getRewards()) {
            rewards.add(r.getDBReward(timestamp));
        }
        DaoServiceFactory.getInstance().getService(RewardDBService.class).saveAll(rewards);

        // For each reward, every response location becomes a LocationMap row plus one
        // JoinRewardLocation linking the reward's id to that row's id. A reward with no locations
        // saves two empty lists.
        for (int i = 0; i < rewards.size(); i++) {
            List<ch.clientcard.android.dao.db.models.LocationMap> locationMaps = new ArrayList<>();

            List<JoinRewardLocation> joins = new ArrayList<>();
            for (LocationMap l : previewData.getRewards().get(i).getLocations()) {
                ch.clientcard.android.dao.db.models.LocationMap lm = l.getDBLocationMap(timestamp);
                locationMaps.add(lm);

                JoinRewardLocation join = new JoinRewardLocation();
                join.setRewardId(rewards.get(i).getId());
                join.setLocationId(lm.getId());
                joins.add(join);
            }

            DaoServiceFactory.getInstance().getService(LocationMapDBService.class).saveAll(locationMaps);
            DaoServiceFactory.getInstance().getService(JoinRewardLocationService.class).saveAll(joins);
        }

        List<ch.clientcard.android.dao.db.models.News> news = new ArrayList<>();
        for (News n : previewData.getNews()) {
            news.add(n.getDBNews(timestamp));
        }
        DaoServiceFactory.getInstance().getService(NewsDBService.class).saveAll(news);

        // Same pairing as for rewards: news.get(i) matches previewData.getNews().get(i), and each
        // location gets a JoinNewsLocation row.
        for (int i = 0; i < news.size(); i++) {
            List<ch.clientcard.android.dao.db.models.LocationMap> locationMaps = new ArrayList<>();

            List<JoinNewsLocation> joins = new ArrayList<>();
            for (LocationMap l : previewData.getNews().get(i).getLocations()) {
                ch.clientcard.android.dao.db.models.LocationMap lm = l.getDBLocationMap(timestamp);
                locationMaps.add(lm);

                JoinNewsLocation join = new JoinNewsLocation();
                join.setNewsId(news.get(i).getId());
                join.setLocationId(lm.getId());
                joins.add(join);
            }

            DaoServiceFactory.getInstance().getService(LocationMapDBService.class).saveAll(locationMaps);
            DaoServiceFactory.getInstance().getService(JoinNewsLocationService.class).saveAll(joins);
        }

        // The last version is set to the timestamp, then copied into the current version, and save
        // persists all three values.
        mSettings.setCompanyLogo(company.getLogo());
        mSettings.setLastVersion(timestamp);
        mSettings.setCurrentVersion(mSettings.getLastVersion());
        mSettings.save();

        // Runs only after the new rows and settings are written, so it is given the new version's
        // timestamp.
        clearDatabase(timestamp);
    }

    /**
     * Calls deleteAll with the timestamp on all eight data services, then clear on the same
     * services in the same order.
     */
    private void clearDatabase(long timestamp) {
        DaoServiceFactory.getInstance().getService(CompanyDBService.class).deleteAll(timestamp);
        DaoServiceFactory.getInstance().getService(LocationDBService.class).deleteAll(timestamp);
        DaoServiceFactory.getInstance().getService(NewsDBService.class).deleteAll(timestamp);
        DaoServiceFactory.getInstance().getService(RewardDBService.class).deleteAll(timestamp);
        DaoServiceFactory.getInstance().getService(UserDBService.class).deleteAll(timestamp);
        DaoServiceFactory.getInstance().getService(LocationMapDBService.class).deleteAll(timestamp);
        DaoServiceFactory.getInstance().getService(JoinRewardLocationService.class).deleteAll(timestamp);
        DaoServiceFactory.getInstance().getService(JoinNewsLocationService.class).deleteAll(timestamp);

        DaoServiceFactory.getInstance().getService(CompanyDBService.class).clear();
        DaoServiceFactory.getInstance().getService(LocationDBService.class).clear();
        DaoServiceFactory.getInstance().getService(NewsDBService.class).clear();
        DaoServiceFactory.getInstance().getService(RewardDBService.class).clear();
        DaoServiceFactory.getInstance().getService(UserDBService.class).clear();
        DaoServiceFactory.getInstance().getService(LocationMapDBService.class).clear();
        DaoServiceFactory.getInstance().getService(JoinRewardLocationService.class).clear();
        DaoServiceFactory.getInstance().getService(JoinNewsLocationService.class).clear();
    }

    private void runPermission() {
        // Runtime permissions apply only from Android M. initPermission is called before the
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((BaseActivity) getActivity()).initPermission();

            List<String> permissions = new ArrayList<String>();
            permissions.add(Manifest.permission.CALL_PHONE);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

            List<String> permissionsDenied = ((BaseActivity) getActivity()).checkPermission(permissions);

            // When any permission is missing, the full list of three is requested with request
            // code 2, not only the denied ones. When all are granted, nothing is requested.
            if (!permissionsDenied.isEmpty()) {
                ((BaseActivity) getActivity()).requestPermissions(permissions, 2);
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_login;
    }
}
