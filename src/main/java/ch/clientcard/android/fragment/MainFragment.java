/*
 * MainFragment hosts a five-tab pager and runs the first-run intro and the popups opened from a
 * stored push or a welcome reward. mapViews builds the tabs, then the pager. The fourth tab (index
 * 3) is a shop, booking or about page, chosen from the first stored company's booking flag and
 * shop link, and refresh recomputes that choice and re-sets the adapter when it changes. The intro
 * starts with a welcome dialog while the showIntro setting is on. Finishing or skipping it clears
 * showIntro and lastPush and falls through to openPopup. The settings flags showIntro,
 * welcomeReward and lastPush tie the intro, the tab callbacks and the popups together.
 */
package ch.clientcard.android.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ch.clientcard.android.R;
import ch.clientcard.android.adapter.ToolbarPageAdapter;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.News;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.dialog.IntroDialog;
import ch.clientcard.android.dialog.IntroDialogListener;
import ch.clientcard.android.dialog.WelcomeDialog;
import ch.clientcard.android.events.NewsCountEvent;
import ch.clientcard.android.events.OnRefreshMecMobilePage;
import ch.clientcard.android.events.RewardsCountEvent;
import ch.clientcard.android.events.ShowPopupEvent;
import ch.clientcard.android.events.UpdateViewPagerEvent;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.NewsDBService;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.service.gcm.model.LangData;
import ch.clientcard.android.service.robospice.clientcard.LastObject;
import ch.clientcard.android.utils.DialogUtil;
import ch.clientcard.android.view.NonSwipableViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment implements IntroDialogListener {

    /**
     * Step numbers handled by onNextClick and onCircleClick; in each onNextClick case the step
     * constant passed to addItem is the next case of the same switch.
     */
    public static final int INTRO_TWO = 2;
    public static final int INTRO_THREE = 3;
    public static final int INTRO_FOUR = 4;
    public static final int INTRO_FIVE = 5;
    public static final int INTRO_SIX = 6;

    private ToolbarPageAdapter mAdapter;
    private TabLayout mTabLayout;
    private TextView tabNews;
    private TextView tabRewards;
    private ImageView tab3;
    /**
     * True only when the first stored company has booking enabled and the network was available at
     * the last initBooking; it keeps its old value when no company is stored.
     */
    private boolean booking = false;
    private NonSwipableViewPager mPager;
    /**
     * Shop link of the first stored company; getImageResForTab3 overwrites it only when a company
     * exists, so with an empty list the previous link stays, and a null link is handled by every
     * check.
     */
    private String mecLink = "";
    private boolean isBookingTabPriority = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void mapViews(final View view) {
        mTabLayout = view.findViewById(R.id.tab_layout);
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.transparent));
        mPager = view.findViewById(R.id.pager);
        // initTab must run before initPager because the adapter is built from booking and mecLink,
        // which initTab sets through initBooking and getImageResForTab3.
        initTab();
        initPager();
    }

    private void initTab() {
        isBookingTabPriority = getResources().getBoolean(R.bool.bookingTabPriority);
        // Runs before the fourth tab's icon is chosen, since getImageResForTab3 reads booking.
        initBooking();
        TabLayout.Tab tab = mTabLayout.newTab();
        tab.setCustomView(R.layout.tab_card);
        mTabLayout.addTab(tab);

        tab = mTabLayout.newTab();
        tab.setCustomView(initTabNews());
        mTabLayout.addTab(tab);

        tab = mTabLayout.newTab();
        tab.setCustomView(initTabRewards());
        mTabLayout.addTab(tab);

        tab = mTabLayout.newTab();
        tab.setCustomView(R.layout.tab_about);
        // Kept in a field so refresh can swap this icon later; inside tab_about the image has the
        // id tab1.
        tab3 = (ImageView) tab.getCustomView().findViewById(R.id.tab1);
        tab3.setImageResource(getImageResForTab3());
        mTabLayout.addTab(tab);

        tab = mTabLayout.newTab();
        tab.setCustomView(R.layout.tab_more);
        mTabLayout.addTab(tab);

        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    /**
     * Picks the fourth tab's icon in priority order. With bookingTabPriority and booking both
     * true, the booking icon wins even if a shop link exists. With priority false, link "x" and
     * booking true, the shop icon wins. With no link and booking true, the booking icon is used.
     * Otherwise the about icon is used.
     */
    private int getImageResForTab3(){
        List<Company> companies = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(mSettings.getCurrentVersion());
        if (companies != null && !companies.isEmpty()){
            mecLink = companies.get(0).getMecMobileUrl();
        }
        if (isBookingTabPriority && booking){
            return R.drawable.selectable_tab_bokking;
        }else if (mecLink != null && !mecLink.isEmpty()){
            return R.drawable.selectable_tab_shop;
        }else if (booking){
            return R.drawable.selectable_tab_bokking;
        }
        return R.drawable.selectable_tab_about;
    }

    private void initBooking() {
        List<Company> companies = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(mSettings.getCurrentVersion());
        if (companies != null && !companies.isEmpty()) {
            booking = companies.get(0).getBooking() && isNetworkAvailable();
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        // refresh dereferences mAdapter and tab3, so it needs mapViews to have built them first.
        refresh(mSettings.getCurrentVersion());
    }

    @Override
    protected void initActions() {
    }

    private void initPager() {

        // The pages stay in the child FragmentManager while the view is made again, so the
        // adapter that holds them is kept; a new one would add another set of five.
        if (mAdapter == null) {
            mAdapter = new ToolbarPageAdapter(getChildFragmentManager(), booking ,mecLink, isBookingTabPriority);
        }
        mPager.setAdapter(mAdapter);
        // With the limit at the page count, the pager keeps every page's fragment alive, not only
        // its neighbours.
        mPager.setOffscreenPageLimit(ToolbarPageAdapter.PAGE_COUNT);
        // Keeps the tab selection in step with swipes; the tab listener below does the reverse.
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int mCurrentPosition;

            @Override
            public void onPageSelected(final int position) {
                mCurrentPosition = position;
                // Page 3 shows the shop only when a shop link exists and booking does not take the
                // tab first. That page gets a white status bar with dark icons, and every other page
                // restores the default.
                if (position==3 && mecLink!=null && !mecLink.isEmpty() && !(isBookingTabPriority && booking)) {
                    setWebViewStatusBar();
                } else {
                    setDefaultStatusBar();
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                // The intro check waits until the scroll settles, using the position recorded in
                // onPageSelected.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    showIntroDialog(mCurrentPosition);
                }
            }
        });

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i("TAG", "reselected");
                // Reselecting index 3 posts a refresh for the shop page, whichever of the three
                // pages that tab currently shows.
                if (tab.getPosition()==3){
                    EventBus.getDefault().post(OnRefreshMecMobilePage.REFRESH);
                }
            }
        });
        // Runs on every view creation, so the welcome dialog or the pending popup is offered each
        // time the view is rebuilt.
        showWelcomeDialog();
    }

    private void showWelcomeDialog() {
        // While the intro is pending the welcome dialog opens; otherwise openPopup checks for a
        // welcome reward or a stored push.
        if (mSettings.isShowIntro()) {
            showWelcomeDialogInternal();
        } else {
            openPopup(ShowPopupEvent.SHOW_POPUP_EVENT);
        }
    }

    private void showWelcomeDialogInternal() {
        WelcomeDialog.Builder builder = new WelcomeDialog.Builder();
        builder.setTargetFragment(this, 1).setCompanyText(getResources().getString(R.string.company_name));
        List<User> users = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(mSettings.getCurrentVersion());
        // Only the first stored user's first name is shown; with no users the name stays unset.
        if (!users.isEmpty()) {
            builder.setNameText(users.get(0).getFirstName());
        }
        DialogUtil.openIntroScreen(builder.build(), getActivity().getSupportFragmentManager());
    }

    @Override
    public void onNextClick(int step, DialogFragment dialogFragment) {
        dialogFragment.dismiss();
        IntroDialog.IntroDialogBuilder builder = new IntroDialog.IntroDialogBuilder();
        builder.setTargetFragment(this, 1);
        // The highlight radius is half the diagonal of the QR square, so the circle encloses it:
        // qr_code_size 200 gives size 100 and radius (int) sqrt(20000) = 141.
        final int size = getResources().getDimensionPixelOffset(R.dimen.qr_code_size) / 2;
        final int radius = (int) Math.sqrt(size * size + size * size);
        int r = getResources().getDimensionPixelSize(R.dimen.reward_item_size);
        // The cast applies to the root before the halving: r 80 gives (int) sqrt(12800) = 113,
        // then 113 / 2 = 56.
        final int rewardRadius = (int) Math.sqrt(r * r + r * r) / 2;
        switch (step) {
            case INTRO_TWO:
                builder.addItem(R.string.next, R.string.intro_one, R.id.pointsLayout, radius, IntroDialog.GRAVITY_BOTTOM, IntroDialog.GRAVITY_TOP, 3, 0, INTRO_THREE, true, true);
                DialogUtil.openIntroScreen(builder.build(), getActivity().getSupportFragmentManager());
                break;
            case INTRO_THREE:
                builder.addItem(R.string.next, R.string.intro_two, R.id.qrCode, radius, IntroDialog.GRAVITY_BOTTOM, IntroDialog.GRAVITY_TOP, 3, 1, INTRO_FOUR, true, false);
                DialogUtil.openIntroScreen(builder.build(), getActivity().getSupportFragmentManager());
                break;
            case INTRO_FOUR:
                builder.addItem(R.string.lets_start, R.string.intro_three, R.id.tabRewards, rewardRadius, IntroDialog.GRAVITY_BOTTOM, IntroDialog.GRAVITY_TOP, 3, 2, INTRO_FIVE, true, false);
                DialogUtil.openIntroScreen(builder.build(), getActivity().getSupportFragmentManager());
                break;
            case INTRO_SIX:
                // showIntro was already cleared in showIntroDialog, so openPopup goes ahead here.
                openPopup(null);
                break;
            case INTRO_FIVE:
                // Ends the intro: clearing showIntro and saving it lets the following
                // showWelcomeDialog go to openPopup, and the empty lastPush makes openPopup stop
                // after the welcome-reward check.
                mSettings.setLastPush("");
                mSettings.setShowIntro(false);
                mSettings.save();
                dialogFragment.dismiss();
                showWelcomeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Only a tap on the circle at step five reacts, ending the intro the same way as onNextClick
     * does.
     */
    @Override
    public void onCircleClick(int step, DialogFragment dialogFragment) {
        switch (step) {
            case INTRO_FIVE:
                mSettings.setLastPush("");
                mSettings.setShowIntro(false);
                mSettings.save();
                dialogFragment.dismiss();
                showWelcomeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Skipping at any step ends the intro. showIntro goes false and lastPush empty, then
     * showWelcomeDialog reaches openPopup, which can only still show a welcome reward.
     */
    @Override
    public void onSkipClick(int step, DialogFragment dialogFragment) {
        mSettings.setLastPush("");
        mSettings.setShowIntro(false);
        mSettings.save();
        dialogFragment.dismiss();
        showWelcomeDialog();
    }

    /**
     * Index 2 is the rewards tab. The flag is cleared and saved before the dialog opens, so this
     * intro appears only once, and openPopup is no longer blocked when step six calls it.
     */
    private void showIntroDialog(int page) {
        if (page == 2) {
            if (mSettings.isShowIntro()) {
                mSettings.setShowIntro(false);
                mSettings.save();
                showRewardIntro();
            }
        }
    }

    private void showRewardIntro() {
        // Posting to the main looper runs the dialog as a later message instead of inside the
        // pager's scroll callback.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showRewardIntroInternal();
            }
        });
    }

    private void showRewardIntroInternal() {
        //check if welcome reward or rewards are loaded
        Integer welcome = mSettings.getWelcomeReward();
        // A reward intro needs a non-null welcome reward id and either that reward stored or any
        // reward for the current version. For example, welcome 0 with rewards stored still counts;
        // a null welcome never does.
        boolean rewardToShow = welcome != null && (DaoServiceFactory.getInstance().getService(RewardDBService.class).findRewardByID(String.valueOf(welcome)) != null || !DaoServiceFactory.getInstance().getService(RewardDBService.class).readAll(mSettings.getCurrentVersion()).isEmpty());
        if (!rewardToShow) {
            // With nothing to point at, the intro is dropped and the popup check runs directly.
            openPopup(null);
            return;
        }
        IntroDialog.IntroDialogBuilder builder = new IntroDialog.IntroDialogBuilder();
        final int size = getResources().getDimensionPixelOffset(R.dimen.qr_code_size) / 2;
        final int radius = (int) Math.sqrt(size * size + size * size);
        builder.setTargetFragment(this, 1);
        builder.addItem(R.string.got_it, R.string.intro_four, R.id.rewardPoints, radius, IntroDialog.GRAVITY_NONE, IntroDialog.GRAVITY_TOP, 1, 0, INTRO_SIX, false, false);
        DialogUtil.openIntroScreen(builder.build(), getActivity().getSupportFragmentManager());
    }

    private View initTabNews() {
        // Inflated with no parent; the counter stays hidden until a count event arrives.
        View tabNewsView = LayoutInflater.from(getActivity()).inflate(R.layout.tab_news, null);
        tabNews = (TextView) tabNewsView.findViewById(R.id.txtCount);
        tabNews.setVisibility(View.GONE);
        return tabNewsView;
    }

    private View initTabRewards() {
        View tabRewardsView = LayoutInflater.from(getActivity()).inflate(R.layout.tab_rewards, null);
        tabRewards = (TextView) tabRewardsView.findViewById(R.id.txtCount);
        tabRewards.setVisibility(View.GONE);
        return tabRewardsView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsCountEvent event) {
        // A count of 0 or less hides the badge, any positive count shows it.
        tabNews.setText(String.valueOf(event.getCount()));
        tabNews.setVisibility(event.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RewardsCountEvent event) {
        tabRewards.setText(String.valueOf(event.getCount()));
        tabRewards.setVisibility(event.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getPopBackStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        return getPopBackStackTag();
    }

    public static String getGlobalTag() {
        return MainFragment.class.getName();
    }

    @Override
    public boolean refresh(long version) {
        // Recomputes booking, the shop link and the fourth tab's icon from the stored companies
        // before comparing them with what the adapter was built with.
        initBooking();
        tab3.setImageResource(getImageResForTab3());
        // Setting the adapter again makes the pager drop and re-create its pages when the booking
        // flag or the shop link changes. Otherwise only notifyDataSetChanged is called.
        if (mAdapter.isBooking() != booking || !TextUtils.equals(mAdapter.getMecLink(), mecLink)){
            mAdapter.setBooking(booking);
            mAdapter.setMecLink(mecLink);
            mPager.setAdapter(mAdapter);
        }
        // Called on every refresh so the pages can update their content even when the adapter was
        // not re-set.
        mAdapter.notifyDataSetChanged();
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateViewPagerEvent event) {
        // mPager is null until mapViews has run, so events arriving earlier are ignored.
        if (mPager != null) {
            refresh(mSettings.getCurrentVersion());
            // The refresh comes first so the page index applies to the updated adapter; false
            // jumps without animation.
            mPager.setCurrentItem(event.getPage(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openPopup(ShowPopupEvent event) {
        // Nothing is shown while the intro is still pending.
        if (mSettings.isShowIntro()) {
            return;
        }
        // Cancels every notification this app has posted before deciding what to show.
        clearPush();
        boolean rewardShown = false;
        Integer welcome = mSettings.getWelcomeReward();
        // A welcome reward id of 0 means none is pending; it is set to 0 after the dialog opens,
        // so each welcome reward is shown once.
        if (welcome != null && welcome != 0) {
            Reward reward = DaoServiceFactory.getInstance().getService(RewardDBService.class).findRewardByID(String.valueOf(welcome));
            if (reward != null) {
                rewardShown = true;
                showRewardDialog(reward);
                mSettings.setWelcomeReward(0);
                mSettings.save();
            }
        }
        // An empty lastPush means no push is waiting.
        if (mSettings.getLastPush().isEmpty()) {
            return;
        } else {
            try {
                // The stored push JSON is parsed, and its id is looked up first as a reward and
                // then as news. The first match is shown and clears lastPush; if neither matches,
                // lastPush stays for a later call.
                LastObject lastObject = new Gson().fromJson(mSettings.getLastPush(), LastObject.class);
                if (lastObject == null) {
                    return;
                }
                // When the welcome reward was shown, the push lookup is skipped and lastPush is
                // left as it is.
                if (!rewardShown) {
                    rewardShown = searchReward(lastObject.getId());
                }
                if (!rewardShown) {
                    rewardShown = searchNews(lastObject.getId());
                }
            } catch (Exception e) {
                Log.e(MainFragment.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

    private void clearPush() {
        NotificationManager notificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private boolean searchNews(final Integer id) {
        News news = DaoServiceFactory.getInstance().getService(NewsDBService.class).findNewsByID(String.valueOf(id));
        if (news != null) {
            showNewsDialog(news);
            mSettings.setLastPush("");
            mSettings.save();
            return true;
        }
        return false;
    }

    private boolean searchReward(final Integer id) {
        Reward reward = DaoServiceFactory.getInstance().getService(RewardDBService.class).findRewardByID(String.valueOf(id));
        if (reward != null) {
            showRewardDialog(reward);
            mSettings.setLastPush("");
            mSettings.save();
            return true;
        }
        return false;
    }

    private void dismissPushDialogs() {
        // Any dialog already open under this tag is dismissed, so a new reward or news popup
        // replaces it instead of stacking.
        Fragment fragmentPush = getActivity().getSupportFragmentManager().findFragmentByTag("PUSH_DIALOG_TAG");
        if (fragmentPush != null && fragmentPush instanceof DialogFragment) {
            ((DialogFragment) fragmentPush).dismiss();
        }
    }

    private void showRewardDialog(final Reward reward) {
        dismissPushDialogs();
        Bundle b = new Bundle();
        LangData data = new LangData();
        data.setImageUrl(reward.getImageUrl());
        data.setTitle(reward.getTitle());
        data.setPoints(reward.getRequiredPoints());
        // A null validity becomes an empty string before it goes into the dialog payload.
        data.setValidFor(reward.getValidFor() != null ? reward.getValidFor() : "");
        b.putSerializable("payload", data);
        b.putString("ID_TAG", reward.getMId().toString());
        DialogUtil.openRewardDialog(b, getActivity().getSupportFragmentManager());
    }

    private void showNewsDialog(final News news) {
        dismissPushDialogs();
        Bundle b = new Bundle();
        LangData data = new LangData();
        data.setImageUrl(news.getImageUrl());
        data.setTitle(news.getTitle());
        data.setText(news.getText());
        b.putSerializable("payload", data);
        b.putString("ID_TAG", news.getMId().toString());
        DialogUtil.openNewsDialog(b, getActivity().getSupportFragmentManager());
    }

    private void setWebViewStatusBar() {
        // The light status bar flag exists only from API 23, so older devices keep their status
        // bar unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = getActivity().getWindow().getDecorView();
            // This replaces all system UI flags with the light flag alone, while
            // setDefaultStatusBar clears only that bit and keeps the rest.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(),R.color.white));
        }
    }

    private void setDefaultStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = getActivity().getWindow().getDecorView();
            int flags = view.getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(),R.color.primary));
        }
    }

}
