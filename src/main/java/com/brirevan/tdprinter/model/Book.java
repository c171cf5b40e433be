/*
 * Serializable book record made of plain fields with getters and setters, filled either field by
 * field or through one of two constructors. The two constructors differ in that one takes remark
 * and the other takes a page count; any field not passed keeps its Java default (null, 0 or
 * false). Selection and login flags are only changed through their setters.
 */
package com.brirevan.tdprinter.model;

import java.io.Serializable;

public class Book implements Serializable {
    private String title;
    private String author;
    private String publisher;
    private String pubDate;
    private String edition;

    private String remark;
    private String language;
    private String category;
    private String coverUrl;
    private String code;

    private String summary;

    /**
     * Set only by the second constructor; the class has no setter for it, so it is 0 after any
     * other construction path.
     */
    private int pages;

    /**
     * False by default; no constructor sets it, only setSelected.
     */
    private boolean selected;

    private String password = "";

    /**
     * False by default and changed only through setThirdPartyLogin.
     */
    private boolean thirdPartyLogin;

    /**
     * Leaves every field at its default so callers can fill the record with setters.
     */
    public Book() {
    }

    /**
     * Takes remark but not pages, so pages stays 0. Both constructors take eleven arguments; the
     * type of the last one (String code here, int pages in the other) decides which one runs.
     */
    public Book(String title, String author, String publisher, String pubDate,
                String edition, String remark, String language, String category,
                String coverUrl, String summary, String code) {
        this.title = title;
        this.author = author;
        this.publisher = publisher;
        this.pubDate = pubDate;
        this.edition = edition;
        this.remark = remark;
        this.language = language;
        this.category = category;
        this.coverUrl = coverUrl;
        this.summary = summary;
        this.code = code;
    }

    /**
     * Takes pages but not remark, so remark stays null; note that language, category, coverUrl,
     * summary and code shift one place earlier than in the other constructor because remark is
     * absent.
     */
    public Book(String title, String author, String publisher, String pubDate,
                String edition, String language, String category, String coverUrl,
                String summary, String code, int pages) {
        this.title = title;
        this.author = author;
        this.publisher = publisher;
        this.pubDate = pubDate;
        this.edition = edition;
        this.language = language;
        this.category = category;
        this.coverUrl = coverUrl;
        this.summary = summary;
        this.code = code;
        this.pages = pages;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPages() {
        return pages;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getEdition() {
        return edition;
    }


    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }


    public boolean isSelected() {
        return selected;
    }

    public String getPassword() {
        return password;
    }

    public boolean isThirdPartyLogin() {
        return thirdPartyLogin;
    }

    public void setThirdPartyLogin(boolean thirdPartyLogin) {
        this.thirdPartyLogin = thirdPartyLogin;
    }
}
