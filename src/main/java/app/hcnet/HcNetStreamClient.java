/*
 * Implements IClient on top of HCNetSDK for one device login and channel, covering live preview,
 * playback by time range, two-way voice and stream remuxing through SystemTransform. Preview,
 * playback and voice all store their SDK handle in the same playHandle field, so a client holds
 * one session handle at a time, and release chooses the stop method from the voiceTalking and
 * playing flags. Open preview and playback sessions are registered in the static streamClients
 * map. Live data goes to the EZStreamCallback given to setCallback. Remuxed output goes to the
 * callback given to startTransform.
 */
package app.hcnet;

import com.ezviz.stream.DownloadCloudParam;
import com.ezviz.stream.EZStreamCallback;
import com.ezviz.stream.IClient;
import com.ezviz.stream.InitParam;
import com.ezviz.stream.LogUtil;
import com.ezviz.stream.SystemTransform;
import com.hik.CASClient.ST_DEV_INFO;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;
import com.hikvision.netsdk.RealPlayCallBack;
import com.hikvision.netsdk.VoiceDataCallBack;

import java.util.HashMap;
import java.util.Map;

public class HcNetStreamClient implements IClient {
    /**
     * Shared by every client. Keys are the userId, a dash and the SDK handle, so user 0 with
     * handle 3 gives "0-3". Entries are added when preview or playback starts and are removed by
     * their stop methods.
     */
    static Map<String,HcNetStreamClient>streamClients=new HashMap<>();
    public HcNetStreamClient(HcStreamParam param) {
        // Field initializers, including streamParam=null below, run before this body whatever
        // their textual order, so this assignment is kept. The helper and the SDK are also fetched
        // at that point.
        streamParam=param;
        if(streamParam==null) throw new RuntimeException("EZHCNetStreamParam cannot be null");
    }
    HcStreamParam streamParam=null;
    EZStreamCallback dataCallback=null;
    HcSdkHelper sdkHelper= HcSdkHelper.getInstance();
    HCNetSDK sdk=sdkHelper.getSdk();
    /**
     * A value of -1 means no session is open. Every start method writes this field and every stop
     * method resets it, which is why the stop methods return 3 when nothing is open. It is
     * volatile because the playback polling thread reads it.
     */
    volatile int playHandle=-1;
    /**
     * Set only after playback has fully started. Clearing it ends the polling loop.
     */
    private volatile boolean playing=false;
    private boolean voiceTalking=false;
    private Thread playbackThread=null;

    @Override
    public int getClientType() {
        return -1;
    }

    @Override
    public void setDataCallback2Java(boolean dataCallet2Java) {

    }

    @Override
    public void setPlayPort(int i) {
    }

    @Override
    public int setPlaybackRate(int i) {
        return 0;
    }

    @Override
    public void setPlaybackConvert(NET_DVR_COMPRESSION_INFO_V30 convertInfo) {
        // Only stored here. startPlayback applies it to the next session before the stream starts.
        playbackConvertInfo=convertInfo;
    }

