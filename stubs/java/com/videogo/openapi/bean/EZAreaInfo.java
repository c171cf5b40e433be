// Stand-in for the EZVIZ SDK's login area (com.videogo.openapi.bean.EZAreaInfo).
package com.videogo.openapi.bean;

/**
 * Stand-in for the EZVIZ SDK's login area (com.videogo.openapi.bean.EZAreaInfo).
 */
public class EZAreaInfo {
    private final int id;
    private final String name;

    public EZAreaInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return id + " " + name;
    }
}
