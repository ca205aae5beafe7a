/*
 * Converts tyre-pressure readings between units and between three record shapes: the service's raw
 * TyreInfo, the display-ready TyreState and the stored tpms row. getTyreState converts a raw
 * reading to bar and derives alarm flags from thresholds, voltage and device state. It then
 * formats the temperature and pressure strings and unit labels for the chosen units. newTPMS and
 * getState copy a TyreState to and from a tpms row, with flags held as 1/0, and getTyreInfo
 * rebuilds an approximate TyreInfo from a stored row. Small unit helpers round through baoLiuYiWei
 * or doubleFormat, beside date/time strings, a blocking HTTP version check and a dp-to-pixel
 * helper.
 */
package zalvotia.net.cn.itpms.utils;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.entity.TyreState;
import zalvotia.net.cn.itpms.provide.tpms;

import android.content.Context;
import android.text.format.Time;
import android.util.TypedValue;

import cn.net.zalvotia.tpmsservice.entity.TyreInfo;
import cn.net.zalvotia.tpmsservice.utils.Config;

import com.normevik.tpmslibrary.UnitTypeConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HandleDatas {
    /**
     * Placeholder shown for temperature and pressure when there is no reading; getTyreInfo also
     * treats a stored value equal to it as missing.
     */
    private static final String NO_DATA = "--";
    /**
     * 低电压(单位：V)
     */
    private static final double LOW_VOLTAGE = 2.4d;

    /**
     * 减少浮点数精度
     *
     * @param d 需要减少精度的原浮点数
     * @return 保留两位小数后的新浮点数
     */
    public static float doubleFormat(double d) {
        // Locale.US fixes '.' as the decimal separator; in a locale that writes a comma,
        // Float.parseFloat would throw on the formatted text.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        // Rounds half-even to two decimals with no grouping, so 2.456 is formatted as "2.46" and
        // parsed back to 2.46f.
        DecimalFormat decimalFormat = new DecimalFormat("######0.00", symbols);
        return Float.parseFloat(decimalFormat.format(d));
    }

    /**
     * Rounds to one decimal with Math.round, which rounds halves upward: 2.46 gives round(24.6) =
     * 25, so 2.5; the float result still carries binary imprecision.
     */
    public static float baoLiuYiWei(double d) {
        return Math.round(d * 10) / 10f;
    }

    public static float baoLiuYiWei(float d) {
        return Math.round(d * 10) / 10f;
    }

    /**
     * One bar is 100 kPa, so 246 kPa gives 2.46.
     */
    public static float kpa2bar(float kpa) {
        return kpa / 100f;
    }

    /**
     * Uses 14.5 psi per bar, so 36 psi gives about 2.483 bar.
     */
    public static float psi2bar(float psi) {
        return (float) (psi / 14.5);
    }

    /**
     * 77 °F gives (77 - 32) / 1.8 = 25.
     */
    public static float f2c(float f) {
        return (float) ((f - 32) / 1.8);
    }

    /**
     * Rounds to one decimal, then the int cast truncates toward zero: 23 °C gives 73.4, returned
     * as 73.
     */
    public static int c2f(float c) {
        return (int) baoLiuYiWei(c * 1.8 + 32);
    }

    /**
     * 2.5 bar gives 36.25, and baoLiuYiWei rounds round(362.5) = 363 to 36.3.
     */
    public static float bar2psi(float bar) {
        return baoLiuYiWei(bar * 14.5);
    }

    /**
     * Rounds to the nearest whole kPa: 2.456 bar gives 245.6, returned as 246.
     */
    public static int bar2kpa(float bar) {
        return Math.round(bar * 100);
    }

    /**
     * 30 psi gives about 206.84 kPa.
     */
    public static float psi2Kpa(float psi) {
        return (float) (psi * 6.894757);
    }

    /**
     * Goes through the decimal text, so a value outside int range throws NumberFormatException, as
     * does a null Long, whose text is "null".
     */
    public static Integer long2Int(Long l) {
        return Integer.parseInt(String.valueOf(l));
    }

    public static String getCurrentDate() {
        Time time = new Time();
        time.setToNow();
        int year = time.year;
        int month = time.month;
        int day = time.monthDay;

        // Time.month counts from 0, hence month + 1; the four branches zero-pad month and day to
        // two digits, so month index 2 and day 5 give the year followed by "/03/05".
        if (month + 1 < 10 && day < 10)
            return year + "/0" + (month + 1) + "/0" + day;
        else if ((month + 1) < 10 && day >= 10)
            return year + "/0" + (month + 1) + "/" + day;
        else if ((month + 1) >= 10 && day < 10)
            return year + "/" + (month + 1) + "/0" + day;
        else
            return year + "/" + (month + 1) + "/" + day;
    }

    public static String getCurrentTime() {
        Time time = new Time();
        time.setToNow();
        int hour = time.hour;
        int minute = time.minute;
        int second = time.second;
        // Only the minute is padded and the hour never is: 9 and 5 give "9:05", 14 and 30 give
        // "14:30".
        if (minute < 10) {
            return hour + ":0" + minute;
        } else {
            return hour + ":" + minute;
        }

    }


    /**
     * 转大写
     *
     * @param str 字符串
     */
    public static String toUpperCase(String str) {
        // Upper-cases one char at a time by Character rules; a null input returns an empty string.
        StringBuffer sb = new StringBuffer();
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (Character.isLowerCase(ch)) {
                    ch = Character.toUpperCase(ch);
                }
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * A null info yields no alarm flags and "--" readings, but the no-signal flag and the unit
     * labels below are still set.
     */
    public static TyreState getTyreState(Context context, TyreInfo info, float lowPressure, float highPressure, float highTemp,
                                         boolean isNoSign, int tempUnit, int pressureUnit) {
        TyreState tyreState = new TyreState();
        if (info == null) {
            tyreState.setLowVoltage(false);
            tyreState.setHighTemp(false);
            tyreState.setLowPressure(false);
            tyreState.setHighPressure(false);
            tyreState.setLeak(false);
            tyreState.setTemp(NO_DATA);
            tyreState.setPressure(NO_DATA);
        } else {
            // The raw pressure counts as kPa unless its unit code is bar or psi; every branch ends
            // in bar, rounded to two decimals, so all later comparisons and display conversions
            // start from bar.
            float pressureType = info.getPressureUnit();
            float pressure = kpa2bar((float) info.getPressure());
            if (pressureType == UnitTypeConfig.PRESSURE_UNIT_BAR) {
                pressure = (float) info.getPressure();
            } else if (pressureType == UnitTypeConfig.PRESSURE_UNIT_PSI) {
                pressure = psi2bar((float) info.getPressure());
            }
            pressure = doubleFormat(pressure);

            int temp = info.getTemp();
            double voltage = info.getVoltage();
            Config.DeviceState deviceState = info.getDeviceState();
            // A voltage of exactly 0 counts as unreported: it cannot raise the low-voltage flag
            // and is stored as null below.
            if (voltage != 0) {
                if (voltage < LOW_VOLTAGE) {
                    tyreState.setLowVoltage(true);
                }
            }


            // A battery error forces the low-voltage flag even when the reported voltage is above
            // LOW_VOLTAGE or absent.
            if (deviceState.equals(Config.DeviceState.BATTERY_ERROR)) {
                tyreState.setLowVoltage(true);
            }


            // The raw reading, which c2f below treats as Celsius, is compared before any °F
            // conversion, so highTemp must be on that same scale.
            if (temp > highTemp) {
                tyreState.setHighTemp(true);
            }

            if (voltage != 0) {
                tyreState.setVoltage(voltage);
            } else {
                tyreState.setVoltage(null);
            }


            // 1 = bar, 2 = psi, 3 = kPa
            switch (pressureUnit) {
                case Configs.UNIT_BAR:
                    if (baoLiuYiWei(pressure) < baoLiuYiWei(lowPressure))
                        tyreState.setLowPressure(true);
                    break;
                default:
                    if (pressure < lowPressure) {
                        tyreState.setLowPressure(true);
                    }
                    break;
            }


            switch (pressureUnit) {
                case Configs.UNIT_BAR:
                    if (baoLiuYiWei(pressure) > baoLiuYiWei(highPressure))
                        tyreState.setHighPressure(true);
                    break;
                default:
                    if (pressure > highPressure)
                        tyreState.setHighPressure(true);
                    break;
            }

            if (deviceState.equals(Config.DeviceState.LEAK)) {
                tyreState.setLeak(true);
            }

            // 1 = °C, 2 = °F
            switch (tempUnit) {
                case Configs.UNIT_C:
                    tyreState.setTemp(String.valueOf(temp));
                    break;
                case Configs.UNIT_F:
                    tyreState.setTemp(String.valueOf(c2f(temp)));
                    break;
                default:
                    break;
            }

            // For 2.46 bar the text is "2.5" in bar, "35.7" in psi (35.67 rounded) or "246" in
            // kPa; an unknown unit leaves it unset.
            switch (pressureUnit) {
                case Configs.UNIT_BAR:
                    tyreState.setPressure(String.valueOf(baoLiuYiWei(pressure)));
                    break;
                case Configs.UNIT_PSI:
                    tyreState.setPressure(String.valueOf(bar2psi(pressure)));
                    break;
                case Configs.UNIT_KPA:
                    tyreState.setPressure(String.valueOf(bar2kpa(pressure)));
                    break;
                default:
                    break;
            }

            // A raw temperature of exactly 200 blanks both readings with the placeholder, after
            // the alarm flags were already set from the raw values.
            if (info.getTemp() == 200) {
                tyreState.setTemp(NO_DATA);
                tyreState.setPressure(NO_DATA);
            }

        }
        tyreState.setNoSignal(isNoSign);

        // Labels come from string resources; getTyreInfo later recognises units by matching stored
        // labels against these same resources.
        switch (tempUnit) {
            case Configs.UNIT_C:
                tyreState.setTempUnit(context.getResources().getString(R.string.temperature_c));
                break;
            case Configs.UNIT_F:
                tyreState.setTempUnit(context.getResources().getString(R.string.temperature_f));
                break;
            default:
                break;
        }

        switch (pressureUnit) {
            case Configs.UNIT_BAR:
                tyreState.setPressureUnit(context.getResources().getString(R.string.pressure_bar));
                break;
            case Configs.UNIT_PSI:
                tyreState.setPressureUnit(context.getResources().getString(R.string.pressure_psi));
                break;
            case Configs.UNIT_KPA:
                tyreState.setPressureUnit(context.getResources().getString(R.string.pressure_kpa));
                break;
            default:
                break;
        }
        return tyreState;
    }

    /**
     * Reverses newTPMS: each stored flag becomes true only when it equals 1.
     */
    public static TyreState getState(tpms tpms) {
        boolean leak = tpms.getIsLeak() == 1;
        boolean noSignal = tpms.getIsNoSignal() == 1;
        boolean lowVoltage = tpms.getIsLowVoltage() == 1;
        boolean lowPressure = tpms.getIsLowPressure() == 1;
        boolean highTemp = tpms.getIsHighTemp() == 1;
        boolean highPressure = tpms.getIsHighPressure() == 1;

        return new TyreState(tpms.getPressure(), tpms.getTemp(), noSignal, lowVoltage, highTemp, highPressure, lowPressure, leak,
                tpms.getTempUnit(), tpms.getPressureUnit(), tpms.getVoltage());
    }

    public static tpms newTPMS(Long id, TyreState ts) {
        boolean leak = ts.isLeak();
        boolean lowVoltage = ts.isLowVoltage();
        boolean lowPressure = ts.isLowPressure();
        boolean highTemp = ts.isHighTemp();
        boolean highPressure = ts.isHighPressure();
        // Alarm flags are stored as 1L or 0L; the fourth value is a fixed 0L not taken from ts,
        // and the second-to-last value is the current time in milliseconds.
        return new tpms(id, ts.getPressure(), ts.getTemp(), 0L, lowVoltage ? 1L : 0L
                , highTemp ? 1L : 0L, highPressure ? 1L : 0L
                , lowPressure ? 1L : 0L, leak ? 1L : 0L, ts.getTempUnit(), ts.getPressureUnit(), System.currentTimeMillis(), ts.getVoltage());
    }

    public static TyreInfo getTyreInfo(Context context, tpms tpms) {
        TyreInfo tyreInfo = new TyreInfo();

        // A row with either reading absent or equal to "--" yields null, so rows blanked by
        // getTyreState give no TyreInfo.
        if (tpms.getPressure() == null
                || tpms.getTemp() == null
                || tpms.getPressure().equals(NO_DATA)
                || tpms.getTemp().equals(NO_DATA)) {
            return null;
        }

        tyreInfo.setTime("0");
        // Only the low-voltage flag is stored, so a voltage is picked on either side of
        // LOW_VOLTAGE (2.4): 2.0 makes getTyreState raise the flag again, 3.0 does not.
        if (tpms.getIsLowVoltage() == 0) {
            tyreInfo.setVoltage(3.0);
        } else {
            tyreInfo.setVoltage(2.0);
        }

        if (tpms.getIsLeak() == 0) {
            tyreInfo.setDeviceState(Config.DeviceState.NORMAL);
        } else {
            tyreInfo.setDeviceState(Config.DeviceState.LEAK);
        }

        // A °F reading is converted back and truncated: "73" gives 22.78, stored as 22.
        if (tpms.getTempUnit().equals(context.getResources().getString(R.string.temperature_f))) {
            tyreInfo.setTemp((int) f2c(Float.parseFloat(tpms.getTemp())));
        } else {
            tyreInfo.setTemp(Integer.parseInt(tpms.getTemp()));
        }

        // Pressure goes back to kPa: "2.5" bar gives 250, "36.3" psi gives 36.3 / 14.5 = 2.503
        // bar, then 250; any other label is parsed as kPa unchanged.
        if (tpms.getPressureUnit().equals(context.getResources().getString(R.string.pressure_bar))) {
            tyreInfo.setPressure(bar2kpa(Float.parseFloat(tpms.getPressure())));
        } else if (tpms.getPressureUnit().equals(context.getResources().getString(R.string.pressure_psi))) {
            tyreInfo.setPressure(bar2kpa(psi2bar(Float.parseFloat(tpms.getPressure()))));
        } else {
            tyreInfo.setPressure(Double.parseDouble(tpms.getPressure()));
        }

        // The stored unit is a label, so parseInt can fail; the exception is printed and the
        // pressure unit is then not set, while getTyreState reads any unit other than the bar or
        // psi codes as kPa.
        try {
            tyreInfo.setPressureUnit(Integer.parseInt(tpms.getPressureUnit()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return tyreInfo;
    }

    /**
     * Blocking HTTP GET, so it must run off the main thread. Only the first line of the body is
     * read and parsed as a JSON array, and "verName" of its first object is returned. Null results
     * from an empty array, a timeout or any other failure.
     */
    public static String getServerVerCode(String url) {
        try {
            URL verUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) verUrl.openConnection();
            // Connect and read each time out after 1.5 seconds; a timeout ends in a printed
            // SocketTimeoutException and a null result.
            urlConnection.setConnectTimeout(1500);
            urlConnection.setReadTimeout(1500);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String str = br.readLine();
            br.close();
            JSONArray jsonArray = new JSONArray(str);
            if (jsonArray.length() > 0) {
                JSONObject obj = jsonArray.getJSONObject(0);
                return obj.getString("verName");
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * dp转成px
     *
     * @param context 上下文context
     * @param dp      dp
     */
    public static int dp2px(Context context, float dp) {
        // applyDimension scales by display density and the cast truncates: 10 dp at density 2.625
        // gives 26.25, so 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
