/*
 * Holds the single DAO for tpms entities. The constructor takes the shared config for tpmsDao,
 * sets its identity scope, builds the DAO on it and registers it for the tpms class; clear()
 * empties that scope's cache.
 */
package zalvotia.net.cn.itpms.provide;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
        
    private final tpmsDao tpmsDao;
          
    private final DaoConfig tpmsDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
                
        // The map entry is cloned, so the identity scope initialised next is set on this session's
        // copy and not on the map's.
        tpmsDaoConfig = daoConfigMap.get(tpmsDao.class).clone();
        tpmsDaoConfig.initIdentityScope(type);

        tpmsDao = new tpmsDao(tpmsDaoConfig, this);
                
        registerDao(tpms.class, tpmsDao);
    }
    
    public void clear() {
        tpmsDaoConfig.getIdentityScope().clear();
    }
        
    public tpmsDao getTpmsDao() {
        return tpmsDao;
    }
    
}
