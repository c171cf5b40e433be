// Stand-in for the EZVIZ SDK's checked exception (com.videogo.exception.BaseException).
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

/**
 * Stand-in for the EZVIZ SDK's checked exception (com.videogo.exception.BaseException). It carries
 * an ErrorInfo with the error code, returned by getObject().
 */
public class BaseException extends Exception {
    private final ErrorInfo errorInfo;

    public BaseException(String message, int errorCode) {
        super(message + " (" + errorCode + ")");
        this.errorInfo = new ErrorInfo(errorCode, message);
    }

    public Object getObject() {
        return errorInfo;
    }

    public int getErrorCode() {
        return errorInfo.errorCode;
    }
}
