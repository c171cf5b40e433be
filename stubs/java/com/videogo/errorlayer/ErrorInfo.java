// Stand-in for the EZVIZ SDK's error record (com.videogo.errorlayer.ErrorInfo).
package com.videogo.errorlayer;

/**
 * Stand-in for the EZVIZ SDK's error record (com.videogo.errorlayer.ErrorInfo): the code a failed
 * call reports, with a short description.
 */
public class ErrorInfo {
    public int errorCode;
    public String description;

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        return "ErrorInfo{errorCode=" + errorCode + ", description=" + description + "}";
    }
}
