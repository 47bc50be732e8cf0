// Plain stand-in for the Baidu speech synthesis SDK (not rebuilt, no registry serves it here): only
// the members this app calls. No audio: each utterance is reported to the listener as synthesised
// and spoken, with progress, on the main thread.
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
