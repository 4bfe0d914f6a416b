/*
 * Database access for the stored Location entities: it gives the inherited service the session's
 * Location DAO and the Version column, which marks the sync each row came from.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.LocationDao;
import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.models.Location;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class LocationDBService extends BaseDBService<Location> {

    private LocationDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<Location, Long> getDao() {
        return mDaoSession.getLocationDao();
    }

    @Override
    protected Property getVersion() {
        // getDBLocation writes the sync id into this column.
        return LocationDao.Properties.Version;
    }
}
