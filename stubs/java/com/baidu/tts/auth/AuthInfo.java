// Plain stand-in for the Baidu speech synthesis SDK (not rebuilt, no registry serves it here): only
// the members this app calls. No audio: each utterance is reported to the listener as synthesised
// and spoken, with progress, on the main thread.
package com.baidu.tts.auth;

/** The licence check's answer; the stand-in has no licence server, so it always refuses. */
public class AuthInfo {
    public static class TtsError {
        public String getDetailMessage() {
            return "no licence server (stand-in)";
        }
    }

    public boolean isSuccess() {
        return false;
    }

    public TtsError getTtsError() {
        return new TtsError();
    }
}
