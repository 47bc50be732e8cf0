/*
 * Plays one audio file at a time through a single static MediaPlayer, created on the first
 * playSound and reset for each later call. All state is static, so every caller shares the same
 * player. pause and resume work through the isPause flag, so resume restarts only a player that
 * pause stopped. release frees the player and nulls it, so the next playSound builds a fresh one
 * and attaches a new error listener.
 */
package com.telvivia.bizhi1.chat.chatwidget;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class MediaManager {


    /**
     * Set only by pause after it has actually paused a playing player, and cleared when resume
     * restarts it.
     */
    private static boolean isPause;
    //播放者
    private static MediaPlayer mPlayer;


    //使用MeidaPlayer播放语音

    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            //设置播放出错的监听器
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                /**
                 * mediaPlayer:播放器
                 * what：错误码类型
                 * extra:其他未知错误
                 */
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Resetting returns the player to the idle state so a later playSound can set
                    // a new data source; returning false makes MediaPlayer also call the
                    // completion listener.
                    mPlayer.reset();
                    return false;
                }
            });
        } else {
            //在正在播放的情况下，点击其他的播放或者录音。重置
            mPlayer.reset();
        }

        try {
            //设置播放类型
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The listener is replaced on every call, so completion goes to the latest caller
            // only, and passing null removes the previous one.
            mPlayer.setOnCompletionListener(onCompletionListener);
            //设置播放文件路径
            mPlayer.setDataSource(filePath);
            //准备播放 同步
            mPlayer.prepare();
            //开始播放
            mPlayer.start();
        } catch (IllegalArgumentException
                | SecurityException | IllegalStateException
                | IOException e) {
            // A failure is logged and ends playback for the caller as a completion would.
            e.printStackTrace();
            if (onCompletionListener != null) onCompletionListener.onCompletion(mPlayer);
        }


    }

    //暂停播放

    public static void pause() {
        // The isPlaying check makes a pause on a stopped or already paused player do nothing and
        // leave isPause unchanged.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            isPause = true;
        }
    }

    //重新开始
    public static void resume() {
        if (mPlayer == null) {
            return;
        }
        if (isPause) {
            mPlayer.start();
            isPause = false;
        }

    }

    //释放资源

    public static void release() {
        // A released player cannot be reused, so nulling the field makes the next playSound create
        // a new one.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }


    public MediaManager() {
    }
}
