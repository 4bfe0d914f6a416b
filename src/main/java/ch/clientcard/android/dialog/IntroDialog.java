/*
 * Shows one full-screen, non-cancelable step of a guided intro, with a hint circle over a target
 * view and a text block above or below it. IntroDialogBuilder packs an ItemData into the
 * arguments, and onCreateDialog unpacks it, inflates dialog_hint, fills the views and measures the
 * target and content. The position fields start at -1, and updateViewPosition acts only once every
 * one of them has been measured, either immediately or from one-shot layout listeners. The next,
 * skip and circle clicks are forwarded to the target fragment as IntroDialogListener together with
 * the nextIntro value.
 */
package ch.clientcard.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ch.clientcard.android.R;
import ch.clientcard.android.view.HintView;

public class IntroDialog extends DialogFragment {

    private static final String TAG_ITEM_DATA = "TAG_ITEM_DATA";
    private static final String TAG_POSITION = "TAG_POSITION";

    /**
     * These values serve both arrowPosition (which arrow is visible) and gravity (where the text
     * goes); GRAVITY_NONE hides both arrows, and as gravity it places the text above the target,
     * as GRAVITY_TOP does.
     */
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;
    public static final int GRAVITY_NONE = 2;

    private View mRootView;
    private View mContentLayout;

    private TextView mText;
    private TextView mNextButton;

    /**
     * A value of -1 means not yet measured; updateViewPosition returns early while any of these
     * five fields is still -1.
     */
    private int mPositionY = -1;
    private int mPositionX = -1;

    private int mContentHeight = -1;
    private int mRootTop = -1;
    private int mRootLeft = -1;

    private String mTextString;
    private String mTextButton;

    private HintView mHintView;

    private TextView mSkipBtn;
    private View mTopArrow;
    private View mBottomArrow;
    private LinearLayout mCounterLayout;

    private int mRadius;
    private int mTarget;
    private int mArrowPosition;
    private int mGravity;
    private int mTotalCount;
    private int mCurrentPosition;
    private int mNextIntro;
    private boolean mShowSkip;
    private boolean mShowSkipBottom;

    private ItemData mItemData;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    /**
     * The order matters: the item data is needed by updateView, the style must be set before
     * super.onCreateDialog creates the dialog, and the content view must exist before mapView
     * looks up views.
     */
    private Dialog createDialog(Bundle savedInstanceState) {
        fillData();
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The dialog closes neither on an outside touch nor on back, so the only way out is
        // through the listener callbacks.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        // Because the window fills the screen, the root view's screen origin can be subtracted
        // from target coordinates in updateViewPosition.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setContentView(getLayoutId());

        mapView(dialog);
        updateView();

        return dialog;
    }

    private void fillData() {
        mItemData = getArguments().getParcelable(TAG_ITEM_DATA);
        if (mItemData == null) {
            dismiss();
        }
    }

    private void updateView() {
        mTarget = mItemData.targetView;
        mRadius = mItemData.radius;
        // textResource and buttonResource are string resource ids, resolved here into the
        // displayed strings.
        mTextString = getResources().getString(mItemData.textResource);
        mTextButton = getResources().getString(mItemData.buttonResource);
        mArrowPosition = mItemData.arrowPosition;
        mGravity = mItemData.gravity;
        mTotalCount = mItemData.totalCount;
        mCurrentPosition = mItemData.position;
        mNextIntro = mItemData.nextIntro;
        mShowSkip = mItemData.showSkip;

        mShowSkipBottom = mItemData.mShowSkipBottom;

        fillView();
    }

