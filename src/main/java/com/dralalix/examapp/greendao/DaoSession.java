/*
 * Creates and holds the session's only DAO, UserModeDao, bound to the database passed in. clear
 * empties the identity-scope cache of loaded UserMode objects.
 */
package com.dralalix.examapp.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session over all DAOs; hands out UserModeDao.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userModeDaoConfig;

    private final UserModeDao userModeDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope is its own rather than shared
        // through the map. If the map has no UserModeDao entry, this throws NullPointerException.
        userModeDaoConfig = daoConfigMap.get(UserModeDao.class).clone();
        userModeDaoConfig.initIdentityScope(type);

        userModeDao = new UserModeDao(userModeDaoConfig, this);

        // Registration lets the session's generic entity methods route UserMode objects to this
        // DAO.
        registerDao(UserMode.class, userModeDao);
    }
    
    public void clear() {
        userModeDaoConfig.getIdentityScope().clear();
    }

    public UserModeDao getUserModeDao() {
        return userModeDao;
    }

}
