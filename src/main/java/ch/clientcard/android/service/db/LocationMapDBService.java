/*
 * Database access for the stored LocationMap entities, the locations that rewards and news refer
 * to: it gives the inherited service the session's DAO and the Version column.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.LocationMapDao;
import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.models.LocationMap;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class LocationMapDBService extends BaseDBService<LocationMap> {

    private LocationMapDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<LocationMap, Long> getDao() {
        return mDaoSession.getLocationMapDao();
    }

    @Override
    protected Property getVersion() {
        // getDBLocationMap passes its sync id into the constructor, and that value lands in this
        // column.
        return LocationMapDao.Properties.Version;
    }
}
