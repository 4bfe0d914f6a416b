/*
 * Shows the notes of one reward as HTML whose links open a browser fragment, with a done button
 * that goes back. initData works out the version, and update works out the reward id, each from
 * the arguments, saved state or a default, then loads the reward and sets its text. update raises
 * mTextUpdated, and a global layout listener, attached only between onResume and onPause, then
 * stretches the content wrappers to fill the scroll view when the text is shorter.
 * onSaveInstanceState stores the id and version under the keys initData and update read back.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.RewardDBService;

import java.util.List;

public class ReadFragment extends BaseFragment
        implements View.OnClickListener {


    protected TextView mTextContent;
    private View mDone;
    private View mContentWrapper;
    private View mTextContentWrapper;
    private ScrollView mScroll;
    private TextView mTitleText;

    /**
     * Id of the reward to show; -1 means none was supplied, and update then returns false without
     * touching the views.
     */
    private Integer mId = -1;
    private long mVersion;
    private long mLastClickTime = 0;
    /**
     * Raised by update and cleared by the layout listener, so the wrappers are resized once per
     * text change.
     */
    private boolean mTextUpdated = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Precedence is arguments, then saved state, then the current settings version; e.g. a
        // saved 5 with no VERSION argument gives 5, while an argument of 7 gives 7. getArguments
        // must be non-null here.
        mVersion = mSettings.getCurrentVersion();
        if(savedInstanceState != null)
            mVersion = savedInstanceState.getLong("VERSION", mVersion);
        mVersion = getArguments().getLong("VERSION", mVersion);
        update(savedInstanceState, mVersion);
    }

    @Override
    public void initToolbar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (mToolbar == null)
            return;
    }

    protected boolean update(Bundle savedInstanceState, long version) {
        // The id follows the same order: the argument, else the saved id, else -1.
        if(savedInstanceState != null)
            mId = savedInstanceState.getInt("ID_TAG", -1);
        mId = getArguments().getInt("ID_TAG", mId);

        if(mId == -1)
            return false;

        // Only the first reward matching version and id is shown; with none, false is returned and
        // the earlier title and text stay.
        List<Reward> rewards = DaoServiceFactory.getInstance().getService(RewardDBService.class).readAll(version, mId);
        if(rewards.isEmpty())
            return false;

        Reward reward = rewards.get(0);
        mTitleText.setText(getResources().getString(R.string.info));
        // Set before the text changes so the next layout pass, while resumed, resizes the
        // wrappers. They wrap the new text first, so a longer one is not cut to an earlier size.
        mTextUpdated = true;
        mContentWrapper.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTextContentWrapper.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setTextViewHTML(mTextContent, reward.getNotes());
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the listener is attached only while resumed, a text change made while paused
        // keeps mTextUpdated set and is sized on a layout pass after resuming.
        mScroll.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    public void onPause() {
        mScroll.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        super.onPause();
    }

    // after new text is set, stretches the content to fill the scroll view if it is shorter
    ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if(!mTextUpdated)
                return;

            ViewGroup.LayoutParams contentLayoutParams = mContentWrapper.getLayoutParams();
            ViewGroup.LayoutParams textContentLayoutParams = mTextContentWrapper.getLayoutParams();


            int scrollHeight = mScroll.getHeight(); // get scrollView height
            // When the content already reaches the scroll height, the WRAP_CONTENT heights set in
            // update are kept.
            if(mContentWrapper.getHeight() < scrollHeight) {
                contentLayoutParams.height = scrollHeight;
                // The text wrapper gets the scroll height less two outer margins, the corner
                // radius and the wave height, truncated to int; e.g. 1000 px with margin 16,
                // radius 20 and wave 40 gives 1000 - 32 - 20 - 40 = 908.
                textContentLayoutParams.height = (int) (scrollHeight
                        - getResources().getDimension(R.dimen.passport_text_margin_out) * 2
                        - getResources().getDimension(R.dimen.reward_corner_radius)
                        - getResources().getDimension(R.dimen.wave_layout_height));
            }
            // Cleared before the layout requests below, so the pass they trigger returns at the
            // flag check instead of resizing again in a loop.
            mTextUpdated = false;
            mContentWrapper.setLayoutParams(contentLayoutParams);
            mContentWrapper.invalidate();
            mContentWrapper.requestLayout();
            mTextContentWrapper.setLayoutParams(textContentLayoutParams);
            mTextContentWrapper.invalidate();
            mTextContentWrapper.requestLayout();

            mScroll.invalidate();
            mScroll.requestLayout();
        }
    };

    protected void setTextViewHTML(TextView text, String html) {
        // Html.fromHtml treats raw line breaks as whitespace, so they are turned into br tags
        // first; \r\n comes first in the alternation so a Windows line ending becomes one tag, not
        // two.
        String htmlWithBRs = html.replaceAll("(\r\n|\r|\n|\n\r)", "<br>");
        CharSequence sequence = Html.fromHtml(htmlWithBRs);
        SpannableStringBuilder seq = new SpannableStringBuilder(sequence);
        // Every URLSpan produced from the HTML anchors is swapped for a ClickableSpan that routes
        // the URL to openUrl.
        URLSpan[] urls = seq.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(seq, span);
        }
        text.setText(seq);
        // Without LinkMovementMethod the TextView does not pass taps on to its clickable spans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openUrl(span.getURL());
            }
        };
        // The new span takes the URL span's exact range and flags, and the URL span is removed so
        // only the new one handles taps on that range.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    private void openUrl(String url) {
        // The URL is passed to BrowsersFragment under the key url; the cast requires the host
        // activity to be a BaseActivity.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        ((BaseActivity)getActivity()).openFragment(BrowsersFragment.class, true, bundle);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read back in initData and update.
        outState.putInt("ID_TAG", mId);
        outState.putLong("VERSION", mVersion);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void mapViews(View view) {
        mTextContent = (TextView) view.findViewById(R.id.textContent);
        mDone = view.findViewById(R.id.doneBtn);
        mTitleText = (TextView) view.findViewById(R.id.titleText);
        mContentWrapper = view.findViewById(R.id.contentWrapper);
        mScroll = (ScrollView) view.findViewById(R.id.scroll);
        mTextContentWrapper = view.findViewById(R.id.textContentWrapper);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_read;
    }

    @Override
    public String getPopBackStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        return ReadFragment.class.getName() + this.hashCode();
    }

    public static String getGlobalTag() {
        return ReadFragment.class.getName();
    }

    @Override
    public boolean refresh(long version) {
        // Kept, so a screen made again from saved state shows this version.
        mVersion = version;
        // Passing null skips saved state, so the id comes from the arguments or the current mId;
        // the result is false when there is no id or no matching reward.
        return update(null, version);
    }

    @Override
    protected void initActions() {
        mDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.doneBtn) {
            // The debounce covers only the done button: a tap within the configured duration of
            // the last accepted one is dropped, and the timestamp moves only on accepted taps.
            if((SystemClock.elapsedRealtime() - mLastClickTime) <
                    getContext().getResources().getInteger(R.integer.double_click_prevent_duration))
                return;
            mLastClickTime = SystemClock.elapsedRealtime();

            getActivity().onBackPressed();
        }
    }
}
