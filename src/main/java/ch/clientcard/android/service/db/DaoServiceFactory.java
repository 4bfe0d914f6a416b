/*
 * Holds one process-wide greenDAO session and hands out database service objects bound to it. init
 * opens the writable "Client Card" database and starts a new session. getService then builds each
 * requested BaseDBService subclass once, through its constructor taking a DaoSession, and caches
 * it per class until the next init. Calling getService before init throws.
 */
package ch.clientcard.android.service.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.clientcard.android.dao.db.DaoMaster;
import ch.clientcard.android.dao.db.DaoSession;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DaoServiceFactory {

	private static DaoServiceFactory instance;

    private DaoMaster.DevOpenHelper helper;

	private DaoSession daoSession;

	private Map<Class<? extends BaseDBService>, Object> services;

	private DaoServiceFactory() {

		services = new ConcurrentHashMap<Class<? extends BaseDBService>, Object>();
	}

	public synchronized static DaoServiceFactory getInstance() {

		if (instance == null) {

			instance = new DaoServiceFactory();
		}

		return instance;
	}

	/*
	 * Initializing
	 */

	public void init(Context context) {

        helper = new DaoMaster.DevOpenHelper(context, "Client Card", null);

		SQLiteDatabase db = helper.getWritableDatabase();

		DaoMaster daoMaster = new DaoMaster(db);

		daoSession = daoMaster.newSession();
		// Services made before hold the previous session.
		services.clear();
	}

	public void destroy() {

		helper.close();
	}

	/*
	 * Getting service
	 */

	@SuppressWarnings("unchecked")
	public synchronized <T extends BaseDBService>  T getService(Class<T> service) {

		if (daoSession == null) {

			throw new IllegalStateException("Before use you need call init() method");
		}

		// The check and the put both run under this method's lock, so two threads asking for the
		// same class get the same instance.
		if (!services.containsKey(service)) {

			try {

				Constructor<T> constructor = service.getDeclaredConstructor(DaoSession.class);

				// Lets a private or package-private constructor be called.
				constructor.setAccessible(true);

				BaseDBService serviceInstance = constructor.newInstance(daoSession);

				services.put(service, serviceInstance);

			} catch (Exception error) {

				Log.e(DaoServiceFactory.class.getSimpleName(), error.getClass().getName(), error);

				// Any reflection failure, such as a missing DaoSession constructor or one that
				// throws, is logged and rethrown unchecked with only the exception's class name in
				// the message.
				throw new IllegalStateException("Unknown error: " + error.getClass().getName());
			}
		}

		return (T) services.get(service);
	}
}
