package cn.net.zalvotia.tpmsservice.entity;

import cn.net.zalvotia.tpmsservice.utils.Config;

/**
 * One reading of a tyre sensor.
 * pressure is in the unit pressureUnit names (1 bar, 2 psi, 3 kPa), temp in degrees C,
 * voltage is the sensor battery in volts (0 when not reported).
 */
public class TyreInfo {

    private double voltage;
    private double pressure;
    private int pressureUnit;
    private int temp;
    private Config.DeviceState deviceState;
    private String time;

    public TyreInfo() {
    }

    /**
     * Floats are taken by their decimal value, so 2.9f is stored as 2.9.
     *
     * @param batteryLevel battery voltage in volts, as the decoders give it
     */
    public TyreInfo(float batteryLevel, float pressure, int pressureUnit, int temp, Config.DeviceState deviceState, String time) {
        this.voltage = Double.parseDouble(String.valueOf(batteryLevel));
        this.pressure = Double.parseDouble(String.valueOf(pressure));
        this.pressureUnit = pressureUnit;
        this.temp = temp;
        this.deviceState = deviceState;
        this.time = time;
    }

    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public int getPressureUnit() {
        return pressureUnit;
    }

    public void setPressureUnit(int pressureUnit) {
        this.pressureUnit = pressureUnit;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public Config.DeviceState getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(Config.DeviceState deviceState) {
        this.deviceState = deviceState;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "TyreInfo{voltage=" + voltage + ", pressure=" + pressure + ", pressureUnit=" + pressureUnit
                + ", temp=" + temp + ", deviceState=" + deviceState + ", time=" + time + "}";
    }
}
