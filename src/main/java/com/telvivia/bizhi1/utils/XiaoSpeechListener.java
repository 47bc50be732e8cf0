/*
 * Callback contract for the speech utility: start, progress, finish and error events carry a
 * context and utterance id, plus timer-expiry and init-finished notices.
 */
package com.telvivia.bizhi1.utils;

import android.content.Context;

import com.baidu.tts.client.SpeechError;

public interface XiaoSpeechListener {
    void onStart(Context context, String text);

    void onProgress(Context context, String text, int progress);

    void onFinish(Context context, String text);

    void onError(Context context, String text, SpeechError error);

    void onTimerFinish();
    void onInitFinish();
}
