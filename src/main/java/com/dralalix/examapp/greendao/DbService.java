/*
 * Lazily creates one shared wrapper around the UserModeDao taken from AppController's DaoSession.
 * Through that DAO it loads, saves, deletes and looks up users by id or user name.
 */
package com.dralalix.examapp.greendao;

import android.content.Context;

import com.dralalix.examapp.app.AppController;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * Greendao service class for user
 */
public class DbService {
    private static final String TAG = DbService.class.getSimpleName();

    private static DbService instance;
    private static Context appContext;
    private DaoSession mDaoSession;
    private UserModeDao userDao;

    public DbService() {
    }

    /**
     * Only the first call reads ctx and fetches the session; later calls return the cached
     * instance and ignore their argument.
     */
    public static DbService getInstance(Context ctx) {
        if (instance == null) {
            instance = new DbService();
            if (appContext == null) {
                appContext = ctx.getApplicationContext();
            }

            instance.mDaoSession = AppController.getDaoSession(ctx);
            instance.userDao = instance.mDaoSession.getUserModeDao();
        }

        return instance;
    }

    public UserMode loadUser(long id){
        return userDao.load(id);
    }

    public long saveUser(UserMode user){
        // Insert-or-replace: a user whose key already exists overwrites the stored row, and the
        // call returns the row key.
        return userDao.insertOrReplace(user);
    }

    public void deleteAllUser(){
        userDao.deleteAll();
    }

    public void deleteUser(UserMode user){
        userDao.delete(user);
    }

    public void deleteUser(long id){
        userDao.deleteByKey(id);
    }

    //将数据库中查询到的结果与Id比对
    public boolean isSaved(Long ID){
        QueryBuilder<UserMode> qb=userDao.queryBuilder();
        qb.where(UserModeDao.Properties.Id.eq(ID));
        qb.buildCount().count();
        // True when at least one row has this id.
        return qb.buildCount().count()>0;
    }

    public long getId(String userName){
        QueryBuilder<UserMode> qb=userDao.queryBuilder();
        qb.where(UserModeDao.Properties.UserName.eq(userName));

        // Returns the id of the first user with this name, or -1 when no row matches.
        return qb.list().size()>0?qb.list().get(0).getId():-1;
    }

}
