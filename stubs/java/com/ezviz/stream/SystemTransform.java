// Stand-in for the EZVIZ stream library's re-packaging engine (com.ezviz.stream.SystemTransform).
package com.ezviz.stream;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the EZVIZ stream library's re-packaging engine (com.ezviz.stream.SystemTransform):
 * handles made by create() with a stream header and an output callback. start() hands the header
 * to the callback (data type 1), stop() reports the end (isFinished 1); 0 means success.
 */
public class SystemTransform {
    public static final int DATA_TYPE_HEADER = 1;
    public static final int DATA_TYPE_STREAM = 2;
    private static final int ERROR = -1;

    private static final Map<Long, Transform> transforms = new HashMap<Long, Transform>();
    private static long nextHandle = 1;

    public interface OutputDataCB {
        void onOutputData(byte[] data, int dataSize, int dataType, int isFinished);
    }

    private static class Transform {
        final byte[] header;
        final int targetType;
        final OutputDataCB callback;
        byte[] key;
        boolean started;

        Transform(byte[] header, int targetType, OutputDataCB callback) {
            this.header = header;
            this.targetType = targetType;
            this.callback = callback;
        }
    }

    /**
     * The header a recording of the target type starts with: the source header, copied.
     */
    public static byte[] getHeaderForRecording(byte[] sourceHeader, int targetType) {
        return sourceHeader == null ? null : sourceHeader.clone();
    }

    public static synchronized long create(byte[] header, int length, int targetType, OutputDataCB callback) {
        if (header == null || length <= 0 || length > header.length || callback == null) {
            return 0;
        }
        byte[] copy = new byte[length];
        System.arraycopy(header, 0, copy, 0, length);
        long handle = nextHandle++;
        transforms.put(handle, new Transform(copy, targetType, callback));
        return handle;
    }

    /**
     * keyBits must be the key's length in bits.
     */
    public static synchronized int setEncryptKey(long handle, int keyType, byte[] key, int keyBits) {
        Transform t = transforms.get(handle);
        if (t == null || key == null || keyBits != key.length * 8) {
            return ERROR;
        }
        t.key = key.clone();
        return 0;
    }

    public static int start(long handle) {
        Transform t;
        synchronized (SystemTransform.class) {
            t = transforms.get(handle);
            if (t == null || t.started) {
                return ERROR;
            }
            t.started = true;
        }
        t.callback.onOutputData(t.header, t.header.length, DATA_TYPE_HEADER, 0);
        return 0;
    }

    public static int stop(long handle) {
        Transform t;
        synchronized (SystemTransform.class) {
            t = transforms.get(handle);
            if (t == null || !t.started) {
                return ERROR;
            }
            t.started = false;
        }
        t.callback.onOutputData(new byte[0], 0, DATA_TYPE_STREAM, 1);
        return 0;
    }

    public static synchronized int release(long handle) {
        return transforms.remove(handle) == null ? ERROR : 0;
    }
}
