/*
 * Background reader for one printer's socket during a print. It reads response lines, sorts each
 * by the text it contains, and sets the shared AppContext.canSendCommand flag that tells senders
 * whether the next command may go out. Recognised lines are published with their PrinterInfo. On
 * the UI thread, onProgressUpdate hands each one to PrintManager, and also to the constructor's
 * CommandListener when the printer's address equals AppContext.currentPrinterIp. The task needs a
 * socket already stored for the printer's id in SocketManager.sockets.
 */
package com.brirevan.tdprinter.common;

import android.os.AsyncTask;
import android.util.Log;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.model.PrinterInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PrintTask extends AsyncTask<PrinterInfo,Object,Void> {

    /**
     * Created lazily from the socket's input stream on the first run and then kept; an AsyncTask
     * instance executes only once.
     */
    BufferedReader reader;

    public PrintTask(CommandListener listener) {
        this.listener = listener;
    }

    CommandListener listener;

    public CommandListener getListener() {
        return listener;
    }

    @Override
    protected Void doInBackground(PrinterInfo ...printerInfos) {
        String back = "";
        PrinterInfo printerInfo = printerInfos[0];

        try {
            if(reader==null)
                reader = new BufferedReader
                        (new InputStreamReader(SocketManager.getInstance().sockets.get(printerInfos[0].id).getInputStream()));
            // Reading stops at end of stream (null) or on an empty line; either leaves back null
            // or empty, which the check after the loop treats as the connection ending.
            while ((back=reader.readLine())!=null&&!back.isEmpty()){
                Log.i("每行的数据",back);
                /*默认情况下打印依然在进行中,往往返回信息只有ok时候要继续发下一条指令,现在这里采用多行读取中不断扫描ok来获得打印的条件.*/
                if(!(printerInfos[0].printing&&AppContext.printCommands.size()!=0)){
                    break;
                }
               // Branches are tried in order and the first match wins, so order decides the flag.
               // A line "X:1.0 Y:2.0 Z:3.0 E:4.0" hits the X/Y/Z branch and allows sending, never
               // reaching the E: branch that blocks it. A line holding both "PRINT" and "ok"
               // blocks sending.
               if(back.contains("echo:Unknown command")||back.contains("echo:Active")){
                   AppContext.canSendCommand= true;
                   continue;
               }
                else if(back.contains("SD printing byte")){
                    AppContext.canSendCommand= true;
                    publishProgress(back,printerInfos[0]);
                   continue;
                }
                //进展: B@:127
                else if(back.contains("B@:")){
                    AppContext.canSendCommand= true;
                    publishProgress(back,printerInfos[0]);
                   continue;
               }
                //X:33.36 Y:43.18 Z:17.96
                else if(back.contains("X:")&&back.contains("Y:")&&back.contains("Z:")){
                    AppContext.canSendCommand= true;
                    publishProgress(back,printerInfos[0]);
                   continue;
               }
                //进展: Info:Absolute positioning
                else if(back.contains("Info:Absolute positioning")){
                    AppContext.canSendCommand= false;
                    publishProgress(back,printerInfos[0]);
                    continue;
                }
                //进展: TargetBed:
                else if(back.contains("TargetBed:")){
                    AppContext.canSendCommand= false;
                    publishProgress(back,printerInfos[0]);
                    continue;
                }
                //进展: TargetExtr
                else if(back.contains("TargetExtr")){
                    AppContext.canSendCommand= false;
                    publishProgress(back,printerInfos[0]);
                    continue;
                }
                else if(back.contains("E:")){
                    AppContext.canSendCommand= false;
                    publishProgress(back,printerInfos[0]);
                    continue;
                }
                //进展: M992 1747 7670 0 400   //回读
                else if(back.contains("M992")){
                    AppContext.canSendCommand= true;
                    publishProgress(back,printerInfos[0]);
                    continue;
                }
                else if(back.contains("M27")){
                    AppContext.canSendCommand= true;
                    publishProgress(back,printerInfos[0]);
                    continue;
                }
               else if(back.contains("IDLE")){
                   AppContext.canSendCommand= false;
                   publishProgress(back,printerInfos[0]);
                   continue;
               }
               else if(back.contains("PAUSE")){
                   AppContext.canSendCommand= false;
                   publishProgress(back,printerInfos[0]);
                   continue;
               }
               else if(back.contains("PRINT")){
                   AppContext.canSendCommand= false;
                   publishProgress(back,printerInfos[0]);
                   continue;
               }
                else if(back.contains("ok")){
                    AppContext.canSendCommand= true;
                    publishProgress(back,printerInfos[0]);
                    continue;
                }
                else if(back.contains("wait")){
                    continue;
                }
                else if(back.isEmpty()){
                   AppContext.canSendCommand= false;
                }
            }

            /*返回null或空字符串则是链接断开了,停止工作*/
            String last = back;
            // Reached either by the break (back non-empty, flag untouched) or by end of stream or
            // an empty line, where sending is blocked.
            if(last==null||last.isEmpty()){
                Log.i("printTask返回","无数据返回");
                AppContext.canSendCommand= false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure also blocks further commands; the task then ends returning null.
            AppContext.canSendCommand= false;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object...back) {
        Log.i("IndexInTask",""+((PrinterInfo) back[1]).commandIndex);
        PrintManager.getInstance().onPrinterData(back[0].toString(),(PrinterInfo) back[1]);
        Log.i(((PrinterInfo) back[1]).ipAddress,""+((PrinterInfo) back[1]).atPrintAct);
        // atPrintAct marks whether this printer is the one on screen. It is set true when the
        // address matches currentPrinterIp and cleared otherwise, so the listener hears only the
        // current printer while PrintManager hears every one.
        if(((PrinterInfo) back[1]).ipAddress.equals(AppContext.currentPrinterIp)){
            if(!((PrinterInfo) back[1]).atPrintAct)
                ((PrinterInfo) back[1]).atPrintAct=true;
            if(((PrinterInfo) back[1]).atPrintAct&&getListener()!=null){
                listener.onCommand(((PrinterInfo) back[1]),back[0].toString());
            }
        }else {
            ((PrinterInfo) back[1]).atPrintAct=false;
        }
    }

}
