// Stand-in for com.baidu.tts.client.TtsMode: the engine mode (MIX: online with offline fallback).
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
