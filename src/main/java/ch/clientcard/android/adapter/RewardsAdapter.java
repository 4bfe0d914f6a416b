/*
 * Binds Reward items into reward list rows, keeping each row's child views in a RewardHolder
 * stored as the row's tag so recycled rows skip the lookups. getView hands each item to its
 * holder, which fills in title, offer price, points, location summary and the unseen marker, and
 * wires two click handlers that call back into MainActivity. The owner must call setUser and
 * setCompanyListSize before rows are bound, since both feed the enabled state and the location
 * text. Row 0's measured height is kept for getFirstItemHeight, and image boxes are sized from the
 * width of the view passed as parent.
 */
package ch.clientcard.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.dao.db.models.LocationMap;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RewardsAdapter extends ArrayAdapter<Reward> {

    /**
     * View whose width minus horizontal padding sets the width of each reward image box.
     */
    private final View mParent;
    /**
     * Measured height of the row bound at position 0; stays 0 until that row is bound.
     */
    private int heightFirstElement = 0;
    private User mUser;
    /**
     * Count of distinct companies; 1 hides the location line and empties the list sent on location
     * clicks.
     */
    private int companyListSize = 0;

    public RewardsAdapter(Context context, int resource, List<Reward> items, View parent) {
        super(context, resource, items);
        mParent = parent;
    }

    public int getFirstItemHeight() {
        return heightFirstElement;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public void setCompanyListSize(int uniqueCompaniesCount) {
        this.companyListSize = uniqueCompaniesCount;
    }

    /**
     * Only freshly inflated rows get a new holder, so a recycled convertView is reused with the
     * holder already on its tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Reward model = getItem(position);
        View v = convertView;

        if (convertView == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_reward, null);

            if ( v.getTag() == null)
                v.setTag(new RewardHolder(v));
        }

        // Holds for both new and recycled rows because every row this adapter inflates gets a
        // holder on its tag.
        RewardHolder holder = (RewardHolder) v.getTag();
        if (model != null)
            holder.setModel(model, position);

        return v;
    }

    private class RewardHolder {

        private final View mView;
        private final TextView mRewardTitle;
        private final TextView mRewardPrice;
        private final ProgressBar mProgressBar;
        private final View mBottom;
        private final ImageView mRewardImage;
        private final RelativeLayout mTopWrapper;
        private final View mSeen;
        private final TextView mDiscountLabel;
        private final View mRewardPoints;
        private final View mRewardLocation;
        private final TextView mRewardPointsCount;
        private final TextView mRewardPointsText;
        private final TextView mRewardLocationText;

        /**
         * Per-holder click timestamps, so the double-click guard applies per row view rather than
         * across the whole list.
         */
        private long mLastClickTime;
        private long mLastLocationClickTime;
        private Reward mModel;

        private final View.OnClickListener listenerView = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap that comes sooner than double_click_prevent_duration milliseconds
                // after the last accepted one.
                if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources()
                        .getInteger(R.integer.double_click_prevent_duration))
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();

                // The adapter's Context must be a MainActivity, or this cast throws.
                MainActivity parentActivity = (MainActivity) getContext();
                parentActivity.openReward(mModel);
            }
        };

        private final View.OnClickListener locationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastLocationClickTime < getContext().getResources()
                        .getInteger(R.integer.double_click_prevent_duration))
                    return;
                mLastLocationClickTime = SystemClock.elapsedRealtime();

                ArrayList<Integer> clickedLocations = new ArrayList<>();
                List<LocationMap> rewardLocations = mModel.getLocations();
                // With a single company the list stays empty, so openLocationList gets no ids;
                // otherwise every location id of the reward is passed.
                if (companyListSize != 1) {
                    for (LocationMap rewardLocation : rewardLocations)
                        clickedLocations.add(rewardLocation.getId().intValue());
                }


                MainActivity parentActivity = (MainActivity) getContext();
                parentActivity.openLocationList(clickedLocations);
            }
        };

        public RewardHolder(View view) {
            mView = view;
            mRewardTitle = (TextView) view.findViewById(R.id.rewardTitle);
            mRewardPrice = (TextView) view.findViewById(R.id.rewardPrice);
            // Set once here because the holder stays with its view, so the strike-through survives
            // rebinding.
            mRewardPrice.setPaintFlags(mRewardPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mTopWrapper = (RelativeLayout) view.findViewById(R.id.topWrapper);
            mRewardImage = (ImageView) view.findViewById(R.id.rewardImage);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            mRewardPoints = view.findViewById(R.id.rewardPoints);
            mRewardPointsCount = (TextView) view.findViewById(R.id.rewardPointsCount);
            mRewardPointsText = (TextView) view.findViewById(R.id.rewardPointsText);
            mRewardLocation = view.findViewById(R.id.rewardLocation);
            mRewardLocationText = (TextView) view.findViewById(R.id.rewardLocationText);
            mDiscountLabel = (TextView) view.findViewById(R.id.discountLabel);
            mBottom = view.findViewById(R.id.bottom);
            mBottom.invalidate();
            mSeen = view.findViewById(R.id.seen);
        }

        private void setBtnEnabled(boolean state) {
            // Only the points widgets are toggled, so the row itself stays clickable even when the
            // reward is out of reach.
            mRewardPoints.setEnabled(state);
            mRewardPointsCount.setEnabled(state);
            mRewardPointsText.setEnabled(state);
        }

        public void setModel(Reward model, int position) {
            mModel = model;
            // Listeners read mModel when tapped, so a recycled row opens whatever reward it was
            // bound to last.
            mView.setOnClickListener(listenerView);

            if (mModel.getAspectRatio() != null)
                setLayoutParams(mTopWrapper, mModel.getAspectRatio());

            if (mModel.getImageUrl() != null && !mModel.getImageUrl().isEmpty()) {
                AsyncImageLoader.getInstance(getContext()).loadTransformImage(
                        mModel.getImageUrl(),
                        mRewardImage,
                        mProgressBar,
                        null,
                        mModel.getAspectRatio());
            }


            mRewardTitle.setText(mModel.getTitle());

            //  MARK: Reward offer text
            String offerText = "";
            // Formats with offer_template only when both value and currency are non-empty;
            // otherwise shows the raw offer value.
            if (!mModel.getOfferValue().isEmpty() && !mModel.getCurrency().isEmpty())
                offerText = getContext().getResources()
                            .getString(R.string.offer_template, mModel.getOfferValue(),
                                    mModel.getCurrency());
            else
                offerText = mModel.getOfferValue();
            mRewardPrice.setText(offerText);

            // Free rewards hide the crossed-out price.
            if(mModel.getRequiredPoints() == 0) {
                mRewardPrice.setVisibility(View.GONE);
            } else {
                mRewardPrice.setVisibility(View.VISIBLE);
            }

            mDiscountLabel.setText(mModel.getDiscountLabel());
            mRewardPointsCount.setText(mModel.getRequiredPoints().toString());

            mRewardPointsCount.setVisibility(mModel.getRequiredPoints() == 0 ? View.GONE : View.VISIBLE);
            int requiredPointsCount = mModel.getRequiredPoints();
            String plural =  getContext().getResources()
                    .getQuantityString(R.plurals.points_plural, requiredPointsCount, requiredPointsCount);
            String freePlural =  getContext().getResources().getString(R.string.free);

            // Free rewards show the free string instead of a points count, e.g. 50 required gives
            // the points_plural text for 50.
            mRewardPointsText.setText(mModel.getRequiredPoints() == 0 ? freePlural : plural);

            // Set state for button if user points less then requiredPoints
            try {
                // With no user set, points stay 0, so only rewards needing 0 points are enabled;
                // e.g. 40 points against 50 required disables the widgets.
                Integer points = 0;
                if (mUser != null)
                    points = mUser.getPoints();
                Integer neededPoints = mModel.getRequiredPoints();
                if (points >= neededPoints)
                    setBtnEnabled(true);
                else
                    setBtnEnabled(false);
            } catch(NumberFormatException e) {
                setBtnEnabled(false);
            }

            if (companyListSize == 1)
                mRewardLocation.setVisibility(View.GONE);
            else {
                List<LocationMap> rewardLocations = mModel.getLocations();

                String locationText;
                // Picks the text: one location shows its name; 3 of 5 companies shows "Name + 2";
                // none, null, or as many as companyListSize shows location_all.
                if (rewardLocations!= null && rewardLocations.size() == 1) {
                    locationText = rewardLocations.get(0).getName();
                } else if (rewardLocations != null && rewardLocations.size() > 0 &&
                        rewardLocations.size() < companyListSize)
                    locationText = rewardLocations.get(0).getName() +
                            " + " + (rewardLocations.size() - 1);
                else
                    locationText = getContext().getResources().getString(R.string.location_all);

                mRewardLocationText.setText(locationText);

                mRewardLocation.setVisibility(View.VISIBLE);
            }
            // Set even when the location line is hidden.
            mRewardLocation.setOnClickListener(locationClickListener);

            // Marker shows only when isSeen is explicitly false; INVISIBLE keeps its space so row
            // layout does not shift.
            if (mModel.getIsSeen()  != null) {
                mSeen.setVisibility(mModel.getIsSeen() == false ? View.VISIBLE : View.INVISIBLE);
            } else
                mSeen.setVisibility(View.INVISIBLE);
                

            // Measured with unspecified size so the height reflects content alone, not the list's
            // constraints.
            if (position == 0) {
                mView.measure(
                        View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED
                );
                heightFirstElement = mView.getMeasuredHeight();
            }
        }

        /**
         * Uses mParent's width at bind time; e.g. width 1080 with padding 32 on each side gives
         * 1016, and ratio 0.5 gives height 508.
         */
        private void setLayoutParams(ViewGroup relativeLayout, float aspectRatio) {
            int parentPadding = (mParent.getPaddingLeft() +
                    mParent.getPaddingRight());
            int imageWidth = mParent.getWidth() - parentPadding;
            int imageHeight = (int)(imageWidth * aspectRatio);

            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            // Builds fresh params when the view has none, otherwise edits the existing ones in
            // place.
            if (layoutParams == null)
                layoutParams = new ViewGroup.LayoutParams(imageWidth, imageHeight);
            else {
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
            }

            relativeLayout.setLayoutParams(layoutParams);
        }

    }
}
