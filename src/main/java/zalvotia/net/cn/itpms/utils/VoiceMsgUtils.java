package zalvotia.net.cn.itpms.utils;

import zalvotia.net.cn.itpms.R;

import android.content.Context;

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
    private String[] leftFrontInfo;
    private String[] leftRearInfo;
    private String[] rightFrontInfo;
    private String[] rightRearInfo;
    private String[] errorInfo;
    private Context context;

    private static final int PRESSURE_HIGH = 0;
    private static final int PRESSURE_LOW = 1;
    private static final int TEMP_HIGH = 2;
    private static final int IS_LEAK = 3;
    private static final int PRESSURE_TEMP_HIGH = 4;
    private static final int PRESSURE_LOW_TEMP_HIGH = 5;
    private static final int PRESSURE_HIGH_LEAK = 6;
    private static final int PRESSURE_LOW_LEAK = 7;
    private static final int TEMP_HIGH_LEAK = 8;
    private static final int PRESSURE_TEMP_HIGH_LEAK = 9;
    private static final int PRESSURE_LOW_TEMP_HIGH_LEAK = 10;

    private Map<Config.DevicePosition, String> stateMap;

    private static VoiceMsgUtils instance;

    public static synchronized VoiceMsgUtils getVoiceMsgUtils(Context context) {
        if (instance == null) {
            instance = new VoiceMsgUtils(context);
        }
        return instance;
    }

    public List<String> getStateList() {
        List<String> stateList = new ArrayList<>();
        if (stateMap != null && !stateMap.isEmpty()) {
            for (Map.Entry<Config.DevicePosition, String> entry : stateMap.entrySet()) {
                stateList.add(entry.getValue());
            }
        }
        return stateList;
    }

    public String getBindMsg(EnumMap<Config.DevicePosition, String> deviceValueMap) {
        String errorInfo = null;
        if (deviceValueMap.containsValue("0")) {
            errorInfo = context.getResources().getString(R.string.pls_bind_device_voice);
        }
        return errorInfo;
    }

    public void switchState(Config.DevicePosition oldPosition, Config.DevicePosition newPosition) {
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
