// Stand-in for the EZVIZ stream library's client interface (com.ezviz.stream.IClient).
package com.ezviz.stream;

import com.hik.CASClient.ST_DEV_INFO;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;

/**
 * Stand-in for the EZVIZ stream library's client interface (com.ezviz.stream.IClient): what a
 * stream source (preview, playback, voice talk, transform) offers the player.
 */
public interface IClient {
    int getClientType();

    void setDataCallback2Java(boolean dataCallback2Java);

    void setPlayPort(int port);

    int setPlaybackRate(int rate);

    void setPlaybackConvert(NET_DVR_COMPRESSION_INFO_V30 convertInfo);

    int startPlayback(String startTime, String stopTime, String fileName);

    int stopPlayback();

    int startVoiceTalk();

    String startVoiceTalkV2();

    int inputVoiceTalkData(byte[] data, int length, int type);

    int stopVoiceTalk();

    boolean startTransform(int transferType, byte[] encryptKey, SystemTransform.OutputDataCB outputDataCB);

    void stopTransform();

    void release();

    int setCallback(EZStreamCallback callback);

    int startDownloadFromCloud(DownloadCloudParam param);

    int stopDownloadFromCloud();

    int updateParam(InitParam param);

    ST_DEV_INFO getDevInfo(boolean refresh);

    int startPreview();

    int stopPreview();

    String getPlayInfo();
}
