/*
 * Holds one record linking a printerId to a printFileName, printFileId and printTime, as a mutable
 * bean that PrintHisDao stores in the PRINT_HIS table. All five fields may be null, and id is set
 * from the row id after the first insert.
 */
package com.brirevan.tdprinter.generator.bean;

public class PrintHis {
    private Long id;
    private String printerId;
    private String printFileName;
    private String printFileId;
    /**
     * Kept as text in whatever form the caller supplies; nothing here parses it, so ordering by it
     * in SQL is textual.
     */
    private String printTime;

    public PrintHis() {
    }

    public PrintHis(Long id, String printerId, String printFileName, String printFileId,
                    String printTime) {
        this.id = id;
        this.printerId = printerId;
        this.printFileName = printFileName;
        this.printFileId = printFileId;
        this.printTime = printTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPrintFileId(String printFileId) {
        this.printFileId = printFileId;
    }

    public String getPrintFileId() {
        return printFileId;
    }

    public void setPrintFileName(String printFileName) {
        this.printFileName = printFileName;
    }

    public String getPrintFileName() {
        return printFileName;
    }

    public void setPrintTime(String printTime) {
        this.printTime = printTime;
    }

    public String getPrintTime() {
        return printTime;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    public String getPrinterId() {
        return printerId;
    }
}
