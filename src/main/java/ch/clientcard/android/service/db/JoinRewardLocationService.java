package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.JoinRewardLocationDao;
import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.models.JoinRewardLocation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.query.WhereCondition;

public class JoinRewardLocationService extends BaseDBService<JoinRewardLocation> {

    private JoinRewardLocationService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<JoinRewardLocation, Long> getDao() {
        return mDaoSession.getJoinRewardLocationDao();
    }

    /**
     * Join rows carry no version of their own; they are read through their owner's getLocations().
     */
    @Override
    protected Property getVersion() {
        return JoinRewardLocationDao.Properties.RewardId;
    }

    /**
     * Join rows carry no version: those of rewards of other versions are removed.
     */
    @Override
    protected WhereCondition otherVersions(long version) {
        return new WhereCondition.StringCondition(JoinRewardLocationDao.Properties.RewardId.columnName
                + " NOT IN (SELECT _id FROM REWARD WHERE VERSION = ?)", version);
    }
}
