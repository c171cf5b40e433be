/*
 * Holds one printer record reachable at an IP address and port, as a mutable bean that
 * LanPrinterDao maps to and from the LAN_PRINTER table. The DAO builds it through the full
 * constructor when reading rows and through the setters when refreshing an existing instance. It
 * reads the getters when binding insert or update parameters. Wrapper types mark optional columns,
 * while the primitive port and the strings userId, name and ipAddress back NOT NULL columns.
 */
package com.brirevan.tdprinter.generator.bean;

public class LanPrinter {
    /**
     * Null until the first insert; LanPrinterDao.updateKeyAfterInsert then fills it with the
     * SQLite row id, and a non-null value makes greenDAO treat the entity as already stored.
     */
    private Long id;
    private String userId;
    private String name;
    /**
     * Optional but backed by a UNIQUE column. Several rows may leave it null, since SQLite does
     * not treat NULLs as equal, but two equal non-null values make the second insert fail with a
     * constraint error.
     */
    private String number;
    private String ipAddress;
    /**
     * Primitive, so it is never null and is 0 when the no-argument constructor is used; the DAO
     * always binds it.
     */
    private int port;
    private Integer indicatorAmount;
    /**
     * Boolean flags are three-valued: null is stored as SQL NULL, true as 1 and false as 0, and
     * reading maps any non-zero value back to true.
     */
    private Boolean isHaveHotBed;
    private Boolean isPrinting;
    private Boolean isTFT28or32;
    private Boolean isPause;
    private String printingFile;
    /**
     * Kept as text exactly as given; nothing in the bean or DAO parses or range-checks these
     * values.
     */
    private String preHeatETemp;
    private String preHeatBTemp;
    private String highHeatETemp;
    private String highHeatBTemp;
    private String defaultCamSerial;

    public LanPrinter() {
    }

    /**
     * Argument order must match the column order LanPrinterDao.readEntity reads, from offset 0 for
     * id through 16 for defaultCamSerial. Swapping two String parameters here would silently swap
     * their values on every load.
     */
    public LanPrinter(Long id, String userId, String name,
            String number, String ipAddress, int port,
            Integer indicatorAmount, Boolean isHaveHotBed, Boolean isPrinting,
            Boolean isTFT28or32, Boolean isPause, String printingFile, String preHeatETemp,
            String preHeatBTemp, String highHeatETemp, String highHeatBTemp, String defaultCamSerial) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.number = number;
        this.ipAddress = ipAddress;
        this.port = port;
        this.indicatorAmount = indicatorAmount;
        this.isHaveHotBed = isHaveHotBed;
        this.isPrinting = isPrinting;
        this.isTFT28or32 = isTFT28or32;
        this.isPause = isPause;
        this.printingFile = printingFile;
        this.preHeatETemp = preHeatETemp;
        this.preHeatBTemp = preHeatBTemp;
        this.highHeatETemp = highHeatETemp;
        this.highHeatBTemp = highHeatBTemp;
        this.defaultCamSerial = defaultCamSerial;
    }

    public String getDefaultCamSerial() {
        return defaultCamSerial;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setIsHaveHotBed(Boolean haveHotBed) {
        isHaveHotBed = haveHotBed;
    }

    public void setIndicatorAmount(Integer indicatorAmount) {
        this.indicatorAmount = indicatorAmount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDefaultCamSerial(String defaultCamSerial) {
        this.defaultCamSerial = defaultCamSerial;
    }

    public String getHighHeatBTemp() {
        return this.highHeatBTemp;
    }

    public void setIsPause(Boolean isPause) {
        this.isPause = isPause;
    }

    public void setHighHeatBTemp(String highHeatBTemp) {
        this.highHeatBTemp = highHeatBTemp;
    }

    public String getHighHeatETemp() {
        return this.highHeatETemp;
    }

    public void setIsPrinting(Boolean isPrinting) {
        this.isPrinting = isPrinting;
    }

    public void setHighHeatETemp(String highHeatETemp) {
        this.highHeatETemp = highHeatETemp;
    }

    public Long getId() {
        return id;
    }

    public void setIsTFT28or32(Boolean isTFT28or32) {
        this.isTFT28or32 = isTFT28or32;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public Integer getIndicatorAmount() {
        return this.indicatorAmount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Boolean getIsHaveHotBed() {
        return this.isHaveHotBed;
    }

    public void setPreHeatBTemp(String preHeatBTemp) {
        this.preHeatBTemp = preHeatBTemp;
    }

    public Boolean getIsPause() {
        return this.isPause;
    }

    public void setPreHeatETemp(String preHeatETemp) {
        this.preHeatETemp = preHeatETemp;
    }

    public Boolean getIsPrinting() {
        return this.isPrinting;
    }

    public void setPrintingFile(String printingFile) {
        this.printingFile = printingFile;
    }

    public Boolean getIsTFT28or32() {
        return this.isTFT28or32;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

    public int getPort() {
        return this.port;
    }

    public String getPreHeatBTemp() {
        return this.preHeatBTemp;
    }

    public String getPreHeatETemp() {
        return this.preHeatETemp;
    }

    public String getPrintingFile() {
        return this.printingFile;
    }

    public String getUserId() {
        return this.userId;
    }

    @Override
    public String toString() {
        // Concatenation prints null fields as the text null; string fields are wrapped in single
        // quotes, while numbers and flags are not.
        return "LanPrinter{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", port=" + port +
                ", indicatorAmount=" + indicatorAmount +
                ", isHaveHotBed=" + isHaveHotBed +
                ", isPrinting=" + isPrinting +
                ", isTFT28or32=" + isTFT28or32 +
                ", isPause=" + isPause +
                ", printingFile='" + printingFile + '\'' +
                ", preHeatETemp='" + preHeatETemp + '\'' +
                ", preHeatBTemp='" + preHeatBTemp + '\'' +
                ", highHeatETemp='" + highHeatETemp + '\'' +
                ", highHeatBTemp='" + highHeatBTemp + '\'' +
                ", defaultCamSerial='" + defaultCamSerial + '\'' +
                '}';
    }
}
