/*
 * Holds bedType, supportType and mainBoard text values tied to a printerId, as a mutable bean that
 * NewSliceParamsDao stores in NEW_SLICE_PARAMS. Every field may be null, and id is filled from the
 * row id after the first insert. The full constructor's argument order must match the order in
 * which NewSliceParamsDao.readEntity passes columns.
 */
package com.brirevan.tdprinter.generator.bean;

public class NewSliceParams {
    private Long id;
    private String printerId;
    private String bedType;
    private String supportType;
    private String mainBoard;

    public NewSliceParams() {
    }

    public NewSliceParams(Long id, String printerId, String bedType, String supportType,
                          String mainBoard) {
        this.id = id;
        this.printerId = printerId;
        this.bedType = bedType;
        this.supportType = supportType;
        this.mainBoard = mainBoard;
    }

    public String getBedType() {
        return bedType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setBedType(String bedType) {
        this.bedType = bedType;
    }

    public Long getId() {
        return id;
    }

    public void setMainBoard(String mainBoard) {
        this.mainBoard = mainBoard;
    }

    public String getMainBoard() {
        return mainBoard;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    public String getPrinterId() {
        return printerId;
    }

    public void setSupportType(String supportType) {
        this.supportType = supportType;
    }

    public String getSupportType() {
        return supportType;
    }
}
