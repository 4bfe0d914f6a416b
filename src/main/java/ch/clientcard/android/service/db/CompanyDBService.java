/*
 * Binds the versioned reads and writes of BaseDBService to the company table through the session's
 * CompanyDao.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.CompanyDao;
import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.models.Company;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class CompanyDBService extends BaseDBService<Company> {

    private CompanyDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<Company, Long> getDao() {
        return mDaoSession.getCompanyDao();
    }

    @Override
    protected Property getVersion() {
        // The Version column is the one readAll and deleteAll filter on.
        return CompanyDao.Properties.Version;
    }
}
