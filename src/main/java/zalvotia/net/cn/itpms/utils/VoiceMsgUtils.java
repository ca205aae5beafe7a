/*
 * Turns tyre readings into spoken alarm texts for the four positions it has texts for, and
 * remembers the current alarm of each. getVoiceMsg judges a reading with limits and units saved in
 * preferences and reduces its flags to one condition code. It then picks that code's text from the
 * position's string array and stores or clears it in stateMap. getStateList and positionIsError
 * read that map, and switchState swaps two positions' alarms, rewording each by matching its text
 * against errorInfo. The single instance is created from the first context passed in.
 */
package zalvotia.net.cn.itpms.utils;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.entity.TyreState;

import android.content.Context;

import cn.net.zalvotia.tpmsservice.entity.TyreInfo;
import cn.net.zalvotia.tpmsservice.utils.Config;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语音报警信息封装
 */

public class VoiceMsgUtils {
    /**
     * Spoken texts for each position, indexed by the condition codes below.
     */
    private String[] leftFrontInfo;
    private String[] leftRearInfo;
    private String[] rightFrontInfo;
    private String[] rightRearInfo;
    /**
     * Condition phrases that switchState uses to find which code a stored text carries; entry i
     * must line up with index i of the position arrays.
     */
    private String[] errorInfo;
    private Context context;

    /**
     * Condition codes 0 to 10 are used as indices into the position arrays, so each array needs at
     * least eleven entries in this order.
     */
    private static final int PRESSURE_HIGH = 0;
    private static final int PRESSURE_LOW = 1;
    private static final int TEMP_HIGH = 2;
    private static final int IS_LEAK = 3;
    private static final int PRESSURE_HIGH_TEMP_HIGH = 4;
    private static final int PRESSURE_LOW_TEMP_HIGH = 5;
    private static final int PRESSURE_HIGH_LEAK = 6;
    private static final int PRESSURE_LOW_LEAK = 7;
    private static final int TEMP_HIGH_LEAK = 8;
    private static final int PRESSURE_HIGH_TEMP_HIGH_LEAK = 9;
    private static final int PRESSURE_LOW_TEMP_HIGH_LEAK = 10;

    /**
     * Current alarm text for each position; a position is present only while it has an alarm.
     * Because it is a HashMap, getStateList does not follow position order.
     */
    private Map<Config.DevicePosition, String> stateMap;

    private static VoiceMsgUtils instance;

    /**
     * Keeps the context of the first call; contexts passed in later are ignored.
     */
    public static synchronized VoiceMsgUtils getVoiceMsgUtils(Context context) {
        if (instance == null) {
            instance = new VoiceMsgUtils(context);
        }
        return instance;
    }

    /**
     * Copies the current alarm texts into a new list, which is empty when no position has an
     * alarm.
     */
    public List<String> getStateList() {
        List<String> stateList = new ArrayList<>();
        if (stateMap != null && !stateMap.isEmpty()) {
            for (Map.Entry<Config.DevicePosition, String> entry : stateMap.entrySet()) {
                stateList.add(entry.getValue());
            }
        }
        return stateList;
    }

    /**
     * Returns the bind prompt when any position maps to the string "0", otherwise null.
     */
    public String getBindMsg(EnumMap<Config.DevicePosition, String> deviceValueMap) {
        String bindMsg = null;
        if (deviceValueMap.containsValue("0")) {
            bindMsg = context.getResources().getString(R.string.pls_bind_device_voice);
        }
        return bindMsg;
    }

    /**
     * Alarm text for the wheel's reading, judged with the saved units and limits, or null when
     * the wheel is fine. Combined conditions are tested first. stateMap follows the result.
     */
    public String getVoiceMsg(Config.DevicePosition position, TyreInfo info) {
        // The casts require the stored values and their defaults to be a Float for the limits and
        // an Integer for the units.
        TyreState tyreState = HandleDatas.getTyreState(context, info,
                (float) SPUtils.get(context, "PRESSURE_FLOOR", Configs.DEFAULT_PRESSURE_FLOOR),
                (float) SPUtils.get(context, "PRESSURE_CEILING", Configs.DEFAULT_PRESSURE_CEILING),
                (float) SPUtils.get(context, "TEMPERATURE_CEILING", Configs.DEFAULT_TEMP), false,
                (int) SPUtils.get(context, "TEMPERATURE_UNIT", Configs.UNIT_C),
                (int) SPUtils.get(context, "PRESSURE_UNIT", Configs.UNIT_BAR));
        boolean highPressure = tyreState.isHighPressure();
        boolean lowPressure = tyreState.isLowPressure();
        boolean highTemp = tyreState.isHighTemp();
        boolean leak = tyreState.isLeak();
        int type = -1;
        // The most specific combinations are tested first. For example, high pressure with a leak
        // at normal temperature fails the first three tests and the low-pressure one, and ends as
        // PRESSURE_HIGH_LEAK (6).
        if (highPressure && highTemp && leak) {
            type = PRESSURE_HIGH_TEMP_HIGH_LEAK;
        } else if (lowPressure && highTemp && leak) {
            type = PRESSURE_LOW_TEMP_HIGH_LEAK;
        } else if (highTemp && leak) {
            type = TEMP_HIGH_LEAK;
        } else if (lowPressure && leak) {
            type = PRESSURE_LOW_LEAK;
        } else if (highPressure && leak) {
            type = PRESSURE_HIGH_LEAK;
        } else if (lowPressure && highTemp) {
            type = PRESSURE_LOW_TEMP_HIGH;
        } else if (highPressure && highTemp) {
            type = PRESSURE_HIGH_TEMP_HIGH;
        } else if (leak) {
            type = IS_LEAK;
        } else if (highTemp) {
            type = TEMP_HIGH;
        } else if (highPressure) {
            type = PRESSURE_HIGH;
        } else if (lowPressure) {
            type = PRESSURE_LOW;
        }
        // No condition is set, so the position's alarm is cleared.
        if (type == -1) {
            stateMap.remove(position);
            return null;
        }
        String msg = null;
        switch (position) {
            case LEFT_FRONT:
                msg = leftFrontInfo[type];
                break;
            case LEFT_REAR:
                msg = leftRearInfo[type];
                break;
            case RIGHT_FRONT:
                msg = rightFrontInfo[type];
                break;
            case RIGHT_REAR:
                msg = rightRearInfo[type];
                break;
            default:
                break;
        }
        // Replaces any earlier alarm text for this position.
        stateMap.put(position, msg);
        return msg;
    }

