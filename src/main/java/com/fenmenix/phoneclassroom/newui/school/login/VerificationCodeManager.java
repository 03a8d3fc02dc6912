/*
 * Holds one verification code for the whole process. Setting a code records the current time.
 * checkCode accepts an input only if it equals the stored code and no more than TIME_INTERVAL has
 * passed since that moment. A status code string is kept alongside it but plays no part in the
 * check.
 */
package com.fenmenix.phoneclassroom.newui.school.login;

import android.text.TextUtils;

import java.util.Date;

public class VerificationCodeManager
{
    private static VerificationCodeManager sInstance;

    private String statusCode;
    private String verificationCode;
    private long timestamp;
    /**
     * 3 * 60 * 1000 = 180000 ms, so a code set at time T passes checkCode up to and including T +
     * 180000.
     */
    private static final int TIME_INTERVAL = 3 * 60 * 1000;

    private VerificationCodeManager()
    {}

    public static VerificationCodeManager getInstance()
    {
        if(sInstance == null)
        {
            synchronized (VerificationCodeManager.class)
            {
                if(sInstance == null)
                {
                    sInstance = new VerificationCodeManager();
                }
            }
        }
        return sInstance;
    }

    public String getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(String statusCode)
    {
        this.statusCode = statusCode;
    }

    public void setVerificationCode(String verificationCode)
    {
        this.verificationCode = verificationCode;
        this.timestamp = new Date().getTime();
    }

    public String getVerificationCode()
    {
        return verificationCode;
    }

    public boolean checkCode(String inputCode)
    {
        // TextUtils.equals counts two nulls as equal, but before any code is set timestamp is 0,
        // so the elapsed time far exceeds the window and the check fails.
        return TextUtils.equals(verificationCode, inputCode) && (new Date().getTime() - timestamp) <= TIME_INTERVAL;
    }
}
