/*
 * Maps tpms entities to the TPMS table for greenDAO. Properties gives each column an ordinal from
 * 0 to 12; the same number is the cursor offset in readKey and readEntity and, plus one, the bind
 * index in bindValues. A new column must therefore take the same position in all of them and in
 * createTable. On insert with a null id, SQLite picks the row id and updateKeyAfterInsert writes
 * it back into the entity.
 */
package zalvotia.net.cn.itpms.provide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TPMS".
*/
public class tpmsDao extends AbstractDao<tpms, Long> {

    public static final String TABLENAME = "TPMS";

    /**
     * Properties of entity tpms.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * This is the only property marked as primary key; its column is "_id", while the others
         * use upper-case names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pressure = new Property(1, String.class, "pressure", false, "PRESSURE");
        public final static Property Temp = new Property(2, String.class, "temp", false, "TEMP");
        public final static Property IsNoSignal = new Property(3, Long.class, "isNoSignal", false, "IS_NO_SIGNAL");
        public final static Property IsLowVoltage = new Property(4, Long.class, "isLowVoltage", false, "IS_LOW_VOLTAGE");
        public final static Property IsHighTemp = new Property(5, Long.class, "isHighTemp", false, "IS_HIGH_TEMP");
        public final static Property IsHighPressure = new Property(6, Long.class, "isHighPressure", false, "IS_HIGH_PRESSURE");
        public final static Property IsLowPressure = new Property(7, Long.class, "isLowPressure", false, "IS_LOW_PRESSURE");
        public final static Property IsLeak = new Property(8, Long.class, "isLeak", false, "IS_LEAK");
        public final static Property TempUnit = new Property(9, String.class, "tempUnit", false, "TEMP_UNIT");
        public final static Property PressureUnit = new Property(10, String.class, "pressureUnit", false, "PRESSURE_UNIT");
        public final static Property Time = new Property(11, Long.class, "time", false, "TIME");
        /**
         * Voltage is the only floating-point column, read with getDouble and bound with
         * bindDouble.
         */
        public final static Property Voltage = new Property(12, Double.class, "voltage", false, "VOLTAGE");
    }


    /**
     * This constructor builds a DAO with no session; DaoSession uses the two-argument one.
     */
    public tpmsDao(DaoConfig config) {
        super(config);
    }
    
    public tpmsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS 'TPMS' and
        // leaves an existing table unchanged; with false, it fails if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias for the row id,
        // so an insert with a null id gets a new one.
        db.execSQL("CREATE TABLE " + constraint + "'TPMS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PRESSURE' TEXT," + // 1: pressure
                "'TEMP' TEXT," + // 2: temp
                "'IS_NO_SIGNAL' INTEGER," + // 3: isNoSignal
                "'IS_LOW_VOLTAGE' INTEGER," + // 4: isLowVoltage
                "'IS_HIGH_TEMP' INTEGER," + // 5: isHighTemp
                "'IS_HIGH_PRESSURE' INTEGER," + // 6: isHighPressure
                "'IS_LOW_PRESSURE' INTEGER," + // 7: isLowPressure
                "'IS_LEAK' INTEGER," + // 8: isLeak
                "'TEMP_UNIT' TEXT," + // 9: tempUnit
                "'PRESSURE_UNIT' TEXT," + // 10: pressureUnit
                "'TIME' INTEGER," + // 11: time
                "'VOLTAGE' DOUBLE);"); // 12: voltage
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TPMS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, tpms entity) {
        // Bindings left from an earlier entity are cleared first, because a reused statement would
        // otherwise keep old values in every parameter this entity leaves unbound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Null fields are skipped, so their parameter stays NULL after clearBindings. For example,
        // an entity with a null id and pressure "32" binds nothing at 1 and "32" at 2.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String pressure = entity.getPressure();
        if (pressure != null) {
            stmt.bindString(2, pressure);
        }
 
        String temp = entity.getTemp();
        if (temp != null) {
            stmt.bindString(3, temp);
        }
 
        Long isNoSignal = entity.getIsNoSignal();
        if (isNoSignal != null) {
            stmt.bindLong(4, isNoSignal);
        }
 
        Long isLowVoltage = entity.getIsLowVoltage();
        if (isLowVoltage != null) {
            stmt.bindLong(5, isLowVoltage);
        }
 
        Long isHighTemp = entity.getIsHighTemp();
        if (isHighTemp != null) {
            stmt.bindLong(6, isHighTemp);
        }
 
        Long isHighPressure = entity.getIsHighPressure();
        if (isHighPressure != null) {
            stmt.bindLong(7, isHighPressure);
        }
 
        Long isLowPressure = entity.getIsLowPressure();
        if (isLowPressure != null) {
            stmt.bindLong(8, isLowPressure);
        }
 
        Long isLeak = entity.getIsLeak();
        if (isLeak != null) {
            stmt.bindLong(9, isLeak);
        }
 
        String tempUnit = entity.getTempUnit();
        if (tempUnit != null) {
            stmt.bindString(10, tempUnit);
        }
 
        String pressureUnit = entity.getPressureUnit();
        if (pressureUnit != null) {
            stmt.bindString(11, pressureUnit);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(12, time);
        }
 
        Double voltage = entity.getVoltage();
        if (voltage != null) {
            stmt.bindDouble(13, voltage);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the key is read at offset
        // plus zero.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
    /** @inheritdoc */
    @Override
    public tpms readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, so NULL columns come back as null
        // fields and not as numbers.
        tpms entity = new tpms( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pressure
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // temp
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // isNoSignal
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // isLowVoltage
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // isHighTemp
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // isHighPressure
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // isLowPressure
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // isLeak
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // tempUnit
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // pressureUnit
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // time
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12) // voltage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, tpms entity, int offset) {
        // Refills an existing entity in place from the same column positions, overwriting every
        // field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPressure(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTemp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsNoSignal(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIsLowVoltage(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setIsHighTemp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setIsHighPressure(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setIsLowPressure(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setIsLeak(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setTempUnit(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPressureUnit(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setVoltage(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(tpms entity, long rowId) {
        // rowId is the value SQLite returned for the insert; storing it as the id means the entity
        // carries its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(tpms entity) {
        // Returns null both for a null entity and for one not yet given an id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true marks these entities as updateable for greenDAO, which the in-place
        // readEntity overload serves.
        return true;
    }
    
}
