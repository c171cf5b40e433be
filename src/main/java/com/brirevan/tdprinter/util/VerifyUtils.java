/*
 * Generates and checks the email verification code kept in AppContext.verifyCode, and validates
 * new passwords and email addresses. sendVerificationEmail stores a fresh six-digit code with its
 * send time before mailing it. checkVerificationCode later compares user input against that stored
 * code and time, so a second send replaces the first code. The check methods show a toast that
 * explains any rejection.
 */
package com.brirevan.tdprinter.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;

import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;

import java.security.SecureRandom;
import java.util.Random;

public class VerifyUtils {

    /**
     * Returns a value from min inclusive to max exclusive, so randomInt(0, 10) gives 0 to 9. If
     * max <= min, nextInt throws IllegalArgumentException.
     */
    public static int randomInt(int min, int max) {

        Random random = new SecureRandom();

        return random.nextInt(max - min) + min;
    }

    private static String randomDigits() {
        String src = "";
        for (int i = 0; i < 6; ++i) {
            // Adding 0 to 9 to '0' gives the digit characters, so the result is six digits,
            // possibly with leading zeros such as "004271".
            src += String.valueOf((char)('0' + randomInt(0, 10)));
        }
        return src;
    }

    public static void sendVerificationEmail(String recipientAddress, String senderAddress ,int appName, final Context context) throws EmailException {
        // The code and timestamp are stored before sending, so they change even if the send then
        // throws.
        AppContext.verifyCode.setLabel(randomDigits());
        AppContext.verifyCode.setTimestamp(System.currentTimeMillis());

        SimpleEmail mail = new SimpleEmail();

        mail.setDebug(false); //是否设置为调试模式
        // The server, port, credentials and SSL setting come from system properties, each with a
        // fallback default.
        mail.setHostName(System.getProperty("tdprinter.smtp.host", "smtp.qq.com")); //设置用于连接的mail服务器
        mail.setSmtpPort(Integer.parseInt(System.getProperty("tdprinter.smtp.port", "465"))); //设置SMTP端口
        mail.setSocketConnectionTimeout(6000); //设置超时时间 6s
        mail.setCharset("UTF-8"); //设置邮件内容的编码

        //传入用户名和密码
        mail.setAuthentication(System.getProperty("tdprinter.smtp.user", "noreply@mail.example"),
                System.getProperty("tdprinter.smtp.password", "YOUR_SMTP_PASSWORD"));//登陆用的邮箱及密码，由设置给出
        mail.addTo(recipientAddress); //收件人
        mail.setFrom("noreply@mail.example",senderAddress); //发件人
        //设置邮件主题
        if (appName==1){
            mail.setSubject(context.getString(R.string.mail_verification_code_title));
        }else{
            mail.setSubject(context.getString(R.string.bind_email));
        }

        //设置邮件内容
        if (appName==1){
            mail.setMsg(context.getString(R.string.mail_verification_code_ont)+recipientAddress+context.getString(R.string.mail_verification_code)+ AppContext.verifyCode.getLabel()+context.getString(R.string.mail_verification_last));
        }else{
            mail.setMsg(context.getString(R.string.bind_mail_content)+recipientAddress+context.getString(R.string.mail_verification_code)+ AppContext.verifyCode.getLabel()+context.getString(R.string.mail_verification_last));
        }
       mail.setSSLOnConnect(Boolean.parseBoolean(System.getProperty("tdprinter.smtp.ssl", "true")));

        // send() talks to the server synchronously and returns the message id, which is logged. On
        // Android this must therefore run off the main thread.
        Log.i("邮件发送信息",mail.send());

    }

    /**
     * 验证新密码
     */
    public static boolean checkPassword(Context context,String pwd){
        // Returns true when the password is rejected, either because it is empty or because it
        // equals the current user's password; false means the password is accepted. A null pwd
        // throws.
        if (pwd.length()==0){
            Toast.makeText(context,context.getString(R.string.mail_verification_cant_blank),Toast.LENGTH_SHORT).show();
            return true;
        }
        if (pwd.equals(AppContext.currentUser.getPassword())){
            Toast.makeText(context,context.getString(R.string.mail_verification_this_purda),Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * 验证邮箱地址是否合法
     */
    public static boolean checkEmailFormat(String mail, Context context){
        if (mail.length()==0){
            Toast.makeText(context,context.getString(R.string.mail_verification_cant_blank),Toast.LENGTH_SHORT).show();
            return false;
        }
        String mod="^[A-Za-z0-9\\u4e00-\\u9fa5._+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
        if (mail.matches(mod)){
            return true;
        }
        Toast.makeText(context,context.getString(R.string.mail_verification_error_format),Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 验证码验证
     */
    public static boolean checkVerificationCode(Context context, String newCode){


        // A code sent at time T is accepted up to T+300000 ms inclusive. A mismatch or a later
        // check fails, and a null newCode throws.
        if (!newCode.equals(AppContext.verifyCode.getLabel()) || System.currentTimeMillis()- AppContext.verifyCode.getTimestamp()>300000){ //超过5分钟该验证码就失效了
            Toast.makeText(context,context.getString(R.string.mail_verification_read_error),Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
