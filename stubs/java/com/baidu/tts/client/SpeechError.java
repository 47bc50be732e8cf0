// Plain stand-in for the Baidu speech synthesis SDK (not rebuilt, no registry serves it here): only
// the members this app calls. No audio: each utterance is reported to the listener as synthesised
// and spoken, with progress, on the main thread.
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "(" + code + ")" + description;
    }
}
