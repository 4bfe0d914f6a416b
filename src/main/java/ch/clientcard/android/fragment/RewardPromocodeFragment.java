/*
 * Shows a claimed reward together with either a QR code or a promo code issued by the server.
 * update reloads the reward and the first user through initDataModel and then fills the views. The
 * PROMOCODE argument chooses the mode: without it a QR code of the user and reward ids is drawn,
 * and with it the code is shown as text that a long press copies to the clipboard. The Done button
 * goes back.
 */
package ch.clientcard.android.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.utils.AsyncImageLoader;
import ch.clientcard.android.utils.QRCodeEncoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.List;

public class RewardPromocodeFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Argument key that is package-visible so RewardDetailFragment can pass an issued code; when
     * it is absent, the screen falls back to QR mode.
     */
    static final String PROMOCODE = "PROMOCODE";

    private long mLastClickTime = 0;
    /**
     * Re-read from the arguments on every update, so a refresh keeps the same mode.
     */
    private String promocode = null;

    private View mDone;
    private Reward mReward;
    private User mUser;

    private TextView mRewardTitle;
    private ImageView mRewardImage;
    private ProgressBar mProgressBar;
    private TextView mDiscountLabel;
    private TextView mRewardPrice;
    private ImageView mQrCode;
    private View mQrCodeLayout;
    private TextView mQrCodeDescription;
    private View mPromocodeLayout;
    private TextView mPromocodeText;
    private ClipboardManager clipboard;

    @Override
    protected void initData(Bundle savedInstanceState) {
        update(mSettings.getCurrentVersion());
    }

    /**
     * Returns false without changing views when the reward or user is missing. The clipboard is
     * fetched only after the views are filled and is used later by onLongClick.
     */
    private boolean update(long currentVersion) {
        if (!initDataModel(currentVersion)) return false;

        if (mReward.getImageUrl() != null && !mReward.getImageUrl().isEmpty()) {
            AsyncImageLoader.getInstance(getContext()).loadTransformImage(mReward.getImageUrl(), mRewardImage, mProgressBar, null, mReward.getAspectRatio());
        }

        mRewardTitle.setText(mReward.getTitle());

        String offerValue;
        if (!mReward.getOfferValue().isEmpty() && !mReward.getCurrency().isEmpty())
            offerValue = getResources().getString(R.string.offer_template, mReward.getOfferValue(), mReward.getCurrency());
        else offerValue = mReward.getOfferValue();
        mRewardPrice.setText(offerValue);

        mDiscountLabel.setText(mReward.getDiscountLabel());

        // The two modes are exclusive: the QR layout and its description show together, or the
        // promo code layout shows alone.
        if (promocode == null) {
            mQrCodeLayout.setVisibility(View.VISIBLE);
            mQrCodeDescription.setVisibility(View.VISIBLE);
            mPromocodeLayout.setVisibility(View.GONE);

            qrImageInit();
        } else {
            mQrCodeLayout.setVisibility(View.GONE);
            mQrCodeDescription.setVisibility(View.GONE);
            mPromocodeLayout.setVisibility(View.VISIBLE);

            mPromocodeText.setText(promocode);
        }

        clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);

        return true;
    }

    /**
     * Same lookup as the detail screen but without companies. It reads the promocode before any
     * query, so that value is set even when it returns false.
     */
    private boolean initDataModel(long currentVersion) {
        int rewardId = getArguments().getInt("ID_TAG", -1);
        promocode = getArguments().getString(PROMOCODE);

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

        return true;
    }

    /**
     * For user id 12 and reward id 34 the encoded text is "12#34". The bitmap is drawn in the
     * silver color; on a WriterException it is only logged and the QR view keeps its previous
     * image.
     */
    private void qrImageInit() {
        String data = mUser.getMId() + "#" + mReward.getMId();
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(data, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 500);

        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap(getResources().getColor(R.color.silver));
            mQrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            Log.e(RewardPromocodeFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    @Override
    protected void mapViews(View v) {
        mDone = v.findViewById(R.id.doneBtn);
        mRewardTitle = (TextView) v.findViewById(R.id.rewardTitle);
        mRewardPrice = (TextView) v.findViewById(R.id.rewardPrice);
        // The original price is struck through, as on the detail screen.
        mRewardPrice.setPaintFlags(mRewardPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mRewardImage = (ImageView) v.findViewById(R.id.rewardImage);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mQrCode = (ImageView) v.findViewById(R.id.qrCode);
        mDiscountLabel = (TextView) v.findViewById(R.id.discountLabel);
        mQrCodeLayout = v.findViewById(R.id.qrCodeLayout);
        mQrCodeDescription = (TextView) v.findViewById(R.id.qrCodeDescription);
        mPromocodeLayout = v.findViewById(R.id.promocodeLayout);
        mPromocodeText = (TextView) v.findViewById(R.id.promocodeText);
    }

    @Override
    protected void initActions() {
        // Only Done gets a click listener; the code text reacts to long presses alone.
        mDone.setOnClickListener(this);
        mPromocodeText.setOnLongClickListener(this);
    }

    /**
     * Only looks up the toolbar view and does not call the base implementation, so nothing else is
     * configured on it.
     */
    @Override
    public void initToolbar(View v) {
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        if (mToolbar == null)
            return;
    }

    @Override
    public String getPopBackStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        return RewardPromocodeFragment.class.getName() + hashCode();
    }

    public static String getGlobalTag() {
        return RewardPromocodeFragment.class.getName();
    }

    /**
     * The debounce only guards Done, and pressing it goes back through the activity's back
     * handling.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doneBtn:
                // Preventing multiple clicks
                if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Copies the visible code with the label "Promocode", gives haptic feedback and shows a toast.
     * Returning false reports the long press as not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.promocodeText:
                ClipData clip = ClipData.newPlainText("Promocode", mPromocodeText.getText());
                clipboard.setPrimaryClip(clip);
                mPromocodeText.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                Toast.makeText(requireContext(), getString(R.string.promocode_copied), Toast.LENGTH_LONG).show();
                break;
        }

        return false;
    }

    /**
     * Rereads the data for the new version and redraws with the same PROMOCODE argument.
     */
    @Override
    public boolean refresh(long currentVersion) {
        return update(currentVersion);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rewards_promocode;
    }
}
