/*
 * Database access for the stored rewards: it supplies the Reward DAO and the Version column, and
 * adds lookups by server id within one version. findRewardByID goes through readAll with the
 * version from Settings.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.RewardDao;
import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.models.Reward;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import ch.clientcard.android.utils.Settings;

import java.util.List;

public class RewardDBService extends BaseDBService<Reward> {

    private RewardDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<Reward, Long> getDao() {
        return mDaoSession.getRewardDao();
    }

    @Override
    protected Property getVersion() {
        return RewardDao.Properties.Version;
    }

    /**
     * The list is empty when no reward of that version has that server id.
     */
    public List<Reward> readAll(long version, int mId) {
        return getDao().queryBuilder().where(RewardDao.Properties.Version.eq(version), RewardDao.Properties.MId.eq(mId)).list();
    }

    /**
     * The reward of the current version with that server id, or null.
     */
    public Reward findRewardByID(String mId) {
        // Integer.parseInt throws NumberFormatException on a null or non-numeric mId.
        List<Reward> rewards = readAll(Settings.getInstance().getCurrentVersion(), Integer.parseInt(mId));
        // Returns null when nothing matches, and only the first row when several do.
        return rewards.isEmpty() ? null : rewards.get(0);
    }
}
