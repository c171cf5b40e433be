// Stand-in for the EZVIZ Open SDK's international edition (com.videogo.openapi.EZGlobalSDK).
package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAreaInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the EZVIZ Open SDK's international edition (com.videogo.openapi.EZGlobalSDK): the
 * same account, logged in for an area picked from getAreaList().
 */
public class EZGlobalSDK extends EZOpenSDK {
    private int areaId;

    protected EZGlobalSDK(Application application, String appKey) {
        super(application, appKey);
    }

    /**
     * The SDK in use when it is the international edition, else null.
     */
    public static EZGlobalSDK getInstance() {
        EZOpenSDK sdk = EZOpenSDK.getInstance();
        return sdk instanceof EZGlobalSDK ? (EZGlobalSDK) sdk : null;
    }

    /**
     * The one area of this stand-in: the device's own country.
     */
    public List<EZAreaInfo> getAreaList() throws BaseException {
        List<EZAreaInfo> areas = new ArrayList<EZAreaInfo>();
        areas.add(new EZAreaInfo(1, Locale.getDefault().getDisplayCountry()));
        return areas;
    }

    public void openLoginPage(int areaId) {
        this.areaId = areaId;
        openLoginPage();
    }
}
