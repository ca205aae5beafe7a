/*
 * Lazily creates one DBHelper that wraps the tpms DAO from the application's DAO session and the
 * first Context passed in. Writes go through addOrReplace, which inserts or replaces in a
 * transaction and then notifies observers of the provider URI. Deletes and loads go straight to
 * the DAO and send no notification.
 */
package zalvotia.net.cn.itpms.provide;

import zalvotia.net.cn.itpms.base.InitApplication;
import zalvotia.net.cn.itpms.utils.SPUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作类
 */
public class DBHelper {

    private static DBHelper instance;
    private tpmsDao tpmsDao;
    private static final String HAS_UPDATE_TIME = "HAS_UPDATE_TIME";
    private static Context mContext;

    private DBHelper() {

    }

    /**
     * Only the first call creates the instance and sets its DAO and mContext; later calls return
     * that same instance whatever context they pass.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper();
            if (mContext == null) {
                mContext = context;
            }
            instance.tpmsDao = InitApplication.getDaoSession().getTpmsDao();
        }
        ((Boolean) SPUtils.get(context, HAS_UPDATE_TIME, false)).booleanValue();
        return instance;
    }

    public void addOrReplace(final tpms entity) {
        // isLeak must not be null, because comparing the Long with 1 unboxes it; a value of 1 is
        // always saved as 0.
        if (entity.getIsLeak() == 1) {
            entity.setIsLeak(0L);
        }
        tpmsDao.insertOrReplaceInTx(entity);
        // Observers of the provider URI are told of the change only after the transaction has run.
        mContext.getContentResolver().notifyChange(TpmsProvider.CONTENT_URI, null);
    }

    public void addOrReplace(final List<tpms> pressureList) {
        // Every entity in the list needs a non-null isLeak for the same unboxing reason as the
        // single-entity version.
        for (tpms pressure : pressureList) {
            if (pressure.getIsLeak() == 1) {
                pressure.setIsLeak(0L);
            }
        }
        tpmsDao.insertOrReplaceInTx(pressureList);
        mContext.getContentResolver().notifyChange(TpmsProvider.CONTENT_URI, null);
    }

    public void deleteByKey(final Long key) {
        tpmsDao.deleteByKey(key);
    }

    public tpms loadTpms(final Long key) {
        return tpmsDao.load(key);
    }

    public ArrayList<tpms> loadAllTpms() {
        return (ArrayList<tpms>) tpmsDao.loadAll();
    }

    private void updateTime() {
        ArrayList<tpms> pressures = loadAllTpms();
        for (tpms record : pressures) {
            record.setTime(System.currentTimeMillis());
        }
        tpmsDao.insertOrReplaceInTx(pressures);
    }
}
