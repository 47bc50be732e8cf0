package com.telvivia.bizhi1.utils;

import com.baidu.tts.client.TtsMode;
import com.telvivia.bizhi1.App;

/**
 * Where the speech engine's model files are kept, and the engine's mode (offline models with
 * online voices).
 */
public class XiaoVoiceConfigData {
    public static final String TEMP_DIR = XiaoFileUtil.createTmpDir(App.rootApp, "baiduTTS");
    public static final TtsMode TTS_MODE = TtsMode.MIX;

    /** The same folder as TEMP_DIR, made again if it has gone. */
    public static String getTempDir() {
        XiaoFileUtil.makeDir(TEMP_DIR);
        return TEMP_DIR;
    }
}
