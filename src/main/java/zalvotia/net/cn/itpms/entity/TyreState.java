/*
 * A plain holder for one tyre's display state, with no logic or validation. Pressure and
 * temperature are kept as ready-made text with their units in separate strings, the alarm flags
 * are independent booleans, and voltage is a boxed Double so that "unknown" can be null. The
 * no-argument constructor and setters fill it piecewise, while the full constructor sets
 * everything at once.
 */
package zalvotia.net.cn.itpms.entity;

import java.io.Serializable;

/**
 * The state of one tyre as shown on screen: values with their units and the alarm flags.
 * Passed between threads in a Bundle, hence Serializable.
 */
public class TyreState implements Serializable {

    /**
     * Kept as display text rather than a number, so no unit conversion or range check happens
     * here.
     */
    private String pressure;
    private String temp;
    /**
     * Each alarm flag is set on its own. Nothing here stops contradictory flags, such as
     * highPressure and lowPressure, from both being true.
     */
    private boolean noSignal;
    private boolean lowVoltage;
    private boolean highTemp;
    private boolean highPressure;
    private boolean lowPressure;
    private boolean leak;
    private String tempUnit;
    private String pressureUnit;
    /**
     * Sensor voltage; null when it is not known.
     */
    private Double voltage;

    /**
     * Leaves every String and voltage null and every flag false.
     */
    public TyreState() {
    }

    /**
     * The value arguments come pressure first, but the unit arguments come tempUnit before
     * pressureUnit. Both units are Strings, so swapping them still compiles and shows the wrong
     * units.
     */
    public TyreState(String pressure, String temp, boolean noSignal, boolean lowVoltage, boolean highTemp,
                     boolean highPressure, boolean lowPressure, boolean leak, String tempUnit,
                     String pressureUnit, Double voltage) {
        this.pressure = pressure;
        this.temp = temp;
        this.noSignal = noSignal;
        this.lowVoltage = lowVoltage;
        this.highTemp = highTemp;
        this.highPressure = highPressure;
        this.lowPressure = lowPressure;
        this.leak = leak;
        this.tempUnit = tempUnit;
        this.pressureUnit = pressureUnit;
        this.voltage = voltage;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public boolean isNoSignal() {
        return noSignal;
    }

    public void setNoSignal(boolean noSignal) {
        this.noSignal = noSignal;
    }

    public boolean isLowVoltage() {
        return lowVoltage;
    }

    public void setLowVoltage(boolean lowVoltage) {
        this.lowVoltage = lowVoltage;
    }

    public boolean isHighTemp() {
        return highTemp;
    }

    public void setHighTemp(boolean highTemp) {
        this.highTemp = highTemp;
    }

    public boolean isHighPressure() {
        return highPressure;
    }

    public void setHighPressure(boolean highPressure) {
        this.highPressure = highPressure;
    }

    public boolean isLowPressure() {
        return lowPressure;
    }

    public void setLowPressure(boolean lowPressure) {
        this.lowPressure = lowPressure;
    }

    public boolean isLeak() {
        return leak;
    }

    public void setLeak(boolean leak) {
        this.leak = leak;
    }

    public String getTempUnit() {
        return tempUnit;
    }

    public void setTempUnit(String tempUnit) {
        this.tempUnit = tempUnit;
    }

    public String getPressureUnit() {
        return pressureUnit;
    }

    public void setPressureUnit(String pressureUnit) {
        this.pressureUnit = pressureUnit;
    }

    /**
     * The value may be null. Assigning it to a primitive double unboxes it and throws
     * NullPointerException.
     */
    public Double getVoltage() {
        return voltage;
    }

    public void setVoltage(Double voltage) {
        this.voltage = voltage;
    }
}