    /**
     * True while getVoiceMsg or switchState has left an alarm stored for the position.
     */
    public boolean positionIsError(Config.DevicePosition position) {
        return stateMap.containsKey(position);
    }

    /**
     * Swaps the alarms of two positions, reworded for their new places. Both values are read
     * before any write, so the second half uses the original text. Each loop stops at the first
     * errorInfo entry found in the text and takes the target position's entry at that index; if
     * none matches, the target keeps its earlier text. For example, with LEFT_FRONT holding text
     * that contains errorInfo[1] and RIGHT_REAR empty, LEFT_FRONT is removed and RIGHT_REAR gets
     * rightRearInfo[1].
     */
    public void switchState(Config.DevicePosition oldPosition, Config.DevicePosition newPosition) {
        // Same position, so there is nothing to swap.
        if (!oldPosition.equals(newPosition)) {
            String oldValue = stateMap.get(oldPosition);
            String newValue = stateMap.get(newPosition);
            if (newValue != null) {
                switch (oldPosition) {
                    case LEFT_FRONT:
                        for (int i = 0; i < errorInfo.length; i++) {
                            if (newValue.contains(errorInfo[i])) {
                                stateMap.put(oldPosition, leftFrontInfo[i]);
                                break;
                            }
                        }
                        break;
                    case RIGHT_FRONT:
                        for (int i = 0; i < errorInfo.length; i++) {
                            if (newValue.contains(errorInfo[i])) {
                                stateMap.put(oldPosition, rightFrontInfo[i]);
                                break;
                            }
                        }
                        break;
                    case LEFT_REAR:
                        for (int i = 0; i < errorInfo.length; i++) {
                            if (newValue.contains(errorInfo[i])) {
                                stateMap.put(oldPosition, leftRearInfo[i]);
                                break;
                            }
                        }
                        break;
                    case RIGHT_REAR:
                        for (int i = 0; i < errorInfo.length; i++) {
                            if (newValue.contains(errorInfo[i])) {
                                stateMap.put(oldPosition, rightRearInfo[i]);
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                stateMap.remove(oldPosition);
            }
            if (oldValue != null) {
                switch (newPosition) {
                    case LEFT_FRONT:
                        for (int i = 0; i < errorInfo.length; i++) {
                            if (oldValue.contains(errorInfo[i])) {
                                stateMap.put(newPosition, leftFrontInfo[i]);
                                break;
                            }
                        }
                        break;
                    case RIGHT_FRONT:
                        for (int i = 0; i < errorInfo.length; i++) {
                            if (oldValue.contains(errorInfo[i])) {
                                stateMap.put(newPosition, rightFrontInfo[i]);
                                break;
                            }
                        }
                        break;
                    case LEFT_REAR:
                        for (int i = 0; i < errorInfo.length; i++) {
                            if (oldValue.contains(errorInfo[i])) {
                                stateMap.put(newPosition, leftRearInfo[i]);
                                break;
                            }
                        }
                        break;
                    case RIGHT_REAR:
                        for (int i = 0; i < errorInfo.length; i++) {
                            if (oldValue.contains(errorInfo[i])) {
                                stateMap.put(newPosition, rightRearInfo[i]);
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                stateMap.remove(newPosition);
            }
        }
    }

    /**
     * Loads all five arrays once from the given context's resources.
     */
    private VoiceMsgUtils(Context context) {
        this.context = context;
        this.stateMap = new HashMap<>();
        leftFrontInfo = context.getResources().getStringArray(R.array.Left_Front_Info);
        leftRearInfo = context.getResources().getStringArray(R.array.Left_Rear_Info);
        rightFrontInfo = context.getResources().getStringArray(R.array.Right_Front_Info);
        rightRearInfo = context.getResources().getStringArray(R.array.Right_Rear_Info);
        errorInfo = context.getResources().getStringArray(R.array.Error_Info);
    }
}
