// Stand-in for the Hikvision device network SDK (com.hikvision.netsdk.HCNetSDK).
package com.hikvision.netsdk;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Hikvision device network SDK (com.hikvision.netsdk.HCNetSDK), playing a device
 * on the LAN, in this process: it answers at this machine's loopback address, port 8000, to its
 * account admin / hik12345, and has channels 1 to 4. A login gives a user id (0 or more); live view,
 * playback and voice talk of a logged-in user open handles whose sessions feed their callbacks with bytes every 40 ms on their own
 * thread (a 40-byte stream header, then 1024-byte stream packets). Playback runs at real speed
 * over the requested time span and reports its position in percent. Failures return -1 or false
 * and leave the reason in NET_DVR_GetLastError().
 */
public class HCNetSDK {
    public static final int NET_DVR_SYSHEAD = 1;
    public static final int NET_DVR_STREAMDATA = 2;
    public static final int NET_DVR_AUDIOSTREAMDATA = 3;
    public static final int NET_DVR_PLAYSTART = 1;

    public static final int NET_DVR_NOERROR = 0;
    public static final int NET_DVR_PASSWORD_ERROR = 1;
    public static final int NET_DVR_NETWORK_FAIL_CONNECT = 7;
    public static final int NET_DVR_NOINIT = 3;
    public static final int NET_DVR_ORDER_ERROR = 12;
    public static final int NET_DVR_PARAMETER_ERROR = 17;
    public static final int NET_DVR_USERNOTEXIST = 47;

    private static final long TICK_MS = 40;
    private static final int HEADER_SIZE = 40;
    private static final int PACKET_SIZE = 1024;
    private static final int VOICE_FRAME_SIZE = 160;
    private static final int DEVICE_PORT = 8000;
    private static final String DEVICE_USER = "admin";
    private static final String DEVICE_PASSWORD = "hik12345";
    private static final int DEVICE_CHANNELS = 4;

    private static HCNetSDK instance;

    private boolean initialized;
    private volatile int lastError;
    private ExceptionCallBack exceptionCallBack;
    private int connectTimeMs = 3000;
    private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    private int nextHandle = 0;
    private final Set<Integer> users = new HashSet<Integer>();
    private int nextUser = 0;

    public static synchronized HCNetSDK getInstance() {
        if (instance == null) {
            instance = new HCNetSDK();
        }
        return instance;
    }

    public synchronized boolean NET_DVR_Init() {
        initialized = true;
        lastError = NET_DVR_NOERROR;
        return true;
    }

