/*
 * Keeps per-printer status current by polling printers through SocketManager and parsing their
 * replies into AppContext.printStatusMap. updatePrinterList creates or drops a PrintStatus for
 * each scanned IP. onPrinterData handles each reply, starting polling on certain markers and
 * storing parsed values, and startPrinting runs the polling thread. For non-tft28or32 printers the
 * shared PrinterInfo.printerNames list links the two: onPrinterData queues replies containing
 * "ok", and the poller sends one query for each entry it removes.
 */
package com.brirevan.tdprinter.common;

import android.util.Log;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.model.PrintStatus;
import com.brirevan.tdprinter.model.PrinterInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrintManager {
    private static PrintManager instance;
    /**
     * IPs with a running 5-second polling loop. A failed add makes a second thread for the same IP
     * return, and only the thread whose add succeeded removes the IP when it ends.
     */
    private final Set<String> pollingIps = Collections.synchronizedSet(new HashSet<String>());

    public static PrintManager getInstance() {
        if (instance == null) {
            instance = new PrintManager();
        }
        return instance;
    }

    /**
     * Every call starts a separate thread; without tft28or32 it returns at once if another thread
     * is already polling the same IP.
     */
    public void startPrinting(final PrinterInfo printer) {
        Log.i("printerInfo的标志位", printer.printerFlag + "");
        Log.i("从打印页传入", printer.commandIndex + "");
        Log.i(printer.ipAddress + "是否ok", PrinterInfo.printerNames.size() + "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ownsPolling = false;
                try {
                    Log.i("返回值是否是OK", AppContext.threadRunning + "");
                    if (!printer.tft28or32) {
                        ownsPolling = pollingIps.add(printer.ipAddress);
                        if (!ownsPolling) {
                            return;
                        }
                        // Every 5 seconds, if a queued entry exists, sends the query picked by
                        // commandIndex (0 temperature, 1 SD status, 2 position, 3 print time),
                        // removes one entry and advances the index.
                        while (true) {
                            Log.i("从打印页传入", printer.commandIndex + "");
                            Thread.sleep(5000);
                            Log.i("返回值是否是OK", AppContext.threadRunning + "");
                            Log.i(printer.ipAddress + "是否ok", PrinterInfo.printerNames.size() + "");
                            if (PrinterInfo.printerNames.size() != 0) {
                                if (printer.commandIndex == 0) {
                                    Log.i("命令序号", printer.commandIndex + "");
                                    SocketManager.getInstance().sendCommand(printer, PrinterCommands.queryTemperature());
                                } else if (printer.commandIndex == 1) {
                                    Log.i("命令序号", printer.commandIndex + "");
                                    SocketManager.getInstance().sendCommand(printer, PrinterCommands.querySdStatus());
                                } else if (printer.commandIndex == 2) {
                                    Log.i("命令序号", printer.commandIndex + "");
                                    SocketManager.getInstance().sendCommand(printer, PrinterCommands.queryPosition());
                                } else if (printer.commandIndex == 3) {
                                    Log.i("命令序号", printer.commandIndex + "");
                                    SocketManager.getInstance().sendCommand(printer, PrinterCommands.queryPrintTime());
                                }
                                // Locked because onPrinterData adds to and clears this list
                                // outside this thread; the size is rechecked inside the lock since
                                // the list may have been cleared in the meantime.
                                synchronized (PrinterInfo.printerNames) {
                                    if (PrinterInfo.printerNames.size() != 0) {
                                        PrinterInfo.printerNames.remove(0);
                                    }
                                }
                                Log.i(printer.ipAddress + "是否ok", PrinterInfo.printerNames.size() + "");
                                // In this branch tft28or32 is false, so the index cycles 0,1,0,1;
                                // a start value of 2 or 3 climbs to 4 before resetting, for
                                // example 2,3,0,1.
                                printer.commandIndex++;
                                if (!printer.tft28or32) {
                                    if (printer.commandIndex == 2) {
                                        printer.commandIndex = 0;
                                    }
                                }
                                if (printer.commandIndex == 4) {
                                    printer.commandIndex = 0;
                                }
                            }
                            // Stop conditions are read only after each 5-second pass, so clearing
                            // threadRunning or removing the IP ends the loop up to 5 seconds
                            // later.
                            if (!AppContext.threadRunning) {
                                break;
                            }
                            if (!AppContext.runningPrinterIps.contains(printer.ipAddress)) {
                                break;
                            }
                        }
                    } else {
                        // Sends the four queries 1 second apart plus a 1-second pause, about 5
                        // seconds per cycle, until printerFlag is no longer 1 or the IP leaves
                        // runningPrinterIps.
                        while (printer.printerFlag == 1) {
                            Log.i("是否在发送命令", "sendCommand" + printer.ipAddress);
                            SocketManager.getInstance().sendCommand(printer, PrinterCommands.queryPrintTime());
                            Thread.sleep(1000);
                            SocketManager.getInstance().sendCommand(printer, PrinterCommands.queryTemperature());
                            Thread.sleep(1000);
                            SocketManager.getInstance().sendCommand(printer, PrinterCommands.querySdStatus());
                            Thread.sleep(1000);
                            SocketManager.getInstance().sendCommand(printer, PrinterCommands.queryPosition());
                            Thread.sleep(1000);

                            if (!AppContext.runningPrinterIps.contains(printer.ipAddress)) {
                                printer.printerFlag = 0;
                            }
                            if (printer.printerFlag == 0) {
                                break;
                            }
                            Thread.sleep(1000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (ownsPolling) {
                        pollingIps.remove(printer.ipAddress);
                    }
                }
            }
        }).start();


    }

    /**
     * Handles one reply: it may start polling, queues replies containing "ok" for non-tft28or32
     * printers, then stores at most one parsed value. The IP must already be a key in
     * printStatusMap, which updatePrinterList adds.
     */
    public void onPrinterData(String data, PrinterInfo printer) {

        Log.i("从PrintTask传入", printer.commandIndex + "");
        if (!printer.tft28or32) {
            //判断接收的data值是否包含字符串W:0
            if (data.contains("W:0")) {
                if (printer.printerFlag == 0) {
                    printer.printerFlag = 1;
                }
                //线程状态为true
                AppContext.threadRunning = true;
                startPrinting(printer);
            }
        }


        if (AppContext.runningPrinterIps.contains(printer.ipAddress)) {
            // tftSendCommand works as a one-shot trigger: it starts one polling thread and is then
            // cleared, so later replies start none until it is set again.
            if (AppContext.tftSendCommand) {
                Log.i("是否在tft发命令了:", "yes");
                startPrinting(printer);
                AppContext.tftSendCommand = false;
            }
        }

        if (!printer.tft28or32) {
            if (data.contains("Info:Absolute positioning")) {
                if (printer.printerFlag == 0) {
                    printer.printerFlag = 1;
                }
                //线程状态为true
                AppContext.threadRunning = true;
                startPrinting(printer);
            }
        }
        Log.i("datalist大小", PrinterInfo.printerNames.size() + "");
        if (!printer.tft28or32) {
            // Each reply containing "ok" becomes one entry that the polling loop must consume
            // before its next query, which paces queries to these replies.
            if (data.contains("ok")) {
                synchronized (PrinterInfo.printerNames) {
                    PrinterInfo.printerNames.add(data);
                }
                Log.i("datalist大小", PrinterInfo.printerNames.size() + "");
            }
            if (!AppContext.runningPrinterIps.contains(printer.ipAddress)) {
                synchronized (PrinterInfo.printerNames) {
                    PrinterInfo.printerNames.clear();
                }
            }
        }
        // Only the first matching marker in this order applies, so a reply containing both "B@:"
        // and "E:" updates temperature only.
        if (data.contains("SD printing byte")) {
            AppContext.printStatusMap.get(printer.ipAddress).setSdStatus(PrinterCommands.parseSdStatus(data));
        } else if (data.contains("B@:")) {
            AppContext.printStatusMap.get(printer.ipAddress).setTemperature(PrinterCommands.parseTemperatures(data));
        } else if (data.contains("E:")) {
            AppContext.printStatusMap.get(printer.ipAddress).setPosition(PrinterCommands.parsePosition(data));
        } else if (data.contains("M992")) {
            AppContext.printStatusMap.get(printer.ipAddress).setTime(data.replace("M992 ", "").replace("\n", ""));
        } else if (data.contains("M27")) {
            // For "M27 42.5\n" the rest " 42.5" parses to 42.5; text that is not a number makes
            // Float.parseFloat throw NumberFormatException out of this method.
            Float progress = Float.parseFloat(data.replace("M27", "").replace("\n", ""));
            AppContext.printStatusMap.get(printer.ipAddress).setProgress(progress);
        }
        Log.i("包的数据", AppContext.printStatusMap.get(printer.ipAddress).toString());
    }

    /**
     * New IPs get a fresh PrintStatus holding a PrintTask bound to commandListener, existing IPs
     * keep theirs, IPs no longer scanned are removed, and an empty list clears the map.
     */
    public void updatePrinterList(List<PrinterInfo> printers, CommandListener commandListener) {
        List<String> rips = new ArrayList<>();
        //判断扫描到IP地址是否在packt数组中
        if (printers.size() != 0) {

            for (int i = 0; i < printers.size(); i++) {
                if (!AppContext.printStatusMap.containsKey(printers.get(i).ipAddress)) {
                    PrintStatus ps = new PrintStatus();
                    ps.setPrintTask(new PrintTask(commandListener));
                    AppContext.printStatusMap.put(printers.get(i).ipAddress, ps);
                }
            }
            for (String r : AppContext.printStatusMap.keySet()) {
                rips.add(r);
            }
            for (int i = 0; i < rips.size(); i++) {
                String ip = rips.get(i);
                // An IP is removed only when the scan reaches the last printer without a match.
                // For keys {A,B} and printers [B,C], A misses both and is removed, while B matches
                // at j=0 and stays. Keys are copied into rips first, so removal happens outside
                // the key iteration.
                for (int j = 0; j < printers.size(); j++) {
                    if (!ip.equals(printers.get(j).ipAddress)) {
                        if (j == printers.size() - 1) {
                            AppContext.printStatusMap.remove(ip);
                        }

                    } else {
                        break;
                    }
                }
            }

        } else {
            AppContext.printStatusMap.clear();
        }
        Log.i("包的详细", "大小为:" + AppContext.printStatusMap.size());
        Log.i("线程包", "大小为:" + AppContext.runningPrinterIps.size());
        for (String key : AppContext.runningPrinterIps) {
            Log.i("线程包详细：", key);
        }
    }

}
