/*
 * Holds version and site values that the server returns, kept in one lazily created process-wide
 * instance. Each field is a plain String with a getter and setter and no checks. Nothing is
 * persisted, so every value is null until something sets it and is lost when the process ends.
 * Callers share the data by calling getInstance and then the accessors, and whoever sets a value
 * last wins.
 */
package com.fenmenix.phoneclassroom.constant;

/**
 * 版本相关（服务器返回的数据）
 */

public class VersionConstants {

    /**
     * Created by getInstance on first use; this class declares no constructor, so new
     * VersionConstants() can also be called from elsewhere.
     */
    private static VersionConstants sInstance;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test keeps two racing first callers from each building one.
     */
    public static VersionConstants getInstance(){
        if (sInstance==null){
            synchronized (VersionConstants.class){
                if (sInstance==null){
                    sInstance=new VersionConstants();
                }
            }
        }
        return sInstance;
    }

    /**
     * 更新地址
     */
    private String versionUpdateUrl;

    /**
     * Android版本更新说明
     */
    private String versionDescription;

    /**
     * 主版本
     */
    private String requestVersion;

    /**
     * 副版本
     */
    private String versionMax;

    /**
     * 测试版本
     */
    private String versionMin;

    /**
     * 商城地址
     */
    private String shoppingUrl;

    /**
     * 网站地址
     */
    private String webSiteUrl;

    /**
     * 服务条款地址
     */
    private String agreementUrl;

    /**
     * 选修课地址
     */
    private String electiveUrl;

    /**
     * 实名认证协议
     */
    private String authAgreementUrl;

    /**
     * All accessors below read or overwrite a single field and return it as stored, including null
     * or empty strings.
     */
    public String getVersionUpdateUrl() {
        return versionUpdateUrl;
    }

    public void setVersionUpdateUrl(String versionUpdateUrl) {
        this.versionUpdateUrl = versionUpdateUrl;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public void setVersionDescription(String versionDescription) {
        this.versionDescription = versionDescription;
    }

    public String getRequestVersion() {
        return requestVersion;
    }

    public void setRequestVersion(String requestVersion) {
        this.requestVersion = requestVersion;
    }

    public String getVersionMax() {
        return versionMax;
    }

    public void setVersionMax(String versionMax) {
        this.versionMax = versionMax;
    }

    public String getVersionMin() {
        return versionMin;
    }

    public void setVersionMin(String versionMin) {
        this.versionMin = versionMin;
    }

    public String getShoppingUrl() {
        return shoppingUrl;
    }

    public void setShoppingUrl(String shoppingUrl) {
        this.shoppingUrl = shoppingUrl;
    }

    public String getWebSiteUrl() {
        return webSiteUrl;
    }

    public void setWebSiteUrl(String webSiteUrl) {
        this.webSiteUrl = webSiteUrl;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public String getElectiveUrl() {
        return electiveUrl;
    }

    public void setElectiveUrl(String electiveUrl) {
        this.electiveUrl = electiveUrl;
    }

    public String getAuthAgreementUrl() {
        return authAgreementUrl;
    }

    public void setAuthAgreementUrl(String authAgreementUrl) {
        this.authAgreementUrl = authAgreementUrl;
    }
}
