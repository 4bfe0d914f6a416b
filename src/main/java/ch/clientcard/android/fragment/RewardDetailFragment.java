/*
 * Shows one reward from the local database for a given data version and lets the user open its
 * notes, its locations, or claim it. update first calls initDataModel to read the reward, the
 * first user and the first company, and then fills the view fields that mapViews assigned; refresh
 * runs the same path with a new version. A claim starts in onClick, goes through checkPoints, and
 * then either opens RewardPromocodeFragment directly or shows PromocodeDialog. That dialog calls
 * back onGetPromocode, which runs a network request and ends in the code screen or an ErrorDialog.
 * showPromoCodes and mCompanyListSize carry company settings from initDataModel to the click and
 * layout logic.
 */
package ch.clientcard.android.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.LocationMap;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.dialog.ErrorDialog;
import ch.clientcard.android.dialog.ErrorDialogListener;
import ch.clientcard.android.dialog.PromocodeDialog;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.service.robospice.clientcard.PromoCodeResult;
import ch.clientcard.android.service.robospice.data.PromoCodeToken;
import ch.clientcard.android.service.robospice.request.GetPromocodeRequest;
import ch.clientcard.android.utils.AsyncImageLoader;
import ch.clientcard.android.utils.DialogUtil;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RewardDetailFragment extends BaseFragment implements
        View.OnClickListener,
        PromocodeDialog.PromocodeDialogListener,
        ErrorDialogListener {

    /**
     * Status in PromoCodeResult that means no code was issued; it sends the user to an ErrorDialog
     * tagged PROMO_CODES_ARE_OVER instead of the code screen.
     */
    private static final int ERROR_CODE = 400;

    /**
     * Shared by both buttons in onClick, so a tap on one blocks a tap on the other within the
     * debounce interval.
     */
    private long mLastClickTime = 0;
    /**
     * Kept apart from mLastClickTime so a location tap does not delay a button tap; it starts at
     * the default 0.
     */
    private long mLastLocationClickTime;

    /**
     * True only when the first company's promo code field is exactly "1"; it picks the
     * dialog-plus-request path over opening the code screen directly.
     */
    private boolean showPromoCodes = false;

    private Reward mReward;
    private User mUser;

    private TextView mRewardTitle;
    private ImageView mRewardImage;
    private ProgressBar mProgressBar;
    private TextView mDiscountLabel;
    private TextView mGetRewardBtn;
    private TextView mPointsCount;
    private TextView rewardPointsText;
    private View mPointsWrapper;
    private TextView mValidUntil;
    private TextView mValidWith;
    private TextView mRewardPrice;
    private View mRewardLocation;
    private TextView mRewardLocationText;
    private View mInfoBtn;
    private TextView mWelcomeBonusText;
    /**
     * Location count of the first company; a value of 1 hides the location row, otherwise it is
     * the threshold between "first + n" and the "all locations" text.
     */
    private int mCompanyListSize;
    /**
     * Ignores taps inside the configured interval, then turns each reward location id into an int
     * and hands the list to MainActivity.openLocationList.
     */
    private final View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Preventing multiple clicks
            if (SystemClock.elapsedRealtime() - mLastLocationClickTime < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
                return;
            }
            mLastLocationClickTime = SystemClock.elapsedRealtime();

            ArrayList<Integer> locationsIdList = new ArrayList<>();
            List<LocationMap> locationList = mReward.getLocations();
            for (LocationMap locationMap: locationList) {
                locationsIdList.add(locationMap.getId().intValue());
            }
            ((MainActivity)getContext()).openLocationList(locationsIdList);
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The boolean from update is dropped, so missing data leaves the freshly mapped views
        // empty.
        update(mSettings.getCurrentVersion());
    }

    /**
     * Returns false before touching any view when a lookup in initDataModel fails, so the screen
     * keeps its previous content.
     */
    private boolean update(long currentVersion) {
        if (!initDataModel(currentVersion)) return false;

        // The image is only requested for a non-empty URL; otherwise the image view keeps what it
        // had.
        if (mReward.getImageUrl() != null && !mReward.getImageUrl().isEmpty()) {
            AsyncImageLoader.getInstance(getContext()).loadTransformImage(mReward.getImageUrl(), mRewardImage, mProgressBar, null, mReward.getAspectRatio());
        }

        mRewardTitle.setText(mReward.getTitle());

        // With offer value "20" and currency "CHF", both strings go into offer_template; if either
        // one is empty, the raw offer value is shown alone. The price text is struck through in
        // mapViews.
        String offerValue;
        if (!mReward.getOfferValue().isEmpty() && !mReward.getCurrency().isEmpty())
            offerValue = getResources().getString(R.string.offer_template, mReward.getOfferValue(), mReward.getCurrency());
        else offerValue = mReward.getOfferValue();
        mRewardPrice.setText(offerValue);

        // Both branches hide the welcome bonus text; a requirement of zero points also hides the
        // whole points block.
        if (mReward.getRequiredPoints() == 0) {
            mWelcomeBonusText.setVisibility(View.GONE);
            mPointsWrapper.setVisibility(View.GONE);
        } else {
            mWelcomeBonusText.setVisibility(View.GONE);
            mPointsWrapper.setVisibility(View.VISIBLE);
            mPointsCount.setText(mReward.getRequiredPoints().toString());

            // The plural label is replaced only when the default language is not French; in French
            // the layout's own text stays. For example, 1 and 5 points pick different quantity
            // forms of points_plural.
            if (!(Locale.getDefault().getLanguage().equals("fr"))) {
                int points = mReward.getRequiredPoints();
                String pointsPlural = getContext().getResources().getQuantityString(R.plurals.points_plural, points, points);
                rewardPointsText.setText(pointsPlural);
            }
        }

        // A stored value in yyyy-MM-dd form is shown as dd/MM/yyyy; if parsing fails, the field
        // becomes INVISIBLE and keeps its space in the layout.
        try {
            Date validUntilDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mReward.getValidUntil());
            mValidUntil.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(validUntilDate));
        } catch (ParseException e) {
            Log.e(RewardDetailFragment.class.getSimpleName(), e.getMessage(), e);
            mValidUntil.setVisibility(View.INVISIBLE);
        }

        mValidWith.setText(mReward.getValidFor());

        // Without notes there is nothing for ReadFragment to show, so the info button is hidden.
        if (mReward.getNotes() == null || mReward.getNotes().isEmpty()) {
            mInfoBtn.setVisibility(View.GONE);
        }

        mDiscountLabel.setText(mReward.getDiscountLabel());

        // With 5 company locations: one reward location shows its name, 3 show "FirstName + 2",
        // and none, null or 5 or more show location_all.
        if (mCompanyListSize == 1) {
            mRewardLocation.setVisibility(View.GONE);
        } else {
            List<LocationMap> locationMaps = mReward.getLocations();
            String rewardLocation;
            if (locationMaps != null && locationMaps.size() == 1) {
                rewardLocation = locationMaps.get(0).getName();
            } else if (locationMaps != null &&  locationMaps.size() > 0 && locationMaps.size() < mCompanyListSize) {
                rewardLocation = locationMaps.get(0).getName() + " + " + (locationMaps.size() - 1);
            } else {
                rewardLocation = getContext().getResources().getString(R.string.location_all);
            }
            mRewardLocationText.setText(rewardLocation);
            mRewardLocation.setVisibility(View.VISIBLE);
        }

        // Set on every update, even when the row is hidden.
        mRewardLocation.setOnClickListener(locationClickListener);

        initRewardBtn();

        setTitle(getResources().getString(R.string.rewards));

        return true;
    }

    /**
     * Reads ID_TAG (default -1) from the arguments and takes the first match of each list. It
     * returns false at the first empty list, so the fields filled before that keep their new
     * values and the later ones keep their old values.
     */
    private boolean initDataModel(long currentVersion) {
        int rewardId = getArguments().getInt("ID_TAG", -1);

        List<Reward> rewards = DaoServiceFactory.getInstance().getService(RewardDBService.class).readAll(currentVersion, rewardId);
        if (rewards.isEmpty()) {
            // No reward found for the given identifier
            return false;
        } else {
            mReward = rewards.get(0);
        }

        List<User> users = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(currentVersion);
        if (users.isEmpty()) {
            return false;
        } else {
            mUser = users.get(0);
        }

        CompanyDBService companyDBService = DaoServiceFactory.getInstance().getService(CompanyDBService.class);
        List<Company> items = companyDBService.readAll(currentVersion);
        if (items.isEmpty())
            return false;
        else {
            mCompanyListSize = items.get(0).getLocations().size();
            showPromoCodes = items.get(0).getPromoCodes().equals("1");
        }

        return true;
    }

    /**
     * Only the style changes with the point balance; the text and the click listener stay, so
     * checkPoints repeats the comparison on tap. If reading points throws NumberFormatException,
     * the gray "not enough points" style is used.
     */
    private void initRewardBtn() {
        try {
            Integer userPoints = mUser.getPoints();
            Integer rewardPoints = mReward.getRequiredPoints();
            mGetRewardBtn.setText(getContext().getString(R.string.get_reward));
            if (userPoints < rewardPoints) {
                mGetRewardBtn.setBackgroundResource(R.drawable.button_background_stroke);
                mGetRewardBtn.setTextColor(getResources().getColor(R.color.button_gray));
            } else {
                mGetRewardBtn.setBackgroundResource(R.drawable.button_point_stroke_enabled);
                mGetRewardBtn.setTextColor(getResources().getColor(R.color.pointsColor));
            }
        } catch (NumberFormatException e) {
            mGetRewardBtn.setBackgroundResource(R.drawable.button_background_stroke);
            mGetRewardBtn.setTextColor(getResources().getColor(R.color.button_gray));
        }
    }

    /**
     * The strike-through flag is set once here, not in update.
     */
    @Override
    protected void mapViews(View v) {
        mRewardTitle = (TextView) v.findViewById(R.id.rewardTitle);
        mRewardPrice = (TextView) v.findViewById(R.id.rewardPrice);
        mRewardPrice.setPaintFlags(mRewardPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mRewardImage = (ImageView) v.findViewById(R.id.rewardImage);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mGetRewardBtn = (TextView) v.findViewById(R.id.getRewardBtn);
        mInfoBtn = v.findViewById(R.id.infoBtn);
        mPointsCount = (TextView) v.findViewById(R.id.pointsCount);
        rewardPointsText = (TextView) v.findViewById(R.id.rewardPointsText);
        mValidUntil = (TextView) v.findViewById(R.id.validUntil);
        mValidWith = (TextView) v.findViewById(R.id.validWith);
        mDiscountLabel = (TextView) v.findViewById(R.id.discountLabel);
        mWelcomeBonusText = (TextView) v.findViewById(R.id.welcomeBonusText);
        mPointsWrapper = v.findViewById(R.id.pointsWrapper);
        mRewardLocation = v.findViewById(R.id.locationView);
        mRewardLocationText = (TextView) v.findViewById(R.id.rewardLocationText);
    }

    /**
     * Gives the caller the same success flag as update, false when the reward, user or company for
     * that version is missing.
     */
    @Override
    public boolean refresh(long currentVersion) {
        return update(currentVersion);
    }

    @Override
    public String getPopBackStackTag() {
        return getGlobalTag();
    }

    /**
     * Adds hashCode so each instance gets its own name, while getPopBackStackTag shares one
     * class-wide tag.
     */
    @Override
    public String getFragmentName() {
        return RewardDetailFragment.class.getName() + hashCode();
    }

    public static String getGlobalTag() {
        return RewardDetailFragment.class.getName();
    }

    @Override
    protected void initActions() {
        mInfoBtn.setOnClickListener(this);
        mGetRewardBtn.setOnClickListener(this);
    }

    /**
     * Too few points shows a message through the child fragment manager. When promo codes are off,
     * only ID_TAG is passed, so RewardPromocodeFragment shows the QR code. A NumberFormatException
     * is only logged.
     */
    private void checkPoints() {
        try {
            Integer userPoints = mUser.getPoints();
            Integer rewardPoints = mReward.getRequiredPoints();
            if (userPoints < rewardPoints) {
                DialogUtil.showDialogMessage(getString(R.string.app_name), getResources().getString(R.string.not_enought_points), getChildFragmentManager(), null);
            } else {
                if (showPromoCodes) {
                    showPromocodeDialog();
                } else {
                    Bundle args = new Bundle();
                    args.putInt("ID_TAG", mReward.getMId());
                    ((MainActivity) getActivity()).openFragment(RewardPromocodeFragment.class, true, args);
                }
            }
        } catch (NumberFormatException e) {
            Log.e(RewardDetailFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * The target fragment and request code let the dialog call onGetPromocode on this fragment.
     */
    private void showPromocodeDialog() {
        //show dialog with new promocode
        PromocodeDialog promocodeDialog = new PromocodeDialog();

        Bundle args = new Bundle();
        args.putBoolean("FROM_ACTIVITY_TAG", false);
        promocodeDialog.setArguments(args);
        promocodeDialog.setTargetFragment(this, PromocodeDialog.PROMOCODE_REQUEST);
        promocodeDialog.show(getFragmentManager(), "PROMOCODE_DIALOG");
    }

    /**
     * Callback from PromocodeDialog once the user asks for a code.
     */
    @Override
    public void onGetPromocode() {
        requestPromocode();
    }

    /**
     * The progress dialog opens before the request, and each callback closes it before doing
     * anything else. The token pairs the stored user token with the reward id, and the request's
     * hashCode serves as the cache key.
     */
    private void requestPromocode() {
        DialogUtil.showProgressDialog(getFragmentManager());
        PromoCodeToken promoCodeToken = new PromoCodeToken(mSettings.getUserToken(), mReward.getMId());

        GetPromocodeRequest getPromocodeRequest = new GetPromocodeRequest(promoCodeToken);

        spiceManager.execute(getPromocodeRequest, getPromocodeRequest.hashCode(), -1L, new RequestListener<PromoCodeResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                DialogUtil.cancelProgressDialog(getFragmentManager());
                showError(e.getMessage());
            }

            @Override
            public void onRequestSuccess(PromoCodeResult result) {
                DialogUtil.cancelProgressDialog(getFragmentManager());

                ((MainActivity) getActivity()).startUpdate();

                // startUpdate above runs before this status check, so a data update starts whether
                // or not a code was issued. On success the code travels under
                // RewardPromocodeFragment.PROMOCODE, which makes that screen show text instead of
                // a QR code.
                if (result.getStatus() == ERROR_CODE) {
                    ErrorDialog errorDialog = new ErrorDialog();

                    Bundle args = new Bundle();
                    args.putBoolean("FROM_ACTIVITY_TAG", false);
                    errorDialog.setArguments(args);

                    errorDialog.setTargetFragment(RewardDetailFragment.this, ErrorDialog.PROMO_CODES_ARE_OVER);
                    errorDialog.show(getFragmentManager(), "TRY_AGAIN_DIALOG");
                } else {

                    Bundle args = new Bundle();
                    args.putInt("ID_TAG", mReward.getMId());
                    args.putString(RewardPromocodeFragment.PROMOCODE, result.getData().getPromoCode());

                    ((MainActivity) getActivity()).openFragment(RewardPromocodeFragment.class, true, args);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Preventing multiple clicks
        if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Taps from views other than the two registered buttons fall through to default and do
        // nothing.
        switch (v.getId()) {
            // ReadFragment gets only the reward id under ID_TAG.
            case R.id.infoBtn:
                Bundle infoArgs = new Bundle();
                infoArgs.putInt("ID_TAG", mReward.getMId());
                ((MainActivity) getActivity()).openFragment(ReadFragment.class, true, infoArgs);
                break;
            case R.id.getRewardBtn:
                checkPoints();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rewards_detail;
    }

    /**
     * Result from the ErrorDialog targeted in requestPromocode; it is ignored, so the screen stays
     * as it is.
     */
    @Override
    public void onErrorResult(int serviceCode, int resultCode, Intent data) {
    }
}
