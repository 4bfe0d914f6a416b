package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.JoinNewsLocationDao;
import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.models.JoinNewsLocation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.query.WhereCondition;

public class JoinNewsLocationService extends BaseDBService<JoinNewsLocation> {

    private JoinNewsLocationService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<JoinNewsLocation, Long> getDao() {
        return mDaoSession.getJoinNewsLocationDao();
    }

    /**
     * Join rows carry no version of their own; they are read through their owner's getLocations().
     */
    @Override
    protected Property getVersion() {
        return JoinNewsLocationDao.Properties.NewsId;
    }

    /**
     * Join rows carry no version: those of news of other versions are removed.
     */
    @Override
    protected WhereCondition otherVersions(long version) {
        return new WhereCondition.StringCondition(JoinNewsLocationDao.Properties.NewsId.columnName
                + " NOT IN (SELECT _id FROM NEWS WHERE VERSION = ?)", version);
    }
}
