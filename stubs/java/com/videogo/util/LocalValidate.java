// Stand-in for the EZVIZ SDK's local input checks (com.videogo.util.LocalValidate).
package com.videogo.util;

import com.videogo.exception.BaseException;

/**
 * Stand-in for the EZVIZ SDK's local input checks (com.videogo.util.LocalValidate): a device serial
 * is 9 digits. 410026 is a wrong length, 410030 a wrong character.
 */
public class LocalValidate {
    public static final int SERIAL_NO_LENGTH_ERROR = 410026;
    public static final int SERIAL_NO_FORMAT_ERROR = 410030;

    public LocalValidate() {
    }

    public void localValidatSerialNo(String serialNo) throws BaseException {
        if (serialNo == null || serialNo.length() != 9) {
            throw new BaseException("serial number must have 9 digits", SERIAL_NO_LENGTH_ERROR);
        }
        for (int i = 0; i < serialNo.length(); i++) {
            if (serialNo.charAt(i) < '0' || serialNo.charAt(i) > '9') {
                throw new BaseException("serial number must be digits only", SERIAL_NO_FORMAT_ERROR);
            }
        }
    }
}
