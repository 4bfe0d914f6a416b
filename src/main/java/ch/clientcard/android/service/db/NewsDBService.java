/*
 * Database access for the stored news items: it supplies the News DAO and the Version column, and
 * adds a lookup of one item by its server id within the current version from Settings.
 */
package ch.clientcard.android.service.db;

import ch.clientcard.android.dao.db.NewsDao;
import ch.clientcard.android.dao.db.DaoSession;
import ch.clientcard.android.dao.db.models.News;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import ch.clientcard.android.utils.Settings;

import java.util.List;

public class NewsDBService extends BaseDBService<News> {

    private NewsDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<News, Long> getDao() {
        return mDaoSession.getNewsDao();
    }

    @Override
    protected Property getVersion() {
        return NewsDao.Properties.Version;
    }

    /**
     * The news item of the current version with that server id, or null.
     */
    public News findNewsByID(String mId) {
        // Integer.parseInt throws NumberFormatException on a null or non-numeric mId. For example,
        // "12" finds the row whose MId is 12 and whose Version is the current one.
        List<News> news = getDao().queryBuilder().where(NewsDao.Properties.Version.eq(Settings.getInstance().getCurrentVersion()),
                NewsDao.Properties.MId.eq(Integer.parseInt(mId))).list();
        // An empty list yields null; if more than one row matches, the first in the query's order
        // is taken.
        return news.isEmpty() ? null : news.get(0);
    }
}
