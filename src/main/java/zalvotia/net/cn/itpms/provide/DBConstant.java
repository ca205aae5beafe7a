/*
 * Holds shared constants: the database file name, the content provider authority, broadcast action
 * strings, four wheel position ids and two alpha values. The nested CardTable adds the provider
 * URI, column names and SQL for two tables. Nothing here runs at call time; the URI and the SQL
 * strings are built once when the class loads.
 */
package zalvotia.net.cn.itpms.provide;

import android.bluetooth.BluetoothAdapter;
import android.net.Uri;
import android.provider.BaseColumns;

public class DBConstant {

    //定义不同的表及字段名字等信息
    public static final String TPMS_DB_NAME="tpms.db";
    public static final String TPMS_AUTHORITY ="com.inetwp.softwareservice.TpmsProvider";
    public static final String GETDBDATA_ACTION = "com.inetwp.card.GETDBDATA_ATN";
    public static final String CONTENT_ACTION="com.inetwp.card.CONTENT_ATN";
    public static final String BOOTRECEIVER_ACTION="com.inetwp.card.BOOTRECEIVER_ACTION";
    public static final String BT_STATUS_OFF = "com.inetwp.card.BT.ACTION.OFF";
    public static final String BT_STATUS_ON = "com.inetwp.card.BT.ACTION.ON";
    public static final String BLUETOOTH_ACTION = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";
    /**
     * Same value as the platform's BluetoothAdapter.ACTION_STATE_CHANGED, so receivers can match
     * on either constant.
     */
    public static final String BLUETOOTH_STATE_CHANGED = BluetoothAdapter.ACTION_STATE_CHANGED;
    public static final String ACC_ON  ="android.intent.action.ACC_ON_KEYEVENT";
    public static final String ACC_OFF = "android.intent.action.ACC_OFF_KEYEVENT";
    public static final String PLAY_TTS = "com.wanma.action.PLAY_TTS";
    public static final String ACC_STATE = "acc_state";
    /**
     * The four position ids take the values 0 to 3 with no gaps.
     */
    public static final int LEFT_FRONT_ID = 0;
    public static final int RIGHT_FRONT_ID = 1;
    public static final int RIGHT_REAR_ID = 2;
    public static final int LEFT_REAR_ID = 3;
    public static final float  DEFAULT_ENABLE_ALPHA = 1.0f;
    public static final float  DEFAULT_DISABLE_ALPHA = 0.9f;


    public static final class CardTable implements BaseColumns {
        public static final Uri CARD_URL = Uri.parse("content://"+ TPMS_AUTHORITY + "/tpms");
        public static final String KEY_POSITIONID = "positionid";
        public static final String KEY_STATE = "state";
        public static final String KEY_PRESSURE = "pressure";
        public static final String KEY_VOLTAGE = "voltage";
        public static final String KEY_TEMP = "temp";
        public static final String TABLE_NAME = "tpms";
        public static final String DEVICE_TABLE_NAME = "cardid";
        public static final String COUNT = "count";
        public static final String TYRE_ID = "tyre_id";
        /**
         * Creates table tpms only when it is absent, with an autoincrement _id followed by
         * positionid, voltage, pressure, temp and state columns.
         */
        public static final String SQL_CMD_CREATE_TABLE = "create table if not exists "
                + TABLE_NAME + " ("
                + BaseColumns._ID + " integer primary key autoincrement, "
                + KEY_POSITIONID + " integer, "
                + KEY_VOLTAGE + " double, "
                + KEY_PRESSURE + " double, "
                + KEY_TEMP + " integer, "
                + KEY_STATE + " text) ";

        public static final String SQL_CMD_DROP_TABLE = "drop table if exists " + TABLE_NAME ;
        /**
         * Unlike the tpms statement, this one has no "if not exists", so SQLite reports an error
         * if cardid already exists; run SQL_ID_DROP_TABLE first when recreating it.
         */
        public static final String SQL_ID_CREATE_TABLE = "create table " + DEVICE_TABLE_NAME + " ("
                + BaseColumns._ID + " integer primary key autoincrement, "
                +COUNT + " text, "
                +TYRE_ID + " text) ";
        public static final String SQL_ID_DROP_TABLE = "drop table if exists " + DEVICE_TABLE_NAME;
    }

}
