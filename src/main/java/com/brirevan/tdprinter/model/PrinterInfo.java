/*
 * Serializable description of a LAN printer plus runtime UI state. It is built either with
 * defaults or from a stored LanPrinter row, and after that its public fields are read and written
 * directly. printerNames is static and so is shared by every instance.
 */
package com.brirevan.tdprinter.model;

import android.support.v7.app.AlertDialog;

import com.brirevan.tdprinter.generator.bean.LanPrinter;

import java.io.Serializable;
import java.util.List;

public class PrinterInfo implements Serializable {
    public long id;
    public String imagePath;
    public String name;
    public String number;
    public String ipAddress;
    public int port;
    public int indicatorAmount;
    public boolean hasHotBed;
    public boolean printing;
    public boolean tft28or32;
    public String userId;
    public boolean paused;
    public String printingFile;

    public int printerFlag;
    public boolean showDialog;
    /**
     * transient, so it is skipped by serialization and comes back null after deserialization.
     */
    public transient AlertDialog.Builder completeDialog;
    public boolean atPrintAct;
    public int commandIndex;
    public String defaultCamSn;
    public float preHeatEtemp;
    public float preHeatBtemp;
    public float highHeatEtemp;
    public float highHeatBtemp;

    /**
     * Never initialized here, so it stays null until some code assigns it; static fields are not
     * serialized.
     */
    public static List<String> printerNames;

    /**
     * Defaults describe an idle, unpaused printer with one indicator and a hot bed on port 8080,
     * with id -1; number, imagePath and printingFile stay null and the heat presets stay 0.
     */
    public PrinterInfo() {
        id = -1;
        name = "";
        ipAddress = "";
        port = 8080;
        indicatorAmount = 1;
        hasHotBed = true;
        printing = false;
        userId = "";
        tft28or32 = true;
        paused = false;
    }

    /**
     * imagePath, printerFlag, showDialog, atPrintAct and commandIndex are not read from the row
     * and keep Java defaults (null, 0, false).
     */
    public PrinterInfo(LanPrinter lanPrinter) {
        id = lanPrinter.getId();
        name = lanPrinter.getName();
        number = lanPrinter.getNumber();
        ipAddress = lanPrinter.getIpAddress();
        port = lanPrinter.getPort();
        hasHotBed = lanPrinter.getIsHaveHotBed();
        indicatorAmount = lanPrinter.getIndicatorAmount();
        printing = lanPrinter.getIsPrinting();
        userId = lanPrinter.getUserId();
        tft28or32 = lanPrinter.getIsTFT28or32();
        paused = lanPrinter.getIsPause();
        printingFile = lanPrinter.getPrintingFile();

        // Float.parseFloat throws for null or non-numeric text, so any missing preset makes this
        // constructor fail; e.g. "200" becomes 200.0f.
        preHeatEtemp = Float.parseFloat(lanPrinter.getPreHeatETemp());
        preHeatBtemp = Float.parseFloat(lanPrinter.getPreHeatBTemp());
        highHeatEtemp = Float.parseFloat(lanPrinter.getHighHeatETemp());
        highHeatBtemp = Float.parseFloat(lanPrinter.getHighHeatBTemp());
        defaultCamSn = lanPrinter.getDefaultCamSerial();
    }


    @Override
    public String toString() {
        // Some keys differ from the field names, e.g. printing appears as isPrinting, and the
        // dialog builder's own toString is included.
        return "LanPrinterInfo{" +
                "id=" + id +
                ", image='" + imagePath + '\'' +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", port=" + port +
                ", indicatorAmount=" + indicatorAmount +
                ", isHaveHotBed=" + hasHotBed +
                ", isPrinting=" + printing +
                ", isTFT28or32=" + tft28or32 +
                ", userId='" + userId + '\'' +
                ", isPause=" + paused +
                ", printingFile='" + printingFile + '\'' +
                ", printerFlag=" + printerFlag +
                ", isShowDialog=" + showDialog +
                ", completeDialog=" + completeDialog +
                ", isAtPrintAct=" + atPrintAct +
                ", commandIndex=" + commandIndex +
                ", defaultCamSN='" + defaultCamSn + '\'' +
                ", preHeatETemp=" + preHeatEtemp +
                ", preHeatBTemp=" + preHeatBtemp +
                ", hignHeatEtemp=" + highHeatEtemp +
                ", highHeatBtemp=" + highHeatBtemp +
                '}';
    }
}
