/*
 * Holds the wheel-position and sensor-state enums that the tyre decoders share.
 */
package cn.net.zalvotia.tpmsservice.utils;

public class Config {

    /**
     * Wheel positions.
     */
    public enum DevicePosition {
        LEFT_FRONT, LEFT_REAR, RIGHT_FRONT, RIGHT_REAR
    }

    /**
     * Sensor states.
     */
    public enum DeviceState {
        /**
         * TpmsZalvotiaConfig maps state codes 0x00 to 0x05 onto the first six constants in order,
         * and any other code to UNKNOWN.
         */
        NORMAL, LEAK, INFLATE, START, POWER_ON, WEAK_UP, UNKNOWN, BATTERY_ERROR
    }
}
