// Plain stand-in for the Baidu speech synthesis SDK (not rebuilt, no registry serves it here): only
// the members this app calls. No audio: each utterance is reported to the listener as synthesised
// and spoken, with progress, on the main thread.
package com.baidu.tts.client;

/** One utterance of a batch: its text. */
public class SpeechSynthesizeBag {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
