/*
 * Carries five text fields about an app, namely name, platform, introduction, QR code and
 * originalId, as a plain mutable bean with a getter and setter for each.
 */
package art.quanse.yincai.api.bean;

public class AppBean {

    private String appName;
    private String appPlatform;
    private String appIntroduce;
    /**
     * Held as a plain String; this class does not decode or render it.
     */
    private String appQRCode;
    private String originalId;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPlatform() {
        return appPlatform;
    }

    public void setAppPlatform(String appPlatform) {
        this.appPlatform = appPlatform;
    }

    public String getAppIntroduce() {
        return appIntroduce;
    }

    public void setAppIntroduce(String appIntroduce) {
        this.appIntroduce = appIntroduce;
    }

    public String getAppQRCode() {
        return appQRCode;
    }

    public void setAppQRCode(String appQRCode) {
        this.appQRCode = appQRCode;
    }

    public String getOriginalId() {
        return originalId;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }
}
