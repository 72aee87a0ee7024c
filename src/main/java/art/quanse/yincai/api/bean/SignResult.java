/*
 * Carries three strings named https, path and sign through plain getters and setters. Nothing here
 * joins, formats or checks them.
 */
package art.quanse.yincai.api.bean;

public class SignResult {

    private String https;
    private String path;
    private String sign;

    public String getHttps() {
        return https;
    }

    public void setHttps(String https) {
        this.https = https;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
