/*
 * Holds a single token string, null until setBizToken is called.
 */
package art.quanse.yincai.api.bean;

public class FaceBean {

    private String bizToken;

    public String getBizToken() {
        return bizToken;
    }

    public void setBizToken(String bizToken) {
        this.bizToken = bizToken;
    }
}
