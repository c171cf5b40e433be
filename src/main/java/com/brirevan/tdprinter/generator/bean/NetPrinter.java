/*
 * Holds one record pairing a printerId string with an optional defaultCamSerial, as a mutable bean
 * that NetPrinterDao reads and writes in the NET_PRINTER table. id stays null until the first
 * insert fills it with the row id.
 */
package com.brirevan.tdprinter.generator.bean;

public class NetPrinter {
    private Long id;
    private String printerId;
    private String defaultCamSerial;

    public NetPrinter() {
    }

    public NetPrinter(Long id, String printerId, String defaultCamSerial) {
        this.id = id;
        this.printerId = printerId;
        this.defaultCamSerial = defaultCamSerial;
    }

    public String getDefaultCamSerial() {
        return defaultCamSerial;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDefaultCamSerial(String defaultCamSerial) {
        this.defaultCamSerial = defaultCamSerial;
    }

    public Long getId() {
        return id;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    public String getPrinterId() {
        return this.printerId;
    }
}
