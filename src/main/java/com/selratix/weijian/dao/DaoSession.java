/*
 * Builds one greenDAO session over an open SQLiteDatabase. For each of the eleven entity DAOs it
 * copies the shared configuration from the supplied map, gives the copy an identity scope of the
 * requested type, creates the DAO on that copy and registers it under its entity class. The
 * session then hands out those DAO instances through getters, and clear empties every identity
 * scope at once. Configurations and DAOs stay fixed for the session's lifetime.
 */
package com.selratix.weijian.dao;

import android.database.sqlite.SQLiteDatabase;

import com.selratix.weijian.dbmodel.Device;
import com.selratix.weijian.dbmodel.Fence;
import com.selratix.weijian.dbmodel.FenceCK;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.dbmodel.FriendMsg;
import com.selratix.weijian.dbmodel.LocationMsg;
import com.selratix.weijian.dbmodel.Pos;
import com.selratix.weijian.dbmodel.PosDay;
import com.selratix.weijian.dbmodel.PosDayData;
import com.selratix.weijian.dbmodel.PosOneDay;
import com.selratix.weijian.dbmodel.PosOneDayData;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each DAO's configuration; each copy holds the identity scope its DAO
     * uses.
     */
    private final DaoConfig friendDaoConfig;
    private final DaoConfig posDaoConfig;
    private final DaoConfig posDayDaoConfig;
    private final DaoConfig posDayDataDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig posOneDayDaoConfig;
    private final DaoConfig posOneDayDataDaoConfig;
    private final DaoConfig friendMsgDaoConfig;
    private final DaoConfig locationMsgDaoConfig;
    private final DaoConfig fenceDaoConfig;
    private final DaoConfig fenceCKDaoConfig;
    /**
     * One DAO per entity, each bound to this session and to the matching configuration copy above.
     */
    private final FriendDao friendDao;
    private final PosDao posDao;
    private final PosDayDao posDayDao;
    private final PosDayDataDao posDayDataDao;
    private final DeviceDao deviceDao;
    private final PosOneDayDao posOneDayDao;
    private final PosOneDayDataDao posOneDayDataDao;
    private final FriendMsgDao friendMsgDao;
    private final LocationMsgDao locationMsgDao;
    private final FenceDao fenceDao;
    private final FenceCKDao fenceCKDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Gives the base session the database that all DAOs below work against.
        super(db);

        // Cloning keeps the identity scope set up here private to this session, instead of
        // changing the configuration held in the map. The map must hold an entry for every DAO
        // class listed, because get on a missing key returns null and clone would then throw a
        // NullPointerException.
        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        posDaoConfig = daoConfigMap.get(PosDao.class).clone();
        posDaoConfig.initIdentityScope(type);

        posDayDaoConfig = daoConfigMap.get(PosDayDao.class).clone();
        posDayDaoConfig.initIdentityScope(type);

        posDayDataDaoConfig = daoConfigMap.get(PosDayDataDao.class).clone();
        posDayDataDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        posOneDayDaoConfig = daoConfigMap.get(PosOneDayDao.class).clone();
        posOneDayDaoConfig.initIdentityScope(type);

        posOneDayDataDaoConfig = daoConfigMap.get(PosOneDayDataDao.class).clone();
        posOneDayDataDaoConfig.initIdentityScope(type);

        friendMsgDaoConfig = daoConfigMap.get(FriendMsgDao.class).clone();
        friendMsgDaoConfig.initIdentityScope(type);

        locationMsgDaoConfig = daoConfigMap.get(LocationMsgDao.class).clone();
        locationMsgDaoConfig.initIdentityScope(type);

        fenceDaoConfig = daoConfigMap.get(FenceDao.class).clone();
        fenceDaoConfig.initIdentityScope(type);

        fenceCKDaoConfig = daoConfigMap.get(FenceCKDao.class).clone();
        fenceCKDaoConfig.initIdentityScope(type);

        // DAOs are built only after every configuration is cloned and scoped, because each DAO
        // takes its configuration, with the identity scope inside it, at construction.
        friendDao = new FriendDao(friendDaoConfig, this);
        posDao = new PosDao(posDaoConfig, this);
        posDayDao = new PosDayDao(posDayDaoConfig, this);
        posDayDataDao = new PosDayDataDao(posDayDataDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        posOneDayDao = new PosOneDayDao(posOneDayDaoConfig, this);
        posOneDayDataDao = new PosOneDayDataDao(posOneDayDataDaoConfig, this);
        friendMsgDao = new FriendMsgDao(friendMsgDaoConfig, this);
        locationMsgDao = new LocationMsgDao(locationMsgDaoConfig, this);
        fenceDao = new FenceDao(fenceDaoConfig, this);
        fenceCKDao = new FenceCKDao(fenceCKDaoConfig, this);

        // Registering maps each entity class to its DAO, so session-level operations on an entity
        // object find the right DAO. For example, inserting a Friend through the session goes to
        // friendDao.
        registerDao(Friend.class, friendDao);
        registerDao(Pos.class, posDao);
        registerDao(PosDay.class, posDayDao);
        registerDao(PosDayData.class, posDayDataDao);
        registerDao(Device.class, deviceDao);
        registerDao(PosOneDay.class, posOneDayDao);
        registerDao(PosOneDayData.class, posOneDayDataDao);
        registerDao(FriendMsg.class, friendMsgDao);
        registerDao(LocationMsg.class, locationMsgDao);
        registerDao(Fence.class, fenceDao);
        registerDao(FenceCK.class, fenceCKDao);
    }
    
    /**
     * Empties the cached entities of all eleven identity scopes, so later loads read rows from the
     * database instead of returning objects cached earlier.
     */
    public void clear() {
        friendDaoConfig.getIdentityScope().clear();
        posDaoConfig.getIdentityScope().clear();
        posDayDaoConfig.getIdentityScope().clear();
        posDayDataDaoConfig.getIdentityScope().clear();
        deviceDaoConfig.getIdentityScope().clear();
        posOneDayDaoConfig.getIdentityScope().clear();
        posOneDayDataDaoConfig.getIdentityScope().clear();
        friendMsgDaoConfig.getIdentityScope().clear();
        locationMsgDaoConfig.getIdentityScope().clear();
        fenceDaoConfig.getIdentityScope().clear();
        fenceCKDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO instance for the whole life of this session.
     */
    public FriendDao getFriendDao() {
        return friendDao;
    }

    public PosDao getPosDao() {
        return posDao;
    }

    public PosDayDao getPosDayDao() {
        return posDayDao;
    }

    public PosDayDataDao getPosDayDataDao() {
        return posDayDataDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public PosOneDayDao getPosOneDayDao() {
        return posOneDayDao;
    }

    public PosOneDayDataDao getPosOneDayDataDao() {
        return posOneDayDataDao;
    }

    public FriendMsgDao getFriendMsgDao() {
        return friendMsgDao;
    }

    public LocationMsgDao getLocationMsgDao() {
        return locationMsgDao;
    }

    public FenceDao getFenceDao() {
        return fenceDao;
    }

    public FenceCKDao getFenceCKDao() {
        return fenceCKDao;
    }

}
