/*
 * Database access for the stored user: it gives the inherited service the session's User DAO and
 * the Version column that getDBUser fills with the sync id.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.UserDao;
import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.models.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class UserDBService extends BaseDBService<User> {

    private UserDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<User, Long> getDao() {
        return mDaoSession.getUserDao();
    }

    @Override
    protected Property getVersion() {
        // getDBUser passes its sync id into this column, so each stored user row records the sync
        // it came from.
        return UserDao.Properties.Version;
    }
}