    private void fillView() {
        // INVISIBLE rather than GONE keeps the space of the hidden arrow in the layout.
        mTopArrow.setVisibility(mArrowPosition == IntroDialog.GRAVITY_TOP ? View.VISIBLE : View.INVISIBLE);
        mBottomArrow.setVisibility(mArrowPosition == IntroDialog.GRAVITY_BOTTOM ? View.VISIBLE : View.INVISIBLE);
        fillCounters();
        mText.setText(mTextString);
        mNextButton.setText(mTextButton);
        // All three click handlers cast getTargetFragment to IntroDialogListener, so a target
        // fragment implementing it must be set through the builder before the dialog is shown.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IntroDialogListener)getTargetFragment()).onNextClick(mNextIntro, IntroDialog.this);
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The skip button is anchored at the end edge, either in the bottom or the top corner.
        if (mShowSkipBottom)
            lp.gravity = Gravity.END | Gravity.BOTTOM;
        else
            lp.gravity = Gravity.END | Gravity.TOP;
        mSkipBtn.setLayoutParams(lp);

        mSkipBtn.setVisibility(mShowSkip ? View.VISIBLE : View.GONE);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IntroDialogListener)getTargetFragment()).onSkipClick(mNextIntro, IntroDialog.this);
            }
        });
        mHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IntroDialogListener)getTargetFragment()).onCircleClick(mNextIntro, IntroDialog.this);
            }
        });
        // This is called last, after the views are filled, so that measurement reflects the final
        // text and counters.
        registerObservers();
    }

    /**
     * A sequence of a single step dismisses the dialog without adding dots. Otherwise it adds one
     * dot per step, with only the dot at mCurrentPosition enabled; for example, totalCount 3 and
     * position 1 give disabled, enabled, disabled. Each dot has weight 1 within a weight sum equal
     * to the total, so the dots share the row equally.
     */
    private void fillCounters() {
        if (mTotalCount == 1) {
            dismiss();
            return;
        }
        for (int i = 0; i < mTotalCount; i++) {
            View counter = new View(getActivity());
            counter.setBackgroundResource(R.drawable.background_intro_counter);
            counter.setEnabled(i == mCurrentPosition);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.intro_counter_size),
                    getResources().getDimensionPixelOffset(R.dimen.intro_counter_size)
            );
            params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.intro_counter_size);
            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.intro_counter_size);
            params.weight = 1;
            counter.setLayoutParams(params);
            mCounterLayout.setWeightSum(mTotalCount);
            mCounterLayout.addView(counter);
        }
    }

    /**
     * This makes two independent measurements: first the content height and the root's screen
     * origin, then the center of the target. Each is read at once, and if the value is still zero
     * because layout hasn't happened, a global layout listener reads it again. Every path ends in
     * updateViewPosition, which waits until both measurements are present.
     */
    private void registerObservers() {
        ViewTreeObserver viewObserver = mContentLayout.getViewTreeObserver();
        if (viewObserver.isAlive()) {
            mContentHeight = mContentLayout.getHeight();
            int[] location = new int[2];
            mRootView.getLocationOnScreen(location);
            mRootLeft = location[0];
            mRootTop = location[1];
            updateViewPosition();
            // A height of zero means the content has not been laid out yet.
            if (mContentHeight == 0) {
                viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so that it runs only once.
                        mContentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        mContentHeight = mContentLayout.getHeight();
                        int[] location = new int[2];
                        mRootView.getLocationOnScreen(location);
                        mRootLeft = location[0];
                        mRootTop = location[1];
                        updateViewPosition();
                    }
                });
            }
        }
        // The target is looked up by id in the activity; if it isn't found, the hint circle and
        // text are never positioned.
        final View target = getActivity().findViewById(mTarget);
        if (target == null) {
            return;
        }
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        // The hint is centered on the target: a target at (100, 400) measuring 200 by 80 gives
        // (200, 440).
        mPositionX = location[0] + target.getWidth() / 2;
        mPositionY = location[1] + target.getHeight() / 2;
        updateViewPosition();

        // Both coordinates being zero is taken to mean the target has not been laid out yet.
        if (mPositionX == 0 && mPositionY == 0) {
            ViewTreeObserver viewTreeObserver = target.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int[] location = new int[2];
                        target.getLocationOnScreen(location);
                        mPositionX = location[0] + target.getWidth() / 2;
                        mPositionY = location[1] + target.getHeight() / 2;
                        updateViewPosition();
                    }
                });
            }
        }
    }

    /**
     * This converts screen coordinates into coordinates relative to the root by subtracting the
     * root's origin, then places the text block below or above the circle with an inset gap. For
     * example, with posY 440, rootTop 0, radius 60, inset 16 and content height 200,
     * GRAVITY_BOTTOM gives a topMargin of 516, and any other gravity gives 440 - 200 - 60 - 16 =
     * 164.
     */
    public void updateViewPosition() {
        if (mPositionX == -1 || mPositionY == -1 || mContentHeight == -1 || mContentHeight == 0 || mRootTop == -1 || mRootLeft == -1) {
            return;
        }
        mHintView.setPosition(mPositionX - mRootLeft, mPositionY - mRootTop);
        mHintView.setRadius(mRadius);
        // The cast requires that the parent of contentLayout in dialog_hint is a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
        int inset = getResources().getDimensionPixelOffset(R.dimen.intro_dialog_inset);
        layoutParams.topMargin = mGravity == GRAVITY_BOTTOM ? mPositionY + mRadius - mRootTop + inset : mPositionY - mContentHeight - mRootTop - mRadius - inset;
        mContentLayout.setLayoutParams(layoutParams);
    }

    private void mapView(Dialog dialog) {
        mContentLayout = dialog.findViewById(R.id.contentLayout);
        mRootView = dialog.findViewById(R.id.rootView);
        mTopArrow = dialog.findViewById(R.id.topArrow);
        mBottomArrow = dialog.findViewById(R.id.bottomArrow);
        mCounterLayout = dialog.findViewById(R.id.counterLayout);
        mText = dialog.findViewById(R.id.text);
        mNextButton = dialog.findViewById(R.id.nextBtn);
        mHintView = dialog.findViewById(R.id.hintView);
        mSkipBtn = dialog.findViewById(R.id.skipBtn);
    }

    private int getLayoutId() {
        return R.layout.dialog_hint;
    }

    /**
     * Each builder creates one dialog instance, and build returns that same instance. Calling
     * addItem again replaces the earlier item, so only the last item is put into the arguments.
     */
    public static class IntroDialogBuilder {
        ItemData mItemData;
        private final IntroDialog mDialog;

        public IntroDialogBuilder() {
            mDialog = new IntroDialog();
            mDialog.setCancelable(false);
        }

        public IntroDialogBuilder addItem(int buttonResource, int textResource, int targetView, int radius, int arrowPosition, int gravity, int totalCount, int currentPosition, int nextIntro, boolean showSkip, boolean showSkipBottom) {
            mItemData = new ItemData(buttonResource, textResource, targetView, radius, arrowPosition, gravity, totalCount, currentPosition, nextIntro, showSkip, showSkipBottom);
            return this;
        }

        public IntroDialog build() {
            Bundle bundle = new Bundle();
            bundle.putParcelable(TAG_ITEM_DATA, mItemData);
            mDialog.setArguments(bundle);
            return mDialog;
        }

        public IntroDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
            mDialog.setTargetFragment(fragment, requestCode);
            return this;
        }
    }

    /**
     * The fields are written and read in the same order, textResource before buttonResource, which
     * differs from the constructor's order; the booleans are stored as the ints 1 and 0.
     */
    public static class ItemData implements Parcelable {

        private int buttonResource;
        private int textResource;
        private int targetView;
        private int radius;
        private int arrowPosition;
        private int gravity;
        private int totalCount;
        private int position;
        private int nextIntro;
        private boolean showSkip;

        /**
         * Both constructors overwrite this default.
         */
        private boolean mShowSkipBottom = false;

        public ItemData(int buttonResource, int textResource, int targetView, int radius, int arrowPosition, int gravity, int totalCount, int currentPosition, int nextIntro, boolean showSkip, boolean showSkipBottom) {
            this.buttonResource = buttonResource;
            this.textResource = textResource;
            this.targetView = targetView;
            this.radius = radius;
            this.arrowPosition = arrowPosition;
            this.gravity = gravity;
            this.totalCount = totalCount;
            this.position = currentPosition;
            this.nextIntro = nextIntro;
            this.showSkip = showSkip;

            mShowSkipBottom = showSkipBottom;
        }

        private ItemData(Parcel in) {
            textResource = in.readInt();
            buttonResource = in.readInt();
            targetView = in.readInt();
            radius = in.readInt();
            arrowPosition = in.readInt();
            gravity = in.readInt();
            totalCount = in.readInt();
            position = in.readInt();
            nextIntro = in.readInt();
            showSkip = in.readInt() == 1;
            mShowSkipBottom = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(textResource);
            dest.writeInt(buttonResource);
            dest.writeInt(targetView);
            dest.writeInt(radius);
            dest.writeInt(arrowPosition);
            dest.writeInt(gravity);
            dest.writeInt(totalCount);
            dest.writeInt(position);
            dest.writeInt(nextIntro);
            dest.writeInt(showSkip ? 1 : 0);
            dest.writeInt(mShowSkipBottom ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable requires this field to be named CREATOR; getParcelable uses it to rebuild the
         * item through the private Parcel constructor.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public ItemData createFromParcel(Parcel source) {
                return new ItemData(source);
            }

            @Override
            public ItemData[] newArray(int size) {
                return new ItemData[size];
            }
        };
    }
}
