// Stand-in for com.baidu.tts.client.SpeechSynthesizer: the speech engine without its licence
// server. The licence is always refused, so the engine never speaks: every speak() is reported to
// the listener's onError, with the text it was asked to say.
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;

public class SpeechSynthesizer {

    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_VOCODER_OPTIM_LEVEL = "vocoder_optim_level";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "MIX_MODE_DEFAULT";

    public static final int ERROR_NOT_LICENSED = -100;
    private static final String NO_LICENCE = "no licence: the licence server cannot be reached offline";

    private static SpeechSynthesizer sInstance;

    private SpeechSynthesizerListener mListener;
    private int mNextUtteranceId;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (sInstance == null) {
            sInstance = new SpeechSynthesizer();
        }
        return sInstance;
    }

    // Context, settings, ids and keys only matter to a licensed engine; none is licensed here.

    public void setContext(Context context) {
    }

    public int setParam(String key, String value) {
        return 0;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        mListener = listener;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(new AuthInfo.TtsError(NO_LICENCE));
    }

    public int initTts(TtsMode mode) {
        return ERROR_NOT_LICENSED;
    }

    public int loadEnglishModel(String textModelFile, String speechModelFile) {
        return ERROR_NOT_LICENSED;
    }

    /** Returns ERROR_NOT_LICENSED and reports it, with the text, to the listener. */
    public int speak(String text) {
        String utteranceId = String.valueOf(mNextUtteranceId++);
        if (mListener != null) {
            mListener.onError(utteranceId, new SpeechError(ERROR_NOT_LICENSED, NO_LICENCE + "; not spoken: " + text));
        }
        return ERROR_NOT_LICENSED;
    }

    /** Nothing is ever speaking, so there is nothing to pause. */
    public int pause() {
        return 0;
    }

    /** Drops the listener; a later getInstance user sets its own. */
    public void release() {
        mListener = null;
    }
}
