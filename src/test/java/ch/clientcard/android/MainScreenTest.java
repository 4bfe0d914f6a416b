/*
 * Exercises the main screen reached after login: the pages built for the company, the intro
 * dialogs, push popups, data updates and logout. Every test gets a fresh AppRun from start,
 * stopped after the test; tests log in either past the intro or into it, and assert on pages,
 * dialogs found by tag, toasts and Settings values. pushDialog looks up the popup by its tag and
 * is used only where a popup is expected.
 */
package ch.clientcard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ch.clientcard.android.adapter.ToolbarPageAdapter;
import ch.clientcard.android.dialog.WelcomeDialog;
import ch.clientcard.android.fragment.BookingFragment;
import ch.clientcard.android.fragment.CardFragment;
import ch.clientcard.android.fragment.CompanyFragment;
import ch.clientcard.android.fragment.LoginFragment;
import ch.clientcard.android.fragment.MecShopFragment;
import ch.clientcard.android.fragment.MoreFragment;
import ch.clientcard.android.fragment.NewsFragment;
import ch.clientcard.android.fragment.PreviewFragment;
import ch.clientcard.android.fragment.RewardDetailFragment;
import ch.clientcard.android.fragment.RewardsFragment;
import ch.clientcard.android.utils.DialogUtil;
import ch.clientcard.android.utils.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The main screen after login: its five pages, the intro, the popups, the data update and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AppRun app;

    @Before
    public void start() throws Exception {
        app = new AppRun(0);
    }

    @After
    public void stop() {
        app.stop();
    }

    private Dialog pushDialog() {
        return ((androidx.fragment.app.DialogFragment) app.activity().getSupportFragmentManager().findFragmentByTag(DialogUtil.PUSH_DIALOG_TAG)).getDialog();
    }

    @Test
    public void fivePagesShowCardNewsRewardsCompanyMoreWithBadges() throws Exception {
        // The tab texts after the first are the badge counts 1 and 2 before News and Rewards.
        app.loginAfterIntro("anna@example.com", "secret");
        List<Fragment> pages = app.screen().getChildFragmentManager().getFragments();
        assertEquals(5, pages.size());
        assertTrue(pages.get(0) instanceof CardFragment && pages.get(1) instanceof NewsFragment && pages.get(2) instanceof RewardsFragment
                && pages.get(3) instanceof CompanyFragment && pages.get(4) instanceof MoreFragment);
        assertEquals("120 points", ((TextView) app.page(0).getView().findViewById(R.id.pointsCount)).getText().toString());
        assertNotNull(((ImageView) app.page(0).getView().findViewById(R.id.qrCode)).getDrawable());
        assertEquals("Anna Meier", ((TextView) app.page(4).getView().findViewById(R.id.userName)).getText().toString());
        assertEquals(List.of("1", "News", "2", "Rewards"), AppRun.visibleTexts(app.find(R.id.tab_layout)).subList(1, 5));

        // 100 points are enough for the second reward, not for the 300 of the third
        ListView rewards = app.page(2).getView().findViewById(R.id.listRewards);
        assertTrue(rewards.getChildAt(1).findViewById(R.id.rewardPoints).isEnabled());
        assertFalse(rewards.getChildAt(2).findViewById(R.id.rewardPoints).isEnabled());

        // Tapping the second reward row opens its detail with ID_TAG 2.
        app.tap(rewards.getChildAt(1));
        assertTrue(app.screen() instanceof RewardDetailFragment);
        assertEquals(2, app.screen().getArguments().getInt("ID_TAG"));
    }

    @Test
    public void rewardsWithoutStoredUserCountZeroPoints() throws Exception {
        // In the preview no user is stored, so only the first reward is enabled and the second is
        // not.
        app.tap(app.find(R.id.loginWithoutRegistration));
        app.waitFor(() -> app.screen() instanceof PreviewFragment && app.screen().getView() != null);
        ListView rewards = (ListView) app.find(R.id.listRewards);
        assertTrue(rewards.getChildAt(0).findViewById(R.id.rewardPoints).isEnabled());
        assertFalse(rewards.getChildAt(1).findViewById(R.id.rewardPoints).isEnabled());
    }

    @Test
    public void pageThreeFollowsCompanyFlags() {
        // Traced cases: with the second argument false, page 3 is the company page even when the
        // last is true. With it true, a true last argument gives booking. A false last argument
        // gives the shop when the URL is non-empty and booking when it is empty.
        assertTrue(new ToolbarPageAdapter(null, true, "https://shop", true).getItem(3) instanceof BookingFragment);
        assertTrue(new ToolbarPageAdapter(null, true, "https://shop", false).getItem(3) instanceof MecShopFragment);
        assertTrue(new ToolbarPageAdapter(null, true, "", false).getItem(3) instanceof BookingFragment);
        assertTrue(new ToolbarPageAdapter(null, false, null, true).getItem(3) instanceof CompanyFragment);
    }

    @Test
    public void introStepsEndWithWelcomeRewardShownOnceAndItsButtonOpensRewards() throws Exception {
        // Login without skipping shows the intro under its tag; four dialogs are stepped through
        // with next. At the end the intro flag is off and the welcome reward falls from 1 to 0.
        // The welcome popup's positive button moves the pager to page 2.
        app.login("anna@example.com", "secret");
        assertTrue(app.activity().getSupportFragmentManager().findFragmentByTag(DialogUtil.INTRO_DIALOG_TAG) instanceof WelcomeDialog);
        for (String text : new String[]{"Hello Anna!", "Here you see your points.", "Show this code to collect points.", "Here are your rewards."}) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(AppRun.visibleTexts(dialog.getWindow().getDecorView()).contains(text));
            app.tap(dialog.findViewById(R.id.nextBtn));
        }
        assertFalse(Settings.getInstance().isShowIntro());
        assertEquals(Integer.valueOf(0), Settings.getInstance().getWelcomeReward());
        Dialog popup = pushDialog();
        assertTrue(AppRun.visibleTexts(popup.getWindow().getDecorView()).contains("Welcome lash lift"));
        app.tap(((AlertDialog) popup).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(2, ((ViewPager) app.find(R.id.pager)).getCurrentItem());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void introBoxesOfCardPageLieOnScreenAndNextLeadsOn() throws Exception {
        app.login("anna@example.com", "secret");
        app.tap(ShadowDialog.getLatestDialog().findViewById(R.id.nextBtn));
        for (String text : new String[]{"Here you see your points.", "Show this code to collect points."}) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(AppRun.visibleTexts(dialog.getWindow().getDecorView()).contains(text));
            View box = dialog.findViewById(R.id.contentLayout);
            int[] top = new int[2];
            box.getLocationOnScreen(top);
            assertTrue(top[1] >= 0 && top[1] + box.getHeight() <= dialog.getWindow().getDecorView().getHeight());
            app.tap(dialog.findViewById(R.id.nextBtn));
        }
        assertTrue(AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Here are your rewards."));
    }

    @Test
    public void skipEndsIntroAndDropsStoredPush() throws Exception {
        // A push stored before login is dropped when the intro is skipped, as is the intro itself.
        Settings.getInstance().setLastPush("{\"id\": 21}");
        Settings.getInstance().save();
        app.login("anna@example.com", "secret");
        app.tap(ShadowDialog.getLatestDialog().findViewById(R.id.skipBtn));
        assertFalse(Settings.getInstance().isShowIntro());
        assertEquals("", Settings.getInstance().getLastPush());
    }

    @Test
    public void pushOpensMatchingNewsAndKeepsUnmatchedPush() throws Exception {
        app.loginAfterIntro("anna@example.com", "secret");

        // A push with id 999 matching no news stays stored. Id 21 matches a news item, clears the
        // stored push, shows its text and its positive button moves the pager to page 1.
        app.controller.newIntent(new Intent(app.activity(), MainActivity.class).putExtra(MainActivity.PUSH_EXTRA, "{\"id\": 999}"));
        app.idle();
        assertEquals("{\"id\": 999}", Settings.getInstance().getLastPush());

        app.controller.newIntent(new Intent(app.activity(), MainActivity.class).putExtra(MainActivity.PUSH_EXTRA, "{\"id\": 21}"));
        app.idle();
        assertEquals("", Settings.getInstance().getLastPush());
        assertTrue(AppRun.visibleTexts(pushDialog().getWindow().getDecorView()).contains("Our second studio opened on Parkway."));
        app.tap(((AlertDialog) pushDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, ((ViewPager) app.find(R.id.pager)).getCurrentItem());
    }

    @Test
    public void updateStoresNewVersionAndUnknownTokenIsRefused() throws Exception {
        app.loginAfterIntro("anna@example.com", "secret");
        // An update keeps the 120 points. With a token the server does not know, the next update
        // shows the Unknown token toast and leaves the stored version as it was.
        app.update();
        assertEquals("120 points", ((TextView) app.page(0).getView().findViewById(R.id.pointsCount)).getText().toString());

        long updated = Settings.getInstance().getCurrentVersion();
        Settings.getInstance().setUserToken("not-a-token");
        app.activity().startUpdate();
        app.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unknown token", ShadowToast.getTextOfLatestToast());
        assertEquals(updated, Settings.getInstance().getCurrentVersion());
    }

    @Test
    public void welcomeRewardPopupShowsOnceAcrossLogoutAndLogin() throws Exception {
        app.loginAfterIntro("anna@example.com", "secret");
        // The permission request of the login screen is refused before logging in again; no
        // welcome popup appears, since the reward was already shown.
        app.tap(app.page(4).getView().findViewById(R.id.logoutBtn));
        app.waitFor(() -> app.screen() instanceof LoginFragment);
        app.answerPermissionRequest(false);
        app.login("anna@example.com", "secret");
        assertEquals(null, app.activity().getSupportFragmentManager().findFragmentByTag(DialogUtil.PUSH_DIALOG_TAG));
    }

    @Test
    public void logoutDropsTokenShowsLoginAndServerForgetsToken() throws Exception {
        // Logout empties the stored token; putting the old token back and updating is refused,
        // showing the server no longer knows it. The last check makes sure the token was not empty
        // to begin with.
        app.loginAfterIntro("anna@example.com", "secret");
        String token = Settings.getInstance().getUserToken();
        app.tap(app.page(4).getView().findViewById(R.id.logoutBtn));
        app.waitFor(() -> app.screen() instanceof LoginFragment);
        assertEquals("", Settings.getInstance().getUserToken());

        Settings.getInstance().setUserToken(token);
        app.activity().startUpdate();
        app.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unknown token", ShadowToast.getTextOfLatestToast());
        assertNotEquals("", token);
    }
}
