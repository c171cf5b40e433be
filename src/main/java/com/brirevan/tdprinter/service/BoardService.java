/*
 * Keeps a printer connection's traffic moving as a bound service. A read thread drains the socket
 * stream, decodes it as GB2312 and hands each chunk to every registered MessageListener, while a
 * timer thread ticking once a second grants sending rights and watches for silence. Commands enter
 * a ten-slot queue through the Handler and leave one at a time, only while the shared canSend flag
 * is set, on an executor thread via SocketManager. Callers restore canSend through the binder
 * after a reply, or the timer restores it after enough idle ticks. Polling threads feed periodic
 * query commands into the same queue, and all of these threads coordinate through static flags.
 */
package com.brirevan.tdprinter.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.MessageListener;
import com.brirevan.tdprinter.common.PrinterCommands;
import com.brirevan.tdprinter.common.SocketManager;
import com.brirevan.tdprinter.model.StringConverter;
import com.brirevan.tdprinter.util.DialogFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Registered with SocketManager in onCreate, so the connection callbacks below reach the listeners
 * as fixed text codes.
 */
public class BoardService extends Service implements SocketManager.ConnectListener {

    //命令队列
    private static List<String> commandQueue = new ArrayList<String>(10);
    //可以发送命令标志
    private static boolean canSend = false;
    //心跳命令标志
    private static boolean heartbeatRequested = false;
    //温度轮询标志
    private static boolean tempPolling = false;
    //状态轮询标志
    private static boolean statusPolling = false;
    //移除注册监听标志
    private static boolean removeListenerPending = false;
    //Socket断开标志
    private static boolean streamClosed = false;
    //等待返回数据标志
    private static boolean sendBusy = false;
    //命令延时标志
    private static boolean heartbeatEnabled = false;
    // Volatile so that the read loop, which spins without a pause, reads its fields again on every pass.
    private static volatile boolean keepRunning = true;
    //暂停标志: while a file transfer reads the socket itself, the board reads nothing, grants no
    //sending and counts no silence
    private static volatile boolean paused = false;
    //接口对象列表
    private List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();
    //初始化读取类
    private ReadThread readThread = new ReadThread();
    //初始化定时类
    private TimerThread timerThread = new TimerThread();
    //初始化线程池
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 10, 200, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(5));
    //输入流
    private DataInputStream inputStream = null;
    /**
     * Declared before the Handler and used by onCreate to start both threads.
     */
    private BoardBinder binder = new BoardBinder();
    private Activity activity;
    //队列已满时的加载弹出框
    private ProgressDialog progressDialog;
    //加载弹出框
    private ProgressDialog loadingDialog;
    //Socket
    private static Socket socket;
    //Socket列表
    private Map<String, Socket> socketMap;
    //输入流列表
    private List<DataInputStream> inputStreams;

    @Override
    public void onConnectTimeout() {
        // 通知上层超时连接
        for (MessageListener listener : listeners) {
            // Listeners tell connection events from printer data by these fixed strings, delivered
            // through the same onText used for replies.
            listener.onText("connecttimeout");
        }
    }

    @Override
    public void onConnectFailed() {
        // 通知上层失败连接
        for (MessageListener listener : listeners) {
            listener.onText("connecterror");
        }
    }

    @Override
    public void onCommandTimeout() {
    }

    @Override
    public void onConnected() {
        // 通知上层连接成功
        for (MessageListener listener : listeners) {
            listener.onText("success");
        }
    }

    @Override
    public void disconnect() {
        // 停止轮询
        statusPolling = false;
        tempPolling = false;
    }

    @Override
    public void onSendFailed() {
        // 通知上层发送失败
        for (MessageListener listener : listeners) {
            listener.onText("writedataerror");
        }
    }

    /**
     * 定时线程
     */
    class TimerThread extends Thread {
        /**
         * Ticks since sending was last granted or since setCanSend asked for a reset.
         */
        int pingCounter = 1;
        /**
         * Ticks of silence counted while sendBusy stays true; reaching 100 triggers closestream.
         */
        int tickCounter = 1;

        @Override
        public void run() {
            super.run();
            // Each pass is one tick of about one second. pingCounter counts ticks since sending
            // was last allowed; if nothing calls setCanSend, sending is re-enabled on its own. For
            // example, counting up from 1, it reaches 10 after nine ticks, about 9 seconds. While
            // paused the count stays at 1.
            while (keepRunning) {
                if (heartbeatRequested || paused) {//心跳命令
                    // Clearing the request means one setCanSend call resets the count once; while
                    // paused this branch runs every tick, so no grant is made.
                    heartbeatRequested = false;
                    pingCounter = 1;
                } else {
                    ++pingCounter;
                    // 计满后允许发送
                    if (pingCounter == 10) {
                        // Setting the request makes the next tick reset the count to 1, so with no
                        // outside calls a grant repeats every ten ticks.
                        heartbeatRequested = true;
                        canSend = true;
                    }
                }
                // 启用延时时，等待返回数据超过100次计数则通知关闭流
                if (heartbeatEnabled && !paused) {
                    // Trace: a tick with sendBusy false sets it and the count to 1; ticks two to
                    // 100 raise the count to 100 if no data clears sendBusy; tick 101 sends
                    // message 3, so listeners hear closestream after about 100 silent seconds.
                    if (tickCounter == 100) {
                        tickCounter = 1;
                        handler.sendEmptyMessage(3);
                    } else if (sendBusy) {
                        ++tickCounter;
                    } else {
                        tickCounter = 1;
                        sendBusy = true;
                    }
                }
                // 未启用时计数复位
                else {
                    tickCounter = 1;
                }
                // 延时1秒
                try {
                    // An interrupt from onDestroy only ends this sleep early; the loop then exits
                    // because keepRunning is already false.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取数据类
     */
    class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (keepRunning) {
                try {
                    // 转换打印机返回值
                    StringConverter converter = new StringConverter();
                    // Stays empty when the stream is closed, missing, paused or has nothing
                    // available, so listeners still get an empty string on those passes.
                    String message = "";
                    if (streamClosed) {
                        // The stream is closed once and dropped; reading resumes only after
                        // setInputStream supplies a new one and setStreamClosed clears the flag.
                        if (inputStream != null) {
                            inputStream.close();
                            inputStream = null;
                        }
                    } else {
                        if (inputStream != null && !paused) {
                            // available() sizes the buffer so the read does not block; with 0
                            // available, a zero-length array reads nothing and the text is empty.
                            byte[] bytes = new byte[inputStream.available()];
                            inputStream.read(bytes);
                            message = new String(bytes, "gb2312");
                            converter.convert(message);
                        }
                    }
                    if (message.length() > 0) {
                        // Any received bytes end the current silence count through handler message
                        // 4.
                        handler.sendEmptyMessage(4);
                    }
                    // 有待发送命令
                    if (commandQueue.size() > 0) {
                        // Each pass with a queued command posts message 2; sendNextCommand sends
                        // nothing unless canSend is set, so posts made while waiting for a grant
                        // send nothing.
                        handler.sendEmptyMessage(2);
                    }
                    // 按请求移除最早注册的监听
                    if (removeListenerPending) {
                        // The request stays pending until a listener exists, and then removes only
                        // index 0, the oldest registration.
                        if (listeners.size() > 0) {
                            removeListenerPending = false;
                            listeners.remove(0);
                        }
                    }
                    // 回调并传递收到的信息
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners.get(i) != null)
                            listeners.get(i).onText(message);
                    }
                } catch (SocketException e) {
                    // A message containing closed is treated as an expected shutdown and not
                    // reported; any other socket error also marks the stream closed and tells
                    // listeners closestream.
                    if (e.getMessage() != null && e.getMessage().contains("closed")) {
                        streamClosed = true;
                    } else {
                        e.printStackTrace();
                        streamClosed = true;
                        handler.sendEmptyMessage(3);
                    }
                } catch (IOException e) {
                    // Other I/O errors are only logged, and the loop tries again on the next pass.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("BoardService", "bindservice");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册监听
        SocketManager.getInstance().setConnectListener(this);
        // Reset here because the static flag stays false after an earlier instance's onDestroy.
        keepRunning = true;
        // 启动读取和定时线程
        binder.startReader();
        binder.startTimer();
    }

    @Override
    public void onDestroy() {
        Log.i("BoardService", "onDestroy");
        // Clearing the flag ends both loops; shutdown stops new sends but lets already submitted
        // ones run.
        keepRunning = false;
        readThread.interrupt();
        timerThread.interrupt();
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * 事件队列
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 1 enqueues msg.obj, 2 sends the head command, 3 tells listeners closestream,
            // 4 ends the silence count, 5 restarts it; this Handler is bound to the thread that
            // created the service, so these all run there.
            switch (msg.what) {
                case 1:
                    // 入队列
                    binder.enqueueCommand(msg.obj.toString());
                    break;
                case 2:
                    // 发送命令
                    if (commandQueue.size() > 0) {
                        binder.sendNextCommand(socket);
                        // 移除加载弹出框
                        if (commandQueue.size() < 10) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }
                    }
                    break;
                case 3:
                    // 通知关闭流
                    for (MessageListener listener : listeners) {
                        listener.onText("closestream");
                    }
                    break;
                case 4:
                    // 已经接收
                    sendBusy = false;
                    break;
                case 5:
                    // 没有接收
                    sendBusy = true;
                    break;
                default:
                    break;
            }
        }
    };

    public class BoardBinder extends Binder {
        /**
         * Reports the grant without using it up; only sendNextCommand clears canSend.
         */
        public boolean isCanSend() {
            if (canSend) {
                return true;
            }
            return false;
        }

        /**
         * 发送指令
         */
        public void sendNextCommand(final Socket mSocket) {

            if (canSend) {
                Log.i("isOk", "" + (canSend ? "true" : "false"));
            }
            if (isCanSend()) {
                // Clearing canSend before submitting keeps a second message 2 from sending another
                // command until the next grant.
                canSend = false;
                // The head is taken off right after submission, even though the write itself runs
                // later on an executor thread.
                final String command = commandQueue.get(0);
                Log.i("command", command);
                // 定义发送子线程
                Runnable sendThread = new Runnable() {
                    @Override
                    public void run() {
                        SocketManager.getInstance().sendCommandToSocket(mSocket, command);
                    }
                };
                // 压入线程池
                executor.execute(sendThread);
                commandQueue.remove(0);
            }
        }

        public void setCanSend(boolean isOk) {
            canSend = isOk;
            // Also requests a timer reset, so the fallback grant restarts its ten-tick count from
            // this call.
            heartbeatRequested = true;
        }

        /**
         * 获取信息回调接口列表长度
         *
         * @return 监听数量
         */
        public int getListenerCount() {
            return listeners.size();
        }

        /**
         * 命令入队列，队列已满时显示弹出框
         *
         * @param command 命令
         */
        public void enqueueCommand(String command) {
            // Over capacity the command is dropped, not queued; progressDialog comes from
            // setActivity, which must have run first.
            if (commandQueue.size() < 10) {
                commandQueue.add(command);
            } else {
                progressDialog.show();
            }
        }

        /**
         * 设置注册移除位
         *
         * @param isTrue true移除
         */
        public void setRemoveListenerPending(boolean isTrue) {
            removeListenerPending = isTrue;
        }

        /**
         * 设置Socket断开标识
         *
         * @param isStreamClose true断开
         */
        public void setStreamClosed(boolean isStreamClose) {
            // Setting true makes the reader close and drop the current stream on its next pass.
            streamClosed = isStreamClose;
        }

        public void setHeartbeatEnabled(boolean isTrue) {
            heartbeatEnabled = isTrue;
        }

        /**
         * 设置暂停位
         *
         * @param isTrue true while a file transfer (TransFileService) reads the replies itself
         */
        public void setPaused(boolean isTrue) {
            paused = isTrue;
        }

        public void setSocket(Socket mSocket) {
            socket = mSocket;
        }

        /**
         * 清空命令队列
         */
        public void clearCommands() {
            if (commandQueue != null) {
                if (commandQueue.size() > 0) {
                    commandQueue.clear();
                }
            }
        }

        /**
         * 创建加载窗口
         *
         * @param act 所属Activity
         */
        public void setActivity(Activity act) {
            activity = act;
            // Both dialogs use the same activity and text; progressDialog marks a full queue,
            // while loadingDialog is shown and hidden by callers.
            progressDialog = DialogFactory.createProgressDialog(activity, getResources().getString(R.string.connect), true);
            loadingDialog = DialogFactory.createProgressDialog(activity, getResources().getString(R.string.connect), true);
        }

        /**
         * 注册监听
         *
         * @param listener 监听对象
         */
        public void addListener(MessageListener listener) {
            // contains uses equals, so registering the same listener again adds nothing.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        /**
         * 设置输入流
         *
         * @param index  索引
         * @param mSocket Socket
         */
        public void setInputStream(int index, Socket mSocket) {
            try {
                // Replaces the stream the reader uses; on failure the previous stream stays in
                // place.
                inputStream = new DataInputStream(mSocket.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * 设置socketMap
         *
         * @param map Socket映射
         */
        public void setSocketMap(Map<String, Socket> map) {
            socketMap = map;
            // One null slot per map entry, so inputStreams matches socketMap in size.
            inputStreams = new ArrayList<DataInputStream>();
            for (int i = 0; i < socketMap.size(); i++) {
                inputStreams.add(null);
            }
            Log.i("socketMap", inputStreams.size() + "");
        }

        /**
         * 设置状态数据轮询
         *
         * @param isTrue true轮询
         */
        public void setStatusPolling(boolean isTrue) {
            statusPolling = isTrue;
        }

        /**
         * 设置温度轮询
         *
         * @param isTrue true轮询
         */
        public void setTempPolling(boolean isTrue) {
            tempPolling = isTrue;
        }

        /**
         * 启动定时线程
         */
        public void startTimer() {
            timerThread.start();
        }

        /**
         * 显示loading加载
         */
        public void showLoading() {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }

        /**
         * 取消loading加载
         */
        public void dismissLoading() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        /**
         * 启动读取命令
         */
        public void startReader() {
            readThread.start();
        }

        /**
         * 状态轮询
         */
        public void startStatusPolling() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 不能发送时继续等待
                        while (statusPolling) {
                            // Sending rights are checked only at the start of a cycle; the later
                            // queries in the cycle are queued anyway and wait in commandQueue for
                            // a grant.
                            if (isCanSend()) {
                                Message msg = new Message();
                                msg.obj = PrinterCommands.queryTemperature();
                                msg.what = 1;
                                handler.sendMessage(msg);
                                Thread.sleep(3000);
                                if (!statusPolling)
                                    break;

                                Message msg1 = new Message();
                                msg1.obj = PrinterCommands.queryStatus();
                                msg1.what = 1;
                                handler.sendMessage(msg1);
                                Thread.sleep(3000);
                                if (!statusPolling)
                                    break;

                                Message msg2 = new Message();
                                msg2.obj = PrinterCommands.querySdStatus();
                                msg2.what = 1;
                                handler.sendMessage(msg2);
                                Thread.sleep(3000);
                                if (!statusPolling)
                                    break;

                                Message msg3 = new Message();
                                msg3.obj = PrinterCommands.queryPrintTime();
                                msg3.what = 1;
                                handler.sendMessage(msg3);
                                Thread.sleep(3000);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        /**
         * 温度轮询
         */
        public void startTempPolling() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("getPrinterTemp", "getPrinterstart");
                        // Each round waits 5 seconds, queues a temperature query, waits 2 more and
                        // queues a status query, each only if sending is allowed at that moment,
                        // so a round lasts about 7 seconds.
                        while (tempPolling) {
                            Thread.sleep(5000);
                            if (!tempPolling)
                                break;

                            if (isCanSend()) {
                                Message msg = new Message();
                                msg.obj = PrinterCommands.queryTemperature();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                            Thread.sleep(2000);
                            // The flag is checked again because it may have been cleared during
                            // the 2-second wait.
                            if (tempPolling && isCanSend()) {
                                Message msg1 = new Message();
                                msg1.obj = PrinterCommands.queryStatus();
                                msg1.what = 1;
                                handler.sendMessage(msg1);
                            }
                        }
                        Log.i("getPrinterTemp", "getPrinterstop");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