    /**
     * The callback is only stored; nothing in this stub ever calls it, whereas the HCNetSDK calls
     * it on device exceptions such as a lost connection.
     */
    public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
        exceptionCallBack = callBack;
        return true;
    }

    public synchronized boolean NET_DVR_SetConnectTime(int waitTimeMs) {
        if (waitTimeMs <= 0) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        // The stored wait time is never read here, so login never times out; the HCNetSDK uses it
        // as the connect timeout for logins.
        connectTimeMs = waitTimeMs;
        return true;
    }

    public int NET_DVR_GetLastError() {
        return lastError;
    }

    // ---- login ----

    /**
     * Logs in to the device at its address and port with its account; fills in its channels and
     * answers the user id, or -1.
     */
    public synchronized int NET_DVR_Login_V30(String address, int port, String user, String password,
                                              NET_DVR_DEVICEINFO_V30 deviceInfo) {
        if (!initialized) {
            fail(NET_DVR_NOINIT);
            return -1;
        }
        boolean reached;
        try {
            // Only a loopback address on port 8000 counts as reachable in this stub; the HCNetSDK
            // connects to a device at any network address and port.
            reached = address != null && InetAddress.getByName(address).isLoopbackAddress() && port == DEVICE_PORT;
        } catch (UnknownHostException e) {
            reached = false;
        }
        if (!reached) {
            fail(NET_DVR_NETWORK_FAIL_CONNECT);
            return -1;
        }
        if (!DEVICE_USER.equals(user) || !DEVICE_PASSWORD.equals(password)) {
            fail(NET_DVR_PASSWORD_ERROR);
            return -1;
        }
        if (deviceInfo != null) {
            deviceInfo.byChanNum = DEVICE_CHANNELS;
            deviceInfo.byStartChan = 1;
        }
        users.add(nextUser);
        lastError = NET_DVR_NOERROR;
        return nextUser++;
    }

    // ---- live view ----

    public synchronized int NET_DVR_RealPlay_V30(int userId, NET_DVR_CLIENTINFO clientInfo,
                                                  RealPlayCallBack callBack, boolean blocked) {
        if (!checkUser(userId)) {
            return -1;
        }
        if (clientInfo == null || clientInfo.lChannel < 1 || clientInfo.lChannel > DEVICE_CHANNELS) {
            fail(NET_DVR_PARAMETER_ERROR);
            return -1;
        }
        Session session = open(Session.REAL_PLAY, userId);
        session.realPlayCallBack = callBack;
        session.startFeeding();
        return session.handle;
    }

    public synchronized boolean NET_DVR_StopRealPlay(int handle) {
        return close(handle, Session.REAL_PLAY);
    }

    // ---- playback ----

    public synchronized int NET_DVR_PlayBackByTime(int userId, int channel, NET_DVR_TIME start, NET_DVR_TIME stop) {
        if (!checkUser(userId)) {
            return -1;
        }
        if (channel < 1 || channel > DEVICE_CHANNELS || start == null || stop == null) {
            fail(NET_DVR_PARAMETER_ERROR);
            return -1;
        }
        long spanMs = millis(stop) - millis(start);
        if (spanMs <= 0) {
            fail(NET_DVR_PARAMETER_ERROR);
            return -1;
        }
        Session session = open(Session.PLAYBACK, userId);
        session.spanMs = spanMs;
        return session.handle;
    }

    public synchronized boolean NET_DVR_SetPlayDataCallBack(int handle, PlaybackCallBack callBack) {
        Session session = find(handle, Session.PLAYBACK);
        if (session == null) {
            return false;
        }
        session.playbackCallBack = callBack;
        return true;
    }

    public synchronized boolean NET_DVR_PlayBackControl_V40(int handle, int command, Object in, int inLength, Object out) {
        Session session = find(handle, Session.PLAYBACK);
        if (session == null) {
            return false;
        }
        // Only the play-start command does anything here; any other control command returns true
        // with no effect, unlike the HCNetSDK, which carries out pause, resume and speed commands.
        if (command == NET_DVR_PLAYSTART) {
            session.startFeeding();
        }
        return true;
    }

    public synchronized boolean NET_DVR_PlayBackControl_V50(int handle, int command,
                                                           NET_DVR_COMPRESSION_INFO_V30 in, Object out) {
        Session session = find(handle, Session.PLAYBACK);
        if (session == null) {
            return false;
        }
        session.compression = in;
        return true;
    }

    /**
     * Percent of the time span played, or -1 for an unknown handle.
     */
    public synchronized int NET_DVR_GetPlayBackPos(int handle) {
        Session session = find(handle, Session.PLAYBACK);
        if (session == null) {
            return -1;
        }
        return (int) Math.min(100, session.playedMs * 100 / session.spanMs);
    }

    public synchronized boolean NET_DVR_StopPlayBack(int handle) {
        return close(handle, Session.PLAYBACK);
    }

    // ---- voice talk ----

    public synchronized int NET_DVR_StartVoiceCom_MR_V30(int userId, int voiceChannel, VoiceDataCallBack callBack) {
        if (!checkUser(userId)) {
            return -1;
        }
        if (voiceChannel < 1) {
            fail(NET_DVR_PARAMETER_ERROR);
            return -1;
        }
        Session session = open(Session.VOICE, userId);
        session.voiceDataCallBack = callBack;
        session.startFeeding();
        return session.handle;
    }

    public synchronized boolean NET_DVR_VoiceComSendData(int handle, byte[] data, int length) {
        Session session = find(handle, Session.VOICE);
        if (session == null) {
            return false;
        }
        if (data == null || length < 0 || length > data.length) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        // The voice data is only counted in this stub, never sent anywhere; the HCNetSDK forwards
        // it to the device.
        session.bytesSent += length;
        return true;
    }

    public synchronized boolean NET_DVR_StopVoiceCom(int handle) {
        return close(handle, Session.VOICE);
    }

    // ---- sessions ----

    private boolean checkUser(int userId) {
        if (!initialized) {
            return fail(NET_DVR_NOINIT);
        }
        if (!users.contains(userId)) {
            return fail(NET_DVR_USERNOTEXIST);
        }
        lastError = NET_DVR_NOERROR;
        return true;
    }

    private boolean fail(int error) {
        lastError = error;
        return false;
    }

    private Session open(int kind, int userId) {
        Session session = new Session(nextHandle++, kind, userId);
        sessions.put(session.handle, session);
        return session;
    }

    private Session find(int handle, int kind) {
        Session session = sessions.get(handle);
        if (session == null || session.kind != kind) {
            fail(NET_DVR_ORDER_ERROR);
            return null;
        }
        lastError = NET_DVR_NOERROR;
        return session;
    }

    private boolean close(int handle, int kind) {
        Session session = find(handle, kind);
        if (session == null) {
            return false;
        }
        sessions.remove(handle);
        session.running = false;
        return true;
    }

    private static long millis(NET_DVR_TIME t) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
        return c.getTimeInMillis();
    }

    private class Session implements Runnable {
        static final int REAL_PLAY = 0;
        static final int PLAYBACK = 1;
        static final int VOICE = 2;

        final int handle;
        final int kind;
        final int userId;
        volatile boolean running;
        RealPlayCallBack realPlayCallBack;
        PlaybackCallBack playbackCallBack;
        VoiceDataCallBack voiceDataCallBack;
        NET_DVR_COMPRESSION_INFO_V30 compression;
        long spanMs;
        long playedMs;
        long bytesSent;

        Session(int handle, int kind, int userId) {
            this.handle = handle;
            this.kind = kind;
            this.userId = userId;
        }

        void startFeeding() {
            if (running) {
                return;
            }
            running = true;
            Thread thread = new Thread(this, "HCNetSDK-" + handle);
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void run() {
            int sequence = 0;
            while (running) {
                // The callbacks get generated bytes rather than device media: voice frames are 160
                // zero bytes, and video packets are bytes counting up from the sequence number.
                if (kind == VOICE) {
                    deliver(NET_DVR_AUDIOSTREAMDATA, new byte[VOICE_FRAME_SIZE]);
                } else if (sequence == 0) {
                    deliver(NET_DVR_SYSHEAD, packet(HEADER_SIZE, sequence));
                } else {
                    deliver(NET_DVR_STREAMDATA, packet(PACKET_SIZE, sequence));
                }
                sequence++;
                try {
                    Thread.sleep(TICK_MS);
                } catch (InterruptedException e) {
                    return;
                }
                if (kind == PLAYBACK) {
                    synchronized (HCNetSDK.this) {
                        playedMs += TICK_MS;
                        if (playedMs >= spanMs) {
                            running = false;
                        }
                    }
                }
            }
        }

        private byte[] packet(int size, int sequence) {
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                data[i] = (byte) (sequence + i);
            }
            return data;
        }

        private void deliver(int dataType, byte[] data) {
            RealPlayCallBack real;
            PlaybackCallBack playback;
            VoiceDataCallBack voice;
            synchronized (HCNetSDK.this) {
                real = realPlayCallBack;
                playback = playbackCallBack;
                voice = voiceDataCallBack;
            }
            if (kind == REAL_PLAY && real != null) {
                real.fRealDataCallBack(handle, dataType, data, data.length);
            } else if (kind == PLAYBACK && playback != null) {
                playback.fPlayDataCallBack(handle, dataType, data);
            } else if (kind == VOICE && voice != null) {
                voice.fVoiceDataCallBack(handle, dataType, data, data.length, 1, null);
            }
        }
    }
}
