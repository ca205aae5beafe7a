/*
 * Speaks tyre alarms by playing WAV clips from the app assets through one MediaPlayer, one clip at
 * a time with a two-second gap between clips. Clips come from two places: a FIFO queue of one-off
 * notices such as no signal, normal, bind device, background and low battery voltage, and a list
 * holding one current alarm per tyre position that is replayed in rotation. The play methods add
 * to one of these and call startPlay, which plays at once only when idle or, for an alarm, during
 * the gap. Otherwise onCompletion picks the next clip, queue first, and posts it through the
 * handler. The flags isPlaying, isWaiting and isSingle track this cycle and are shared by every
 * entry point.
 */
package zalvotia.net.cn.itpms.utils;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.entity.TyreState;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import cn.net.zalvotia.tpmsservice.utils.Config;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

/**
 * @Description: 语音播放
 */
public class VoiceMsgUtilsNew implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = "VoiceMsgUtilsNew";
    private static final double LOW_VOLTAGE = 2.4;
    /**
     * Base names of the clips; getFilePath adds the language folder, the position folder and the
     * extension, e.g. LEAK for the left front in Chinese becomes zh/left-front/leak.wav.
     */
    private static final String NO_SIGNAL_FILE_NAME = "no_signal";
    private static final String NORMAL_FILE_NAME = "normal";
    private static final String VOLTAGE_LOW = "voltage_low";
    private static final String PRESS_LOW = "press_low";
    private static final String PRESS_HIGH = "press_high";
    private static final String TEMP_HIGH = "temp_high";
    private static final String LEAK = "leak";
    private static final String PRESS_HIGH_TEMP_HIGH = "press_high_temp_high";
    private static final String PRESS_LOW_TEMP_HIGH = "press_low_temp_high";
    private static final String LEAK_PRESS_HIGH = "leak_press_high";
    private static final String LEAK_PRESS_LOW = "leak_press_low";
    private static final String LEAK_TEMP_HIGH = "leak_temp_high";
    private static final String LEAK_PRESS_LOW_TEMP_HIGH = "leak_press_low_temp_high";
    private static final String LEAK_PRESS_HIGH_TEMP_HIGH = "leak_press_high_temp_high";

    private static final String BACKGROUND_FILE_NAME = "background";
    private static final String BIND_DEVICE_FILE_NAME = "bind_device";
    private static final String FILE_TYPE = ".wav";
    private static final String LANGUAGE_EN = "en";
    private static final String LANGUAGE_ZH = "zh";
    private static final String PATH_SPLIT = "/";

    /**
     * Exists only while a clip is being set up or played; onCompletion and closeVoice release it
     * and set it back to null.
     */
    private MediaPlayer mediaPlayer;
    private Handler handler;
    /**
     * The clip posted for the end of the current gap, kept so that playError, startPlay and
     * closeVoice can cancel it.
     */
    private PlayRunnable playRunnable;
    private AssetManager assetManager;
    /**
     * Current alarms, with at most one entry per tyre position because addVoiceList updates an
     * existing entry instead of adding another; the rotation in onCompletion cycles through it.
     */
    private List<VoiceFile> voiceList;
    /**
     * Messages per position, indexed by the type code chosen in playError, so each array needs
     * entries up to index 10.
     */
    private String[] leftFrontInfo;
    private String[] leftRearInfo;
    private String[] rightFrontInfo;
    private String[] rightRearInfo;
    /**
     * Next voiceList entry for the rotation; it wraps to 0 once it reaches the list size, which
     * also covers a list that has shrunk.
     */
    private int rotationIndex = 0;
    /**
     * Asset folder names in the order left front, left rear, right front, right rear; getFilePath
     * relies on these indices.
     */
    private String[] devicePositionArr;
    /**
     * One-off clips, played in order before any alarm in the rotation resumes.
     */
    private Queue<VoiceFile> singleQueue;
    private String languageStr;
    /**
     * isPlaying stays true through the gap between clips, so a new request can only cut in through
     * startPlay's waiting branch; isWaiting marks that gap, and isSingle records whether the
     * current clip came from the queue.
     */
    private boolean isPlaying = false;
    private boolean isWaiting = false;
    private boolean isSingle = false;
    /**
     * Loaded from the VOICE_ALARM preference in init, defaulting to true; when false, play() plays
     * nothing and clears the playing flags.
     */
    private boolean voiceIsOpen = true;
    private static VoiceMsgUtilsNew instance;
    private Context context;

    private VoiceMsgUtilsNew(Context context) {
        // The long-lived singleton keeps the application context rather than the caller's.
        this.context = context.getApplicationContext();
        init(context);
    }

    private void init(Context context) {
        setLanguage(context);
        voiceIsOpen = (Boolean) SPUtils.get(context, "VOICE_ALARM", true);
        voiceList = new ArrayList<>();
        singleQueue = new LinkedList<>();
        devicePositionArr = new String[]{
                "left-front",
                "left-rear",
                "right-front",
                "right-rear"};
        leftFrontInfo = context.getResources().getStringArray(R.array.Left_Front_Info);
        leftRearInfo = context.getResources().getStringArray(R.array.Left_Rear_Info);
        rightFrontInfo = context.getResources().getStringArray(R.array.Right_Front_Info);
        rightRearInfo = context.getResources().getStringArray(R.array.Right_Rear_Info);
        assetManager = context.getAssets();
        // Handler() binds to the looper of the current thread, so the delayed clips run on the
        // thread that first built the instance.
        handler = new Handler();
    }

    private void setLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language code is checked, so zh in any region selects the Chinese clips and
        // every other language gets en.
        if (locale.getLanguage().endsWith("zh"))
            languageStr = LANGUAGE_ZH;
        else
            languageStr = LANGUAGE_EN;
    }

    public void setVoiceIsOpen(boolean voiceIsOpen) {
        this.voiceIsOpen = voiceIsOpen;
    }

    /**
     * Drops all alarms and resets the flags so that the next startPlay plays at once; the one-off
     * queue, rotationIndex and any posted clip are left as they are.
     */
    public void clearList() {
        voiceList.clear();
        isPlaying = false;
        isWaiting = false;
    }


    /**
     * Builds the one instance on the first call; the context passed to later calls is ignored.
     */
    public static synchronized VoiceMsgUtilsNew getVoiceMsgUtils(Context context) {
        if (instance == null) {
            synchronized (VoiceMsgUtilsNew.class) {
                if (instance == null)
                    instance = new VoiceMsgUtilsNew(context);
            }
        }
        return instance;
    }

    /**
     * Lets playBackground keep a single background entry in the queue however often it is called.
     */
    private boolean hasBackground() {
        for (VoiceFile voiceFile : singleQueue) {
            if (voiceFile.getFileName().equals(BACKGROUND_FILE_NAME))
                return true;
        }
        return false;
    }

    public void playBackground() {
        if (!hasBackground())
            singleQueue.offer(new VoiceFile(null, BACKGROUND_FILE_NAME));
        startPlay(null, BACKGROUND_FILE_NAME, true, false);
    }

    public void playNoSignal(Config.DevicePosition position) {
        singleQueue.offer(new VoiceFile(position, NO_SIGNAL_FILE_NAME));
        // The notice is always queued, but it plays at once only if the position has no alarm in
        // voiceList; otherwise it waits for a completion to reach it.
        if (!positionIsError(position))
            startPlay(position, NO_SIGNAL_FILE_NAME, true, false);
    }

    public void playNormal() {
        singleQueue.offer(new VoiceFile(null, NORMAL_FILE_NAME));
        startPlay(null, NORMAL_FILE_NAME, true, false);
    }

    public void playBindDevice() {
        singleQueue.offer(new VoiceFile(null, BIND_DEVICE_FILE_NAME));
        startPlay(null, BIND_DEVICE_FILE_NAME, true, false);
    }

    /**
     * 电池电压低的语音
     */
    private void playVoltageLow(Config.DevicePosition position) {
        singleQueue.offer(new VoiceFile(position, VOLTAGE_LOW));
        if (!positionIsError(position))
            startPlay(position, VOLTAGE_LOW, true, false);
    }

    /**
     * Picks one clip for the tyre's state, testing leak combinations first, then pressure with
     * high temperature, then single faults. For example, low pressure, high temperature and leak
     * fail the first test and match the second, giving leak_press_low_temp_high and type 10. If
     * both pressure flags are set without leak or high temperature, high pressure wins with type
     * 0.
     */
    public String playError(Config.DevicePosition position, TyreState tyreState) {
        boolean isHighPressure = tyreState.isHighPressure();
        boolean isLowPressure = tyreState.isLowPressure();
        boolean isLowVoltage = tyreState.isLowVoltage();
        boolean isHighTemp = tyreState.isHighTemp();
        boolean leak = tyreState.isLeak();

        // type indexes the position's message array; -1 means no fault apart from possibly low
        // voltage, and the method then returns null.
        int type = -1;
        String fileName = null;
        if (isHighPressure && isHighTemp && leak) {
            fileName = LEAK_PRESS_HIGH_TEMP_HIGH;
            type = 9;
        } else if (isLowPressure && isHighTemp && leak) {
            fileName = LEAK_PRESS_LOW_TEMP_HIGH;
            type = 10;
        } else if (isHighTemp && leak) {
            fileName = LEAK_TEMP_HIGH;
            type = 8;
        } else if (isLowPressure && leak) {
            fileName = LEAK_PRESS_LOW;
            type = 7;
        } else if (isHighPressure && leak) {
            fileName = LEAK_PRESS_HIGH;
            type = 6;
        } else if (isLowPressure && isHighTemp) {
            fileName = PRESS_LOW_TEMP_HIGH;
            type = 5;
        } else if (isHighPressure && isHighTemp) {
            fileName = PRESS_HIGH_TEMP_HIGH;
            type = 4;
        } else if (leak) {
            fileName = LEAK;
            type = 3;
        } else if (isHighTemp) {
            fileName = TEMP_HIGH;
            type = 2;
        } else if (isHighPressure) {
            fileName = PRESS_HIGH;
            type = 0;
        } else if (isLowPressure) {
            fileName = PRESS_LOW;
            type = 1;
        }

        if (!TextUtils.isEmpty(fileName)) {
            playError(position, fileName);
        } else {
            // With no fault the position's alarm is removed; once no alarms remain, the posted
            // clip is cancelled so that the rotation stops.
            int index = indexOfPosition(position);
            if (index != -1)
                voiceList.remove(index);
            if (voiceList.isEmpty())
                handler.removeCallbacks(playRunnable);
        }
        // Low voltage is queued as a separate one-off, so it can accompany any of the faults
        // above.
        if (isLowVoltage)
            playVoltageLow(position);

        String msg = null;
        if (type == -1)
            return msg;
        // A position outside the four cases leaves msg null.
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
        }
        return msg;
    }

    /**
     * Records or updates the alarm, then starts it as an alarm with vibration, which also cuts
     * short a waiting gap.
     */
    private void playError(Config.DevicePosition position, String fileName) {
        addVoiceList(position, fileName);
        startPlay(position, fileName, false, true);
    }

    private void startPlay(Config.DevicePosition position, String fileName, boolean isSingle,
                           boolean vibrate) {
        // During the gap between clips, a new alarm cancels the pending clip and plays at once. The
        // cancelled clip is still queued or listed, so it follows when this one completes. A new
        // one-off waits in the queue for its turn.
        if (isWaiting && !isSingle) {
            handler.removeCallbacks(playRunnable);
            this.isSingle = isSingle;
            isPlaying = true;
            isWaiting = false;
            play(position, fileName, vibrate);
        } else if (!isPlaying) {
            this.isSingle = isSingle;
            isPlaying = true;
            play(position, fileName, vibrate);
        }
    }

    private void addVoiceList(Config.DevicePosition position, String fileName) {
        int index = indexOfPosition(position);
        if (index == -1)
            voiceList.add(new VoiceFile(position, fileName));
        else
            voiceList.get(index).setFileName(fileName);
    }

    private int indexOfPosition(Config.DevicePosition position) {
        if (voiceList.isEmpty())
            return -1;
        int index;
        for (index = 0; index < voiceList.size(); index++) {
            if (voiceList.get(index).getPosition().equals(position))
                return index;
        }
        return -1;
    }

    private void play(Config.DevicePosition position, String fileName, boolean vibrate) {
        if (voiceIsOpen) {
            String path = getFilePath(position, fileName);
            if (vibrate)
                TipHelper.vibrate(context, 100);
            // try-with-resources closes the descriptor when the block ends; if a player already
            // exists, no new one is set up.
            try (AssetFileDescriptor afd = assetManager.openFd(path)) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setLooping(false);
                    // The offset and length select the clip's bytes inside the asset file.
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A clip that cannot be opened or prepared ends at once, so the next one can play.
                onCompletion(mediaPlayer);
            }
        } else {
            // Nothing plays while the voice is off, so the request ends here and a later one can
            // start.
            isPlaying = false;
            isWaiting = false;
        }
    }

    /**
     * Builds language/position/name.wav, e.g. en/right-rear/press_high.wav; with a null position
     * the position folder is left out, e.g. zh/normal.wav.
     */
    private String getFilePath(Config.DevicePosition position, String fileName) {
        StringBuffer pathStr = new StringBuffer();
        pathStr.append(languageStr);
        pathStr.append(PATH_SPLIT);
        if (position != null) {
            switch (position) {
                case LEFT_REAR:
                    pathStr.append(devicePositionArr[1]);
                    break;
                case LEFT_FRONT:
                    pathStr.append(devicePositionArr[0]);
                    break;
                case RIGHT_FRONT:
                    pathStr.append(devicePositionArr[2]);
                    break;
                case RIGHT_REAR:
                    pathStr.append(devicePositionArr[3]);
                    break;
            }
            pathStr.append(PATH_SPLIT);
        }
        pathStr.append(fileName);
        pathStr.append(FILE_TYPE);
        return pathStr.toString();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPlaying = true;
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is released after every clip. This is because play() only builds a new one
        // when the field is null. A clip that never got a player has none to release.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // A finished one-off leaves the head of the queue, while a finished alarm stays in
        // voiceList for its next turn.
        if (isSingle)
            singleQueue.poll();
        // The queue is drained first, its clips without vibration, each one posted 2000 ms after
        // the last clip ends.
        if (!singleQueue.isEmpty()) {
            isSingle = true;
            VoiceFile voiceFile = singleQueue.peek();
            isWaiting = true;
            playRunnable = new PlayRunnable(voiceFile, false);
            handler.postDelayed(playRunnable, 2 * 1000);
        } else if (!voiceList.isEmpty()) {
            isSingle = false;
            // Example: with three alarms and rotationIndex 3, the index wraps to 0, entry 0 is
            // posted with vibration and the index becomes 1.
            if (rotationIndex >= voiceList.size()) {
                rotationIndex = 0;
            }
            VoiceFile voiceFile = voiceList.get(rotationIndex);
            rotationIndex++;
            isWaiting = true;
            playRunnable = new PlayRunnable(voiceFile, true);
            handler.postDelayed(playRunnable, 2 * 1000);
        } else {
            // With nothing left to play, all flags reset so that the next request plays at once.
            isPlaying = false;
            isWaiting = false;
            isSingle = false;
        }
    }

    private class PlayRunnable implements Runnable {
        private VoiceFile voiceFile;
        private boolean isVibrate;

        public PlayRunnable(VoiceFile voiceFile, boolean isVibrate) {
            this.voiceFile = voiceFile;
            this.isVibrate = isVibrate;
        }

        @Override
        public void run() {
            // Clears isWaiting first, because the gap is over and startPlay must no longer treat
            // the player as interruptible.
            isWaiting = false;
            play(voiceFile.getPosition(), voiceFile.getFileName(), isVibrate);
        }
    }

    /**
     * 保留decimalNum位小数
     */
    private float keepDecimal(double number, int decimalNum) {
        // new BigDecimal(double) takes the exact binary value before rounding half up; e.g. 1.25
        // with one decimal becomes 1.3.
        BigDecimal bigDecimal = new BigDecimal(number);
        return bigDecimal.setScale(decimalNum, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Acts only on an existing player while isPlaying; pause and restart leave the flags
     * unchanged.
     */
    public void pause() {
        if (mediaPlayer != null)
            if (isPlaying)
                mediaPlayer.pause();
    }

    public void restart() {
        if (mediaPlayer != null)
            if (isPlaying)
                mediaPlayer.start();
    }

    /**
     * True when the position has an alarm in voiceList; playNoSignal and playVoltageLow use it to
     * hold their one-offs back.
     */
    public boolean positionIsError(Config.DevicePosition position) {
        for (VoiceFile voiceFile : voiceList) {
            if (voiceFile.getPosition().equals(position))
                return true;
        }
        return false;
    }

    public boolean allIsOk() {
        return voiceList.isEmpty();
    }

    /**
     * Discards pending one-offs and plays the first alarm through play() directly, bypassing
     * startPlay and its flags; play still does nothing while voiceIsOpen is false.
     */
    public void openVoice() {
        singleQueue.clear();
        if (!voiceList.isEmpty()) {
            play(voiceList.get(0).getPosition(), voiceList.get(0).getFileName(), true);
        }
    }

    public void closeVoice() {
        // Cancels the pending clip so that nothing resumes after closing. The player is released
        // only if it is playing. Nothing plays or waits afterwards, so the next clip starts at once.
        if (playRunnable != null)
            handler.removeCallbacks(playRunnable);
        if (mediaPlayer != null)
            if (isPlaying) {
                mediaPlayer.pause();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        isPlaying = false;
        isWaiting = false;
    }
}