    @Override
    public int startPlayback(String s, String endStr, String s1) {
        // Both times need at least the 14 characters of yyyyMMddHHmmss. Short, null or unparsable
        // times return 2 before any SDK call is made.
        if(s==null||s.length()<14)
            return 2;
        if(endStr==null||endStr.length()<14)
            return 2;
        final PlaybackCallBack callBack=new PlaybackCallBack() {
            @Override
            public void fPlayDataCallBack(int i, int i1, Object o) {

            }
        };
        NET_DVR_TIME start=new NET_DVR_TIME();
        NET_DVR_TIME end=new NET_DVR_TIME();
        if(!HcSdkHelper.getInstance().parseTime(s,start))
            return 2;
        if(!HcSdkHelper.getInstance().parseTime(endStr,end))
            return 2;
       // If any step below fails, the handle is stopped, playHandle is reset to -1 and the SDK
       // error is returned after toErrorCode. A failed start therefore leaves no open session and
       // no map entry.
       playHandle=sdk.NET_DVR_PlayBackByTime(streamParam.userId,streamParam.channel,start,end);
        if(playHandle==-1)
        {
            int r= sdkHelper.toErrorCode(sdk.NET_DVR_GetLastError());
            return r;
        }
        if(!sdk.NET_DVR_SetPlayDataCallBack(playHandle,callBack)){
            int r= sdkHelper.toErrorCode(sdk.NET_DVR_GetLastError());
            sdk.NET_DVR_StopPlayBack(playHandle);
            playHandle=-1;
            return r;
        }
        int ret=0;
        // When conversion info was set, control command 33 applies it before the later command 1
        // call. A failure here aborts the start.
        if(playbackConvertInfo!=null){
            if(!HCNetSDK.getInstance().NET_DVR_PlayBackControl_V50
            (playHandle,33,playbackConvertInfo,null)){
               ret=sdkHelper.toErrorCode(sdk.NET_DVR_GetLastError());
               HCNetSDK.getInstance().NET_DVR_StopPlayBack(playHandle);
               playHandle=-1;
               return ret;
            }
        }
        if(!sdk.NET_DVR_PlayBackControl_V40(playHandle,1,null,0,null)){
            int r= sdkHelper.toErrorCode(sdk.NET_DVR_GetLastError());
            sdk.NET_DVR_SetPlayDataCallBack(playHandle,null);
            sdk.NET_DVR_StopPlayBack(playHandle);
            playHandle=-1;
            return r;
        }
        // The map entry and the playing flag are set only after every SDK step has succeeded.
        streamClients.put(streamParam.userId+"-"+playHandle,this);
        playing=true;
        // A poller left alive from an earlier session is not replaced. Its loop rereads playHandle
        // and playing, so it goes on serving this session.
        if(playbackThread==null||!playbackThread.isAlive())
        {
            // polls the playback position once a second and reports the end of playback
            playbackThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop exits once stopPlayback clears playing or resets the handle, or
                    // when the thread is interrupted. At position 100 it reports code 100 with no
                    // data only if a callback is set; otherwise it keeps polling.
                    while (playHandle>-1&&playing) {
                        if(sdk.NET_DVR_GetPlayBackPos(playHandle)==100){
                            if(dataCallback!=null)
                            {
                                dataCallback.onDataCallBack(100,null,0);
                                return;
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ignored) {
                            return;
                        }
                    }
                }
            });
            playbackThread.start();
        }
        return ret;
    }

    @Override
    public int stopPlayback() {
        if(playHandle==-1) return 3;
        // playing is cleared first so the poller stops. The map key is built from the handle
        // before the handle is reset to -1.
        playing=false;
        int r=0;
        if(!sdk.NET_DVR_StopPlayBack(playHandle)){
            r=sdkHelper.toErrorCode(sdk.NET_DVR_GetLastError());
        }
        streamClients.remove(streamParam.userId+"-"+playHandle);
        playHandle=-1;
        return r;
    }

    @Override
    public int startVoiceTalk() {
        final   VoiceDataCallBack voiceDataCallBack = new VoiceDataCallBack() {
            @Override
            public void fVoiceDataCallBack(int i, int i1, byte[] bytes, int i2, int i3, Object o) {
            }
        };
        // Voice talk reuses playHandle, so any open preview, playback or voice session is stopped
        // first.
        release();
        // Unlike preview and playback, the voice handle is never added to streamClients.
        playHandle=sdk.NET_DVR_StartVoiceCom_MR_V30(streamParam.userId, streamParam.voiceChannel,voiceDataCallBack);
        if(playHandle==-1){
           return   sdkHelper.toErrorCode(sdk.NET_DVR_GetLastError());
        }
        voiceTalking=true;
        return 0;
    }

    @Override
    public String startVoiceTalkV2() {
        return null;
    }

    @Override
    public int inputVoiceTalkData(byte[] bytes, int i, int i1) {
        if(playHandle==-1) return 3;
        // The value i is passed to the SDK as the number of bytes to send.
        if(!sdk.NET_DVR_VoiceComSendData(playHandle,bytes,i))
        {
            return sdkHelper.toErrorCode(sdk.NET_DVR_GetLastError());
        }
        return 0;
    }

    @Override
    public int stopVoiceTalk() {
        if(playHandle==-1) return 3;
        int r=0;
        if(!sdk.NET_DVR_StopVoiceCom(playHandle)){
            r= sdkHelper.toErrorCode(sdk.NET_DVR_GetLastError());
        }
        playHandle=-1;
        voiceTalking=false;
        return r;
    }

    /**
     * startTransform refuses to start while this is null, because the recording header is built
     * from it.
     */
    byte[] sourceHeader=null;
    /**
     * Copy of the latest header block (dataType 1) that the transformer emitted. headerSize holds
     * its length.
     */
    byte[] outputHeader=null;
    /**
     * A value of 0 means no transformer exists. It is set back to 0 after every failed start and
     * after every stop.
     */
    private long transformHandle = 0L;
    private NET_DVR_COMPRESSION_INFO_V30 playbackConvertInfo=null;
    int headerSize;
    /**
     * stopTransform waits on this lock after a failed stop, and internalOutputCallback notifies it
     * when output reports isFinished 1.
     */
    Object lock=new Object();
    @Override
    public boolean startTransform(int transferType, byte[] encryptKey, final SystemTransform.OutputDataCB outputDataCB) {
        if(null==sourceHeader) {
            return false;
        }
        byte[] ret = SystemTransform.getHeaderForRecording(sourceHeader, transferType);

        // The transformer is created from the recording header for transferType and always reports
        // to internalOutputCallback, which forwards to outputCallback.
        transformHandle = SystemTransform.create(ret, ret.length, transferType, internalOutputCallback);
        if(0 == transformHandle) {
            return false;
        }

        // The key length is given in bits, so a 16-byte key is passed as 128. On failure the new
        // handle is released and reset, so no half-started transformer is kept.
        if(null != encryptKey && 0 != SystemTransform.setEncryptKey(transformHandle, 1, encryptKey, encryptKey.length * 8)) {
            if(0 != SystemTransform.release(transformHandle)) {
                LogUtil.d("EZHCNetClient","StreamConvert Release fail");
            }
            transformHandle = 0;
            return false;
        }

        int ret2 = SystemTransform.start(transformHandle);
        if(0 != ret2) {
            if(0 != SystemTransform.release(transformHandle)) {
                LogUtil.d("EZHCNetClient","StreamConvert Release fail");
            }
            transformHandle = 0;
            LogUtil.d("EZHCNetClient","mStreamConvert.Start fail");
            return false;
        }
        // The caller's callback is installed only after start has succeeded.
        outputCallback=outputDataCB;
        return true;
    }

    @Override
    public void stopTransform() {
        if(0 != transformHandle) {
            // If stop fails, this waits up to 500 ms for the finishing notification from
            // internalOutputCallback. The handle is then released whether or not stop succeeded.
            int retCode = SystemTransform.stop(transformHandle);
            if(retCode != 0) {
                LogUtil.d("EZHCNetClient", "StreamConvert Stop fail,wati 500ms");
                synchronized (lock){
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            retCode = SystemTransform.release(transformHandle);
            if(0 != retCode) {
                LogUtil.d("EZHCNetClient","StreamConvert Release fail");
            }
            transformHandle = 0;
        }
        // Cleared even when no transformer existed.
        outputCallback=null;
    }

    SystemTransform.OutputDataCB outputCallback=null;
    SystemTransform.OutputDataCB internalOutputCallback=new SystemTransform.OutputDataCB() {
        // Every block, header or not, is forwarded to outputCallback when one is set.
        @Override
        public void onOutputData(byte[] bytes, int datasize, int dataType, int isFinished) {
            // 备份转封装的头
            if(1 == dataType ) {
                outputHeader = new byte[datasize];
                System.arraycopy(bytes, 0, outputHeader, 0, datasize);
                headerSize=datasize;
            }
                if(outputCallback!=null)
                    outputCallback.onOutputData(bytes,datasize,dataType,isFinished);
                // A finished block wakes stopTransform if it is waiting after a failed stop.
                if(isFinished==1) {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
        }
    };

    @Override
    public void release() {
        // Stops whichever session is open with its own stop method, which also removes its
        // streamClients entry.
        if(playHandle!=-1){
            // Any open handle that is neither voice nor playback is treated as a preview.
            if(voiceTalking) stopVoiceTalk();
            else if(playing) stopPlayback();
            else stopPreview();
        }
    }

    @Override
    public int setCallback(EZStreamCallback ezStreamCallback) {
        dataCallback=ezStreamCallback;
        return 0;
    }

    @Override
    public int startDownloadFromCloud(DownloadCloudParam downloadCloudParam) {
        // Cloud download, parameter updates and their stop counterpart return 3 and do nothing
        // else.
        return 3;
    }

    @Override
    public int stopDownloadFromCloud() {
        return 3;
    }

    @Override
    public int updateParam(InitParam initParam) {
        return 3;
    }

    @Override
    public ST_DEV_INFO getDevInfo(boolean b) {
        return null;
    }

    @Override
    public int startPreview() {
        RealPlayCallBack callback=new RealPlayCallBack() {
            @Override
            public void fRealDataCallBack(int i, int i1, byte[] bytes, int i2) {
                // Passes i1, the buffer and i2 to the callback unchanged. The first argument is
                // dropped.
                if(dataCallback!=null)
                {
                    dataCallback.onDataCallBack(i1,bytes,i2);
                }
            }
        };
        NET_DVR_CLIENTINFO clientInfo=new NET_DVR_CLIENTINFO();
        clientInfo.lChannel=streamParam.channel;
        if(streamParam.linkMode==1)
            clientInfo.lLinkMode=(0);
        else clientInfo.lLinkMode=Integer.MIN_VALUE;
        // On failure playHandle stays -1 and only the converted SDK error is returned. On success
        // the session is registered in streamClients.
        playHandle=sdk.NET_DVR_RealPlay_V30(streamParam.userId,clientInfo,callback,true);
        int r=0;
        if(playHandle==-1)
        {
            r= sdkHelper.toErrorCode(sdk.NET_DVR_GetLastError());
        }else{
            streamClients.put(streamParam.userId+"-"+playHandle,this);
        }
        return r;
    }

    @Override
    public int stopPreview() {
        int ret=0;
        if(playHandle!=-1){
            if(!sdk.NET_DVR_StopRealPlay(playHandle)){
                ret=sdkHelper.toErrorCode(sdk.NET_DVR_GetLastError());
            }
            streamClients.remove(streamParam.userId+"-"+playHandle);
            playHandle=-1;
        }else {
            ret=3;
        }
        return ret;
    }

    @Override
    public String getPlayInfo() {
        return null;
    }

}
