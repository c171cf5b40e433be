/*
 * Thin pass-throughs to SMSSDK that request and submit SMS verification codes; neither method
 * returns anything.
 */
package com.brirevan.tdprinter.util;

import cn.smssdk.SMSSDK;

public class SmsUtils {

    /**
     * The second parameter is passed first into getVerificationCode, ahead of the phone number.
     */
    static  public  void sendSmsCode(String telephone, String code){
        SMSSDK.getVerificationCode(code, telephone);
    }

    static  public  void verifySmsCode(String country, String phone, String code){
        SMSSDK.submitVerificationCode(country, phone, code);
    }
}
