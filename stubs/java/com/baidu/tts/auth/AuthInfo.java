// Stand-in for com.baidu.tts.auth.AuthInfo: the answer of the engine's licence check.
package com.baidu.tts.auth;

public class AuthInfo {

    private final TtsError mTtsError;

    /** A null error means the licence was granted. */
    public AuthInfo(TtsError ttsError) {
        mTtsError = ttsError;
    }

    public boolean isSuccess() {
        return mTtsError == null;
    }

    public TtsError getTtsError() {
        return mTtsError;
    }

    public static class TtsError {

        private final String mDetailMessage;

        public TtsError(String detailMessage) {
            mDetailMessage = detailMessage;
        }

        public String getDetailMessage() {
            return mDetailMessage;
        }
    }
}
