/*
 * Wraps the TTS SDK's SpeechSynthesizer in a lazily created singleton that reading code drives for
 * playback. init must run first: it copies the offline model files from assets into the temp
 * directory, configures and authenticates the synthesizer, and grabs the shared XiaoPageFactory.
 * Playback calls forward to the synthesizer and record SPEAK, PAUSE or NONE in the page factory,
 * while synthesizer callbacks and a one-shot CountDownTimer report back through the registered
 * XiaoSpeechListener. Register that listener before init to receive onInitFinish.
 */
package com.telvivia.bizhi1.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class XiaoSpeakVoiceUtil {
    private static final String TAG = "XiaoSpeakVoiceUtil";
    //单例
    private static XiaoSpeakVoiceUtil mXiaoSpeakVoiceUtil = null;
    private Context mContext = null;
    private SpeechSynthesizer mSpeechSynthesizer = null;
    private SpeechSynthesizerListener mSpeechSynthesizerListener = null;
    private XiaoSpeechListener mSpeechListener = null;
    /**
     * Assigned at the end of init; the playback methods write the speak status here, so they rely
     * on init having completed.
     */
    private XiaoPageFactory pageFactory;
    private CountDownTimer timer;

    private XiaoSpeakVoiceUtil() {
    }

    /**
     * Lazy creation; every caller shares the one instance and its fields.
     */
    public static XiaoSpeakVoiceUtil getInstance() {
        if (mXiaoSpeakVoiceUtil == null) {
            mXiaoSpeakVoiceUtil = new XiaoSpeakVoiceUtil();
        }
        return mXiaoSpeakVoiceUtil;
    }

    public void init(Context context) {
        mContext = context;
        if (mXiaoSpeakVoiceUtil == null) {
            Log.e(TAG, "Error XiaoSpeakVoiceUtil is null");
            return;
        }
        // The model paths set in initTTs point into the temp directory, so the copy must happen
        // before the synthesizer is configured; an IOException is only printed and init carries
        // on.
        try {
            initFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        checkOfflineResources();
        initTTs();
        // The boolean result is ignored here, so an authorization failure shows up only in the
        // log.
        checkAuth();
        pageFactory = XiaoPageFactory.getInstance();
        // Fires only if a listener was registered before init was called.
        if (mSpeechListener != null) {
            mSpeechListener.onInitFinish();
        }
    }

    /**
     * 文件是否可读(离线资源)
     *
     * @return boolean
     */
    private boolean checkOfflineResources() {
        String[] filenames = {XiaoVoiceConfigData.TEMP_DIR + "/bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat",
                XiaoVoiceConfigData.TEMP_DIR + "/bd_etts_text.dat"};
        for (String path : filenames) {
            File f = new File(path);
            if (!f.canRead()) {
                Log.d(TAG, "[ERROR] 文件不存在或者不可读取，请从assets目录复制同名文件到：" + path);
                return false;
            }
        }
        return true;
    }

    /**
     * 播放语音
     *
     * @param text 要播放的文本
     */
    public void speak(String text) {
        if (mSpeechSynthesizer == null) {
            Log.e(TAG, "Error speak:mSpeechSynthesizer is null.");
            return;
        }
        // The status is set to SPEAK whatever the return code is; a non-zero code is only logged
        // by checkResult.
        int result = mSpeechSynthesizer.speak(text);
        pageFactory.setSpeakStatus(XiaoPageFactory.SpeakStatus.SPEAK);
        checkResult(result, "speak");
        Log.i(TAG, "播放语音：" + text);
    }

    /**
     * 停止语音
     */
    public void stop() {
        if (mSpeechSynthesizer == null) {
            Log.e(TAG, "Error stop:mSpeechSynthesizer is null.");
            return;
        }
        int result = mSpeechSynthesizer.stop();
        pageFactory.setSpeakStatus(XiaoPageFactory.SpeakStatus.NONE);
        checkResult(result, "stop");
        Log.i(TAG, "停止语音");
    }

    /**
     * 暂停语音
     */
    public void pause() {
        if (mSpeechSynthesizer == null) {
            Log.e(TAG, "Error pause:mSpeechSynthesizer is null.");
            return;
        }
        int result = mSpeechSynthesizer.pause();
        pageFactory.setSpeakStatus(XiaoPageFactory.SpeakStatus.PAUSE);
        checkResult(result, "pause");
        Log.i(TAG, "暂停语音");
    }

    /**
     * 恢复语音
     */
    public void resume() {
        if (mSpeechSynthesizer == null) {
            Log.e(TAG, "Error resume:mSpeechSynthesizer is null.");
            return;
        }
        int result = mSpeechSynthesizer.resume();
        pageFactory.setSpeakStatus(XiaoPageFactory.SpeakStatus.SPEAK);
        checkResult(result, "resume");
        Log.i(TAG, "恢复语音");
    }

    /**
     * 批量播放
     *
     * @param list 待合成的语音列表
     */
    public void batchSpeak(List<SpeechSynthesizeBag> list) {
        if (mSpeechSynthesizer == null) {
            Log.e(TAG, "Error batchSpeak:mSpeechSynthesizer is null.");
            return;
        }
        // Unlike speak, this leaves the page factory's speak status unchanged.
        int result = mSpeechSynthesizer.batchSpeak(list);
        checkResult(result, "batchSpeak");
    }

    /**
     * 释放资源
     */
    public void Destroy() {
        // Stops before releasing; nulling the field makes later calls take the null-guard
        // branches, and a fresh init can create the synthesizer again.
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            pageFactory.setSpeakStatus(XiaoPageFactory.SpeakStatus.NONE);
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
        stopTimer();
    }

    /**
     * Does nothing until setTimer has created a timer.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void startTimer() {
        if (timer != null) {
            timer.start();
        }
    }

    public void setTimer(long time) {
        // Total and interval are the same, so the timer only matters for its finish;
        // setTimer(60000) followed by startTimer calls onTimerFinish about 60 seconds later. Each
        // call replaces the stored timer.
        timer = new CountDownTimer(time, time) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (mSpeechListener != null) {
                    mSpeechListener.onTimerFinish();
                }
            }
        };
    }

    /**
     * 设置音量（左右声道相同）
     *
     * @param volume 音量
     * @return 合成器返回码，合成器未初始化时为-1
     */
    public int setVoice(float volume) {
        int result;
        if (mSpeechSynthesizer != null) {
            result = mSpeechSynthesizer.setStereoVolume(volume, volume);
            return result;
        }
        Log.e(TAG, "Error setVoice: mSpeechSynthesizer is null");
        return -1;
    }

    /**
     * 设置语速
     *
     * @param speed 语速
     * @return 合成器返回码，合成器未初始化时为-1
     */
    public int setSpeed(int speed) {
        int result;
        if (mSpeechSynthesizer != null) {
            // setParam takes string values, so the int is converted with string concatenation,
            // e.g. 5 becomes "5".
            result = mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speed + "");
            return result;
        }
        Log.e(TAG, "Error setVoice: mSpeechSynthesizer is null");
        return -1;
    }

    /**
     * 设置音调
     *
     * @param pitch 音调
     * @return 合成器返回码，合成器未初始化时为-1
     */
    public int setPitch(int pitch) {
        int result;
        if (mSpeechSynthesizer != null) {
            result = mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, pitch + "");
            return result;
        }
        Log.e(TAG, "Error setVoice: mSpeechSynthesizer is null");
        return -1;
    }

    /**
     * 设置在线发音人
     *
     * @param speaker 发音人
     * @return 合成器返回码，合成器未初始化时为-1
     */
    public int setOnlineVoice(int speaker) {
        int result;
        if (mSpeechSynthesizer != null) {
            result = mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, speaker + "");
            return result;
        }
        Log.e(TAG, "Error setVoice: mSpeechSynthesizer is null");
        return -1;
    }

    /**
     * 设置离线发音人模型
     *
     * @param speaker 0加载f7模型，其他值加载m15模型
     * @return 加载模型的返回码，合成器未初始化时为-1
     */
    public int setOfflineVoice(int speaker) {
        int result;
        if (mSpeechSynthesizer == null) {
            Log.e(TAG, "Error setVoice: mSpeechSynthesizer is null");
            return -1;
        }
        String textFile = XiaoVoiceConfigData.TEMP_DIR + "/bd_etts_text.dat";
        if (speaker == 0) {
            String speakerFile = XiaoVoiceConfigData.TEMP_DIR + "/bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0.0_20170512.dat";
            result = mSpeechSynthesizer.loadModel(speakerFile, textFile);
        } else {
            String speakerFile = XiaoVoiceConfigData.TEMP_DIR + "/bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat";
            result = mSpeechSynthesizer.loadModel(speakerFile, textFile);
        }
        checkResult(result, "loadModel");
        return result;
    }

    /**
     * 语音合成器监听类
     *
     * @param speechListener 监听器
     */
    public void onSpeechListener(XiaoSpeechListener speechListener) {
        // The listener is read when each callback fires, so replacing it affects the events that
        // follow.
        mSpeechListener = speechListener;
    }

    /**
     * 初始化TTS
     */
    private void initTTs() {
        LoggerProxy.printable(true); // 日志打印在logcat中
        // Context and listener are set before initTts so that synthesis callbacks are wired up
        // from the first utterance.
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(mContext);
        getSpeechSynthesizerListener();
        mSpeechSynthesizer.setSpeechSynthesizerListener(mSpeechSynthesizerListener);

        int result = mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        checkResult(result, "setAppId");

        result = mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        checkResult(result, "setApiKey");

        if (mSpeechSynthesizer == null) {
            return;
        }
        mSpeechSynthesizer.auth(XiaoVoiceConfigData.TTS_MODE);

        // These defaults point at the copied text and f7 speech models and set speaker, volume,
        // speed and pitch as strings; setOfflineVoice and the setters can change them later.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, XiaoVoiceConfigData.TEMP_DIR + "/bd_etts_text.dat");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, XiaoVoiceConfigData.TEMP_DIR + "/bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0.0_20170512.dat");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "5");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        mSpeechSynthesizer.setAudioStreamType(2);
        // Starts both channels at half volume; setVoice later overrides both with one value.
        mSpeechSynthesizer.setStereoVolume(0.5f, 0.5f);
        // Every earlier step only logs failures, so this runs even if the app id or key calls
        // returned non-zero.
        result = mSpeechSynthesizer.initTts(XiaoVoiceConfigData.TTS_MODE);
        checkResult(result, "initTts");
    }

    /**
     * 初始化离线文件
     *
     * @throws IOException 流操作异常
     */
    private void initFile() throws IOException {
        Log.i(TAG, "开始初始化离线文件");
        String[] voiceFile = {"bd_etts_common_speech_as_mand_eng_high_am_v3.0.0_20170516.dat",
                "bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0.0_20170512.dat",
                "bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat",
                "bd_etts_common_speech_yyjw_mand_eng_high_am-mix_v3.0.0_20170512.dat",
                "bd_etts_text.dat"};
        for (String file : voiceFile) {
            String outputFile = XiaoVoiceConfigData.getTempDir() + "/" + file;
            // Only missing files are copied; a file already in the temp directory is kept as it
            // is, so later runs skip the copy.
            if (!XiaoFileUtil.isFileExist(outputFile)) {
                Log.i(TAG, "initFile 准备复制文件file:" + file + " 到指定目录:" + outputFile);
                XiaoFileUtil.copyFromAssets(mContext.getApplicationContext().getAssets(), file, outputFile);
            } else {
                Log.i(TAG, "initFile " + outputFile + "文件存在不需要复制");
            }
        }
    }

    /**
     * Logs non-zero codes without throwing, so callers keep going after a failed SDK call.
     */
    private void checkResult(int result, String method) {
        if (result != 0) {
            Log.e(TAG, "error code :" + result + "   method:" + method
                    + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122");
        }
    }

    /**
     * 校验TTS授权信息
     *
     * @return 鉴权是否成功
     */
    private boolean checkAuth() {
        AuthInfo authInfo = mSpeechSynthesizer.auth(XiaoVoiceConfigData.TTS_MODE);
        if (!authInfo.isSuccess()) {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            Log.e(TAG, "error 鉴权失败 errorMsg=" + errorMsg);
            return false;
        } else {
            Log.e(TAG, "验证通过，离线正式授权文件存在");
            return true;
        }
    }

    /**
     * 创建SpeechSynthesizerListener
     */
    private void getSpeechSynthesizerListener() {
        // Built at most once; repeated init calls reuse the same listener object.
        if (mSpeechSynthesizerListener == null) {
            Log.e(TAG, "初始化SpeechSynthesizerListener");
            mSpeechSynthesizerListener = new SpeechSynthesizerListener() {
                @Override
                public void onSynthesizeStart(String utteranceId) {
                    Log.i(TAG, "onSynthesizeStart合成启动:返回码=" + utteranceId);
                }

                @Override
                public void onSynthesizeDataArrived(String utteranceId, byte[] audioData,
                                                    int progress) {
                    Log.i(TAG, "onSynthesizeDataArrived合成数据到达:返回码=" + utteranceId
                            + "; 字节=" + audioData + "; current=" + progress);
                }

                @Override
                public void onSynthesizeFinish(String utteranceId) {
                    Log.i(TAG, "onSynthesizeFinish合成完成:返回码=" + utteranceId);
                }

                @Override
                public void onSpeechStart(String utteranceId) {
                    Log.i(TAG, "onSpeechStart语音开始:返回码=" + utteranceId);
                    // Each forwarding callback checks for a listener, so events are just logged
                    // when none is registered.
                    if (mSpeechListener != null)
                        mSpeechListener.onStart(mContext, utteranceId);
                }

                @Override
                public void onSpeechProgressChanged(String utteranceId, int progress) {
                    Log.i(TAG, "onSpeechProgressChanged语音播放中:返回码=" + utteranceId
                            + "; current=" + progress);
                    if (mSpeechListener != null)
                        mSpeechListener.onProgress(mContext, utteranceId, progress);
                }

                @Override
                public void onSpeechFinish(String utteranceId) {
                    Log.i(TAG, "onSpeechFinish语音播放结束:返回码=" + utteranceId);
                    if (mSpeechListener != null)
                        mSpeechListener.onFinish(mContext, utteranceId);
                }

                @Override
                public void onError(String utteranceId, SpeechError speechError) {
                    Log.e(TAG, "onError异常:返回码=" + utteranceId
                            + "; SpeechError=" + speechError);
                    if (mSpeechListener != null)
                        mSpeechListener.onError(mContext, utteranceId, speechError);
                }
            };
        }
    }
}
