// Stand-in for the EZVIZ SDK's live player (com.videogo.openapi.EZPlayer).
package com.videogo.openapi;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;

/**
 * Stand-in for the EZVIZ SDK's live player (com.videogo.openapi.EZPlayer) of one camera. It shows
 * no picture: startRealPlay posts the progress messages (100, 125, 126, 127) to the handler, then
 * 102 (playing), or 103 with an ErrorInfo: 400902 not logged in, 400901 a camera the account does
 * not hold, 400035/400036 an encrypted device without or with a wrong verify code.
 */
public class EZPlayer {
    public static final int MSG_REALPLAY_PLAY_START = 100;
    public static final int MSG_REALPLAY_CONNECTION_START = 125;
    public static final int MSG_REALPLAY_CONNECTED = 126;
    public static final int MSG_REALPLAY_STREAM_START = 127;
    public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    public static final int MSG_REALPLAY_PLAY_FAIL = 103;

    static final int ERROR_DEVICE_NOT_EXIST = 400901;
    static final int ERROR_VERIFY_CODE_NEEDED = 400035;
    static final int ERROR_VERIFY_CODE_WRONG = 400036;

    private static final int[] PROGRESS = {MSG_REALPLAY_PLAY_START, MSG_REALPLAY_CONNECTION_START,
            MSG_REALPLAY_CONNECTED, MSG_REALPLAY_STREAM_START};
    /**
     * Each message in this stub comes a fixed 200 ms after the one before. The result therefore
     * arrives 1000 ms after startRealPlay: four progress steps, then the result at step five. In
     * the EZVIZ SDK, these messages follow the real connection and stream instead.
     */
    private static final long STEP_MS = 200;

    private final EZOpenSDK sdk;
    private final String deviceSerial;
    private final int cameraNo;
    private String verifyCode;
    private Handler handler;
    private SurfaceHolder surfaceHolder;
    private boolean playing;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int cameraNo) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public synchronized void setHandler(Handler handler) {
        cancelPending();
        this.handler = handler;
    }

    /**
     * This stub only stores the holder and never draws into it, whereas the EZVIZ SDK renders the
     * live video onto this surface.
     */
    public void setSurfaceHold(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    public synchronized boolean startRealPlay() {
        if (handler == null) {
            return false;
        }
        cancelPending();
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < PROGRESS.length; i++) {
            final int what = PROGRESS[i];
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    send(what, null);
                }
            }, this, start + STEP_MS * (i + 1));
        }
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                int error = sdk.checkPlay(deviceSerial, cameraNo, verifyCode);
                synchronized (EZPlayer.this) {
                    playing = error == 0;
                }
                if (error == 0) {
                    send(MSG_REALPLAY_PLAY_SUCCESS, null);
                } else {
                    send(MSG_REALPLAY_PLAY_FAIL, new ErrorInfo(error, "real play failed"));
                }
            }
        }, this, start + STEP_MS * (PROGRESS.length + 1));
        return true;
    }

    public synchronized boolean stopRealPlay() {
        cancelPending();
        boolean wasPlaying = playing;
        playing = false;
        return wasPlaying;
    }

    public synchronized void release() {
        stopRealPlay();
        handler = null;
        surfaceHolder = null;
    }

    private void send(int what, Object obj) {
        Handler target;
        synchronized (this) {
            target = handler;
        }
        if (target != null) {
            target.sendMessage(Message.obtain(target, what, obj));
        }
    }

    private void cancelPending() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(this);
        }
    }
}
