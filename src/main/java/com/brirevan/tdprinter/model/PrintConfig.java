/*
 * Receipt print layout: a Serializable holder with one PrintParams slot per receipt element, such
 * as logo, totals, barcode and text rows, plus the PrintItem it belongs to. The PrintItem is fixed
 * at construction, while every slot starts null and is filled through its own setter. isComplete
 * reports whether six of those slots have been filled; the rest are optional for that check.
 */
package com.brirevan.tdprinter.model;

import java.io.Serializable;

/**
 * 打印配置
 */
public class PrintConfig implements Serializable {


    /**
     * Each slot stays null until its setter is called, and isComplete treats null as missing.
     */
    private PrintParams logo;
    private PrintParams serial;
    private PrintParams date;
    private PrintParams total;
    private PrintParams subtotal;
    private PrintParams tax;
    private PrintParams printTime;
    private PrintParams discount;
    private PrintParams items;
    private PrintParams customer;
    private PrintParams payment;
    private PrintParams footer;
    private PrintParams header;
    private PrintParams phone;
    private PrintParams storeName;
    private PrintParams address;
    private PrintParams cashier;
    private PrintParams bodyText;
    private PrintParams rowOne;
    private PrintParams rowTwo;
    private PrintParams signature;
    private PrintParams receiptNo;
    private PrintParams note;
    private PrintParams barcode;
    private PrintParams qrCode;
    private PrintParams topText;
    private PrintParams bottomText;
    /**
     * Set only by the constructor and never replaced, since the class has no setter for it, so a
     * config stays bound to the PrintItem it was made with.
     */
    private PrintItem printer;


    /**
     * Stores printItem as given, null included, and leaves all PrintParams slots null.
     */
    public PrintConfig(PrintItem printItem) {
        printer = printItem;
    }

    public PrintParams getFooter() {
        return footer;
    }

    public void setHeader(PrintParams header) {
        this.header = header;
    }

    public PrintParams getHeader() {
        return header;
    }

    /**
     * Only total, logo, serial, discount, barcode and storeName are required; all other slots may
     * stay null. E.g. a config with those six set but no header or footer returns true, while one
     * missing only the barcode returns false. The check reads through the getters, so a subclass
     * overriding them changes the result.
     */
    public boolean isComplete() {
        return getTotal() != null && getLogo() != null && getSerial() != null &&
                getDiscount() != null && getBarcode() != null && getStoreName() != null;
    }

    public PrintParams getTax() {
        return tax;
    }

    public void setTax(PrintParams tax) {
        this.tax = tax;
    }

    public PrintParams getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(PrintParams subtotal) {
        this.subtotal = subtotal;
    }

    public PrintParams getTotal() {
        return total;
    }

    public void setTotal(PrintParams total) {
        this.total = total;
    }

    public PrintParams getDiscount() {
        return discount;
    }

    public void setDiscount(PrintParams discount) {
        this.discount = discount;
    }

    public PrintParams getCashier() {
        return cashier;
    }

    public void setCashier(PrintParams cashier) {
        this.cashier = cashier;
    }

    public PrintParams getDate() {
        return date;
    }

    public void setDate(PrintParams date) {
        this.date = date;
    }


    public PrintParams getAddress() {
        return address;
    }

    public void setAddress(PrintParams address) {
        this.address = address;
    }

    public PrintParams getPhone() {
        return phone;
    }

    public void setPhone(PrintParams phone) {
        this.phone = phone;
    }

    public PrintParams getLogo() {
        return logo;
    }

    public void setLogo(PrintParams logo) {
        this.logo = logo;
    }

    public PrintParams getBarcode() {
        return barcode;
    }

    public void setBarcode(PrintParams barcode) {
        this.barcode = barcode;
    }

    public PrintParams getStoreName() {
        return storeName;
    }

    public void setStoreName(PrintParams storeName) {
        this.storeName = storeName;
    }

    public PrintParams getQrCode() {
        return qrCode;
    }

    public void setQrCode(PrintParams qrCode) {
        this.qrCode = qrCode;
    }

    public PrintParams getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(PrintParams receiptNo) {
        this.receiptNo = receiptNo;
    }

    public PrintParams getNote() {
        return note;
    }

    public void setNote(PrintParams note) {
        this.note = note;
    }

    public PrintParams getItems() {
        return items;
    }

    public void setItems(PrintParams items) {
        this.items = items;
    }

    public PrintParams getCustomer() {
        return customer;
    }

    public void setCustomer(PrintParams customer) {
        this.customer = customer;
    }

    public PrintParams getPayment() {
        return payment;
    }

    public void setPayment(PrintParams payment) {
        this.payment = payment;
    }

    public PrintParams getSignature() {
        return signature;
    }

    public void setSignature(PrintParams signature) {
        this.signature = signature;
    }

    /**
     * Returns the PrintItem passed to the constructor.
     */
    public PrintItem getPrinter() {
        return printer;
    }

    public void setRowTwo(PrintParams rowTwo) {
        this.rowTwo = rowTwo;
    }

    public PrintParams getRowTwo() {
        return rowTwo;
    }


    public void setRowOne(PrintParams rowOne) {
        this.rowOne = rowOne;
    }

    public PrintParams getRowOne() {
        return rowOne;
    }


    public void setBodyText(PrintParams bodyText) {
        this.bodyText = bodyText;
    }

    public PrintParams getBodyText() {
        return bodyText;
    }

    public void setPrintTime(PrintParams printTime) {
        this.printTime = printTime;
    }

    public PrintParams getPrintTime() {
        return printTime;
    }

    public void setBottomText(PrintParams bottomText) {
        this.bottomText = bottomText;
    }

    public PrintParams getBottomText() {
        return bottomText;
    }

    public void setTopText(PrintParams topText) {
        this.topText = topText;
    }

    public PrintParams getTopText() {
        return topText;
    }

    public void setSerial(PrintParams serial) {
        this.serial = serial;
    }

    public PrintParams getSerial() {
        return serial;
    }

    public void setFooter(PrintParams footer) {
        this.footer = footer;
    }

}
