/*
 * Holds bedType, supportType and mainBoard text values keyed by a caller-supplied string Id, as a
 * mutable bean that SlicParamsDao stores in SLIC_PARAMS. There is no numeric row id, and Id must
 * be set before writing because its column is NOT NULL UNIQUE.
 */
package com.brirevan.tdprinter.generator.bean;

public class SlicParams {
    private String Id;
    private String bedType;
    private String supportType;
    private String mainBoard;

    public SlicParams(String Id, String bedType, String supportType,
            String mainBoard) {
        this.Id = Id;
        this.bedType = bedType;
        this.supportType = supportType;
        this.mainBoard = mainBoard;
    }

    public SlicParams() {
    }

    public String getBedType() {
        return bedType;
    }

    public void setBedType(String bedType) {
        this.bedType = bedType;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getMainBoard() {
        return mainBoard;
    }

    public void setMainBoard(String mainBoard) {
        this.mainBoard = mainBoard;
    }

    public String getSupportType() {
        return supportType;
    }

    public void setSupportType(String supportType) {
        this.supportType = supportType;
    }
}
