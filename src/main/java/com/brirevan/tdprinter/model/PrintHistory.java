/*
 * Print record built one of three ways: from a stored PrintHis row; from an id, file name, printer
 * number, time and status; or from a path, printer, name, file info and finished flag. The first
 * two fill one group of fields and the third fills the other, so each leaves the other group null
 * or false.
 */
package com.brirevan.tdprinter.model;

import com.brirevan.tdprinter.generator.bean.PrintHis;

import java.io.Serializable;

/**
 * 打印记录实体
 */
public class PrintHistory implements Serializable {
    /**
     * Boxed Long, null unless a constructor or setId supplies it.
     */
    private Long id;

    // 打印记录状态
    private String status;
    // 打印文件名
    private String fileName;
    // 打印机编号
    private String printerNumber;
    // 打印时间
    private String time;

    private String path;
    private String printer;
    private String name;
    private PrintFileInfo fileInfo;
    private boolean finished;

    public PrintHistory() {
    }

    /**
     * Only the id and four strings are taken from the row; the other group keeps its defaults.
     */
    public PrintHistory(PrintHis havePrinted) {
        this.id = havePrinted.getId();
        this.fileName = havePrinted.getPrinterId();
        this.printerNumber = havePrinted.getPrintFileName();
        this.time = havePrinted.getPrintFileId();
        this.status = havePrinted.getPrintTime();
    }

    public PrintHistory(Long id, String fileName, String printerNumber, String time, String status) {
        this.id = id;
        this.fileName = fileName;
        this.printerNumber = printerNumber;
        this.time = time;
        this.status = status;
    }

    public PrintHistory(String path, String printer, String name, PrintFileInfo fileInfo, boolean finished) {
        this.path = path;
        this.printer = printer;
        this.name = name;
        this.fileInfo = fileInfo;
        this.finished = finished;
    }

    public String getPath() {
        return path;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * setFinished is the only setter for the path group, so the other fields in that group stay as
     * constructed.
     */
    public void setFinished(boolean finishPrint) {
        this.finished = finishPrint;
    }

    public PrintFileInfo getFileInfo() {
        return fileInfo;
    }

    public String getTime() {
        return time;
    }

    public String getPrinterNumber() {
        return printerNumber;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPrinter() {
        return printer;
    }

    public boolean isFinished() {
        return finished;
    }
}
