package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

/**
 * Reads and writes one stored type. Every row carries the data version it was saved with, and a
 * new version replaces the old ones (deleteAll).
 */
public abstract class BaseDBService<T> {

    protected final DaoSession mDaoSession;

    protected BaseDBService(DaoSession daoSession) {
        mDaoSession = daoSession;
    }

    protected abstract AbstractDao<T, Long> getDao();

    protected abstract Property getVersion();

    /**
     * What deleteAll removes: by default every row of another version.
     */
    protected WhereCondition otherVersions(long version) {
        return getVersion().notEq(version);
    }

    public List<T> readAll(long version) {
        return getDao().queryBuilder().where(getVersion().eq(version)).list();
    }

    public void saveItem(T item) {
        getDao().insertOrReplace(item);
    }

    public void saveAll(List<T> items) {
        getDao().insertOrReplaceInTx(items);
    }

    public void deleteAll(long version) {
        getDao().queryBuilder().where(otherVersions(version)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Drops the cached entities, so the next read comes from the database.
     */
    public void clear() {
        getDao().detachAll();
    }
}
