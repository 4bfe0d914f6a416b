/*
 * Lists the rewards of a data version through RewardsAdapter, and posts the number of unseen
 * rewards as a RewardsCountEvent. Before the list is filled, the adapter is given the first user
 * of that version and the location count of its first company, both read in the same refresh. The
 * adapter is notified once, after the user, the count and the list are all set.
 */
package ch.clientcard.android.fragment;

import android.view.View;
import android.widget.ListView;

import ch.clientcard.android.R;
import ch.clientcard.android.adapter.RewardsAdapter;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.events.RewardsCountEvent;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.service.db.UserDBService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewards of the current version, styled by the user's points; a row opens the reward. The
 * rewards tab badge gets the number of unseen rewards.
 */
public class RewardsFragment extends BaseFragment {

    private final List<Reward> mRewardList = new ArrayList<>();
    private RewardsAdapter mAdapter;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rewards;
    }

    @Override
    protected void mapViews(View view) {
        ListView listView = view.findViewById(R.id.listRewards);
        mAdapter = new RewardsAdapter(getActivity(), R.layout.item_reward, mRewardList, listView);
        listView.setAdapter(mAdapter);
    }

    @Override
    public boolean refresh(long version) {
        setTitle(getString(R.string.rewards));
        mRewardList.clear();
        List<User> users = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(version);
        // If this version has no user, the adapter is given null.
        mAdapter.setUser(users.isEmpty() ? null : users.get(0));
        List<Company> companies = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(version);
        // With no company, the adapter keeps the location count it already had.
        if (!companies.isEmpty()) {
            mAdapter.setCompanyListSize(companies.get(0).getLocations().size());
        }
        mRewardList.addAll(DaoServiceFactory.getInstance().getService(RewardDBService.class).readAll(version));
        mAdapter.notifyDataSetChanged();
        int unseen = 0;
        for (Reward reward : mRewardList) {
            // A null isSeen is not counted. For example, false, false and true give a badge of 2.
            if (Boolean.FALSE.equals(reward.getIsSeen())) {
                unseen++;
            }
        }
        EventBus.getDefault().post(new RewardsCountEvent(unseen));
        // Returns false when the version has no rewards.
        return !mRewardList.isEmpty();
    }
}
