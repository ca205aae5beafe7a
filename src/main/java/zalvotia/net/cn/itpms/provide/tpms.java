/*
 * Plain entity for one tyre reading, with one field per column of the TPMS table that tpmsDao
 * maps. Every field uses a wrapper type, so null stands for a NULL column: tpmsDao skips binding
 * nulls and reads NULL columns back as null.
 */
package zalvotia.net.cn.itpms.provide;

public class tpms {

    /**
     * Primary key; when it is null on insert, the row id SQLite assigns is written back through
     * setId.
     */
    private Long id;
    /**
     * Pressure and temperature are stored as text, with their units held separately in
     * pressureUnit and tempUnit.
     */
    private String pressure;
    private String temp;
    /**
     * The condition fields up to isLeak are stored as INTEGER columns; DBHelper compares isLeak
     * with 1 and saves 0 in its place.
     */
    private Long isNoSignal;
    private Long isLowVoltage;
    private Long isHighTemp;
    private Long isHighPressure;
    private Long isLowPressure;
    private Long isLeak;
    private String tempUnit;
    private String pressureUnit;
    /**
     * DBHelper fills this from System.currentTimeMillis, so it holds milliseconds since the epoch.
     */
    private Long time;
    private Double voltage;

    public tpms() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public tpms(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches column order 0 to 12 in tpmsDao, which calls this constructor when
     * reading a cursor row, so reordering the parameters means changing readEntity as well.
     */
    public tpms(Long id, String pressure, String temp, Long isNoSignal, Long isLowVoltage, Long isHighTemp,
                Long isHighPressure, Long isLowPressure, Long isLeak, String tempUnit, String pressureUnit, Long time,
                Double voltage) {
        this.id = id;
        this.pressure = pressure;
        this.temp = temp;
        this.isNoSignal = isNoSignal;
        this.isLowVoltage = isLowVoltage;
        this.isHighTemp = isHighTemp;
        this.isHighPressure = isHighPressure;
        this.isLowPressure = isLowPressure;
        this.isLeak = isLeak;
        this.tempUnit = tempUnit;
        this.pressureUnit = pressureUnit;
        this.time = time;
        this.voltage = voltage;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Long getIsNoSignal() {
        return isNoSignal;
    }

    public void setIsNoSignal(Long isNoSignal) {
        this.isNoSignal = isNoSignal;
    }

    public Long getIsLowVoltage() {
        return isLowVoltage;
    }

    public void setIsLowVoltage(Long isLowVoltage) {
        this.isLowVoltage = isLowVoltage;
    }

    public Long getIsHighTemp() {
        return isHighTemp;
    }

    public void setIsHighTemp(Long isHighTemp) {
        this.isHighTemp = isHighTemp;
    }

    public Long getIsHighPressure() {
        return isHighPressure;
    }

    public void setIsHighPressure(Long isHighPressure) {
        this.isHighPressure = isHighPressure;
    }

    public Long getIsLowPressure() {
        return isLowPressure;
    }

    public void setIsLowPressure(Long isLowPressure) {
        this.isLowPressure = isLowPressure;
    }

    public Long getIsLeak() {
        return isLeak;
    }

    public void setIsLeak(Long isLeak) {
        this.isLeak = isLeak;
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

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Double getVoltage() {
        return voltage;
    }

    public void setVoltage(Double voltage) {
        this.voltage = voltage;
    }

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes and numbers are shown bare, so a null pressure
        // prints as 'null' and a null time prints as null.
        return "tpms{" +
                "id=" + id +
                ", pressure='" + pressure + '\'' +
                ", temp='" + temp + '\'' +
                ", isNoSignal=" + isNoSignal +
                ", isLowVoltage=" + isLowVoltage +
                ", isHighTemp=" + isHighTemp +
                ", isHighPressure=" + isHighPressure +
                ", isLowPressure=" + isLowPressure +
                ", isLeak=" + isLeak +
                ", tempUnit='" + tempUnit + '\'' +
                ", pressureUnit='" + pressureUnit + '\'' +
                ", time=" + time +
                ", voltage=" + voltage +
                '}';
    }
}
