/*
 * Process-wide singleton that owns one TCP socket per printer id and writes commands to them.
 * connect opens a socket on a worker thread, stores it in sockets (closing any socket it
 * replaces), and reports the result through connectHandler to the ConnectListener on the thread
 * that created the manager. sendCommand and sendBytes write each payload on a fresh thread, while
 * sendCommandToSocket writes on the caller's thread. A listener must be set through
 * setConnectListener first, because each callback is invoked without a null check; GcodeTask reads
 * lines back from a stored socket.
 */
package com.brirevan.tdprinter.common;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.model.PrinterInfo;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SocketManager {

    private static SocketManager instance;
    private Thread connectThread;


    public Map<Long,Socket> sockets;

    private SocketManager(){
        // 此Handler创建后未被保存,不会收到任何消息
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        Log.i("当前线程为",Thread.currentThread().getName());
                        gcodeListener.onLine(msg.obj.toString());
                        break;
                    case 2:
                        connectListener.onCommandTimeout();
                        break;
                    case 3:
                        connectListener.disconnect();
                        break;
                    case 4:
                        responseListener.onResponse(msg.obj.toString());
                        break;
                }
            }
        };
        // Synchronized because connect threads put sockets while other threads, PrintTask and
        // GcodeTask among them, get them.
        sockets = Collections.synchronizedMap(new HashMap<>());

    }

    /**
     * Lazily created on the first call. The Handlers built in the constructor and field
     * initialiser bind to that caller's Looper, so the first call must come from a thread that has
     * one, normally the UI thread.
     */
    public static SocketManager getInstance(){
        if (instance==null){
            instance = new SocketManager();
        }

        return instance;
    }

    /**
     * Closes the stored socket but leaves it in sockets; a later connect for the same id replaces
     * it.
     */
    public void closeSocket(PrinterInfo printerInfo){
        try {
            if(sockets.get(printerInfo.id)!=null)
                sockets.get(printerInfo.id).close();
            this.connectThread = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Codes sent by connect: 1 connected, 2 timed out, 3 ConnectException and 4 any other failure,
     * the last two both reported as onConnectFailed.
     */
    private Handler connectHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
               case 1:
                   connectListener.onConnected();
                   break;
               case 2:
                   connectListener.onConnectTimeout();
                   break;
                case 3:
                case 4:
                   connectListener.onConnectFailed();
                   break;
            }
        }
    };


    public void connect(PrinterInfo printerInfo, int timeout){

        // A new Socket per call, stored only after a successful connect, so a failed attempt
        // leaves any existing socket for the id in place.
        Socket socket = new Socket();


        connectThread=new Thread(new Runnable() {
            @Override
            public void run() {
                  try{
                      socket.connect(new InetSocketAddress(printerInfo.ipAddress, printerInfo.port),timeout);
                      // put returns the socket it replaced, which is closed so that reconnecting
                      // the same printer does not leave the old connection open.
                      Socket previous = sockets.put(printerInfo.id,socket);
                      if(previous!=null&&previous!=socket){
                          try { previous.close(); } catch (IOException ignored) { }
                      }
                      SocketManager.this.connectHandler.sendEmptyMessage(1);
                  }catch (ConnectTimeoutException | SocketTimeoutException e){
                      connectHandler.sendEmptyMessage(2);
                  }catch (ConnectException e){
                      connectHandler.sendEmptyMessage(3);

                  }catch (Exception e){
                      connectHandler.sendEmptyMessage(4);
                  }

            }
        });

        connectThread.start();
    }

    public void sendCommand(final PrinterInfo printerInfo, final String command){

            // Requires that connect has stored a socket for this id. The connected check runs on
            // the caller's thread and only the write moves to a new thread. A failed write calls
            // onSendFailed from that worker thread, not the UI thread.
            if(sockets.get(printerInfo.id).isConnected()){

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // getBytes() uses the platform default charset, unlike
                                    // sendCommandToSocket, which encodes as gb2312.
                                    sockets.get(printerInfo.id).getOutputStream().write(command.getBytes());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.i("命令发送失败","发送失败");
                                    connectListener.onSendFailed();
                                }
                            }
                        }).start();

            }else {
                Log.i("打印机连接失败", "连接失败");
                connectListener.disconnect();
            }

    }
    /**
     * Like sendCommand, the bytes are written on their own new thread, so the caller (the UI
     * thread too) never blocks on the socket.
     */
    public void sendBytes(final PrinterInfo printerInfo, final byte[] bytes){

        if(sockets.get(printerInfo.id).isConnected()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sockets.get(printerInfo.id).getOutputStream().write(bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("命令发送失败","发送失败");
                        connectListener.onSendFailed();
                    }
                }
            }).start();
        }else {
            Log.i("打印机连接失败", "连接失败");
            connectListener.disconnect();
        }

    }

    private ConnectListener connectListener;

    public void setConnectListener(
            ConnectListener connectListener
    ) {
        this.connectListener = connectListener;
    }
    public interface ConnectListener{
        void onConnected();
        void disconnect();
        void onConnectTimeout();
        void onCommandTimeout();
        void onConnectFailed();
        void onSendFailed();
    }

    /**
     * Writes synchronously on the calling thread, encoded as gb2312, so the caller waits while the
     * socket accepts the bytes.
     */
    public void sendCommandToSocket(Socket socket, final String command) {
                if(socket.isConnected()){
                    try {
                        socket.getOutputStream().write(command.getBytes("gb2312"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("命令发送失败","发送失败");
                        connectListener.onSendFailed();
                    }
                }else {
                    Log.i("打印机连接失败", "连接失败");
                    connectListener.disconnect();
                }
    }




    public interface ResponseListener{
        void onResponse(String content);
    }
    /**
     * 异步任务监听行
     */
    public interface LineListener{
        void onLine(String line);
    }

    private ResponseListener responseListener;
    private LineListener gcodeListener;
    /**
     * Reads lines from a printer's stored socket in the background and hands each to the
     * ResponseListener on the UI thread.
     */
    public class GcodeTask extends AsyncTask<PrinterInfo, String, String> {

        ResponseListener listener;
        BufferedReader reader;
        public GcodeTask(ResponseListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(PrinterInfo... printerInfos) {
            String back = "";
            try {
                // Reading happens only while reader is unset, that is on the first run of this
                // instance.
                if(reader==null) {
                    reader = new BufferedReader
                            (new InputStreamReader(sockets.get(printerInfos[0].id).getInputStream()));
                    do {
                        back = reader.readLine();
                        // Ends on end of stream, an empty line, cancellation or the shared
                        // AppContext.stopGcodeTask flag, returning that last line (possibly null)
                        // to onPostExecute.
                        if(back==null||back.isEmpty()||this.isCancelled()||AppContext.stopGcodeTask){
                            return back;
                        }
                        Log.i("每行的数据",back);
                        publishProgress(back);
                    } while (!this.isCancelled());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return back;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("GcodeTask异步任务",GcodeTask.class.getName()+"over");
            super.onPostExecute(s);
        }

        @Override
        protected void onProgressUpdate(String ...back) {
            // publishProgress sends one line at a time; null entries are skipped and nothing is
            // delivered while listener is null.
            for(int i=0;i<back.length;i++){
                if(back[i] == null)
                continue;

                    if(listener != null)
                    listener.onResponse(back[i]);

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("GcodeTask异步任务",GcodeTask.class.getName()+"start");
        }
    }
}
