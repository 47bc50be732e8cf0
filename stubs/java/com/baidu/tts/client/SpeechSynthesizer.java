// Plain stand-in for the Baidu speech synthesis SDK (not rebuilt, no registry serves it here): only
// the members this app calls. No audio: each utterance is reported to the listener as synthesised
// and spoken, with progress, on the main thread.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.auth.AuthInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Queues utterances and "speaks" them one after the other at about 20 characters a second:
 * synthesis start and finish, speech start, progress every 200 ms and speech finish go to the
 * listener on the main thread. pause holds the progress, resume goes on, stop drops the queue.
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    private static final long TICK_MS = 200;
    private static final int CHARS_PER_TICK = 4;
    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private final LinkedList<String[]> queue = new LinkedList<>();
    private SpeechSynthesizerListener listener;
    private int nextId;
    private int spoken;
    private boolean speaking;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo();
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int setAudioStreamType(int streamType) {
        return 0;
    }

    public int setStereoVolume(float left, float right) {
        return 0;
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public int loadModel(String speechModelPath, String textModelPath) {
        return 0;
    }

    /**
     * Unlike the real SDK, which synthesizes and plays audio, this stub only reports progress at 4
     * characters per 200 ms. A 10-character text reports 4, 8 and 10, then finishes.
     */
    public int speak(String text) {
        return speak(text, String.valueOf(nextId++));
    }

    private int speak(final String text, final String id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                queue.add(new String[]{id, text == null ? "" : text});
                if (!speaking) startNext();
            }
        });
        return 0;
    }

    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        for (SpeechSynthesizeBag bag : new ArrayList<>(bags)) {
            speak(bag.getText(), String.valueOf(nextId++));
        }
        return 0;
    }

    private void startNext() {
        String[] utterance = queue.peek();
        if (utterance == null || listener == null) {
            speaking = false;
            return;
        }
        speaking = true;
        spoken = 0;
        listener.onSynthesizeStart(utterance[0]);
        // An empty byte array and the text length are passed here, where the real SDK delivers
        // synthesized audio data.
        listener.onSynthesizeDataArrived(utterance[0], new byte[0], utterance[1].length());
        listener.onSynthesizeFinish(utterance[0]);
        listener.onSpeechStart(utterance[0]);
        handler.postDelayed(tick, TICK_MS);
    }

    private void step() {
        String[] utterance = queue.peek();
        if (utterance == null || listener == null || paused) return;
        spoken = Math.min(utterance[1].length(), spoken + CHARS_PER_TICK);
        listener.onSpeechProgressChanged(utterance[0], spoken);
        if (spoken < utterance[1].length()) {
            handler.postDelayed(tick, TICK_MS);
            return;
        }
        queue.poll();
        speaking = false;
        listener.onSpeechFinish(utterance[0]);
        if (!speaking) startNext();
    }

    public int pause() {
        paused = true;
        handler.removeCallbacks(tick);
        return 0;
    }

    public int resume() {
        if (paused) {
            paused = false;
            if (speaking) handler.postDelayed(tick, TICK_MS);
        }
        return 0;
    }

    public int stop() {
        handler.removeCallbacksAndMessages(null);
        queue.clear();
        speaking = false;
        paused = false;
        return 0;
    }

    public int release() {
        stop();
        listener = null;
        return 0;
    }
}
