// Stand-in for the EZVIZ SDK's access token (com.videogo.openapi.bean.EZAccessToken).
package com.videogo.openapi.bean;

/**
 * Stand-in for the EZVIZ SDK's access token (com.videogo.openapi.bean.EZAccessToken): null when
 * nobody is logged in.
 */
public class EZAccessToken {
    private final String accessToken;

    public EZAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
