/*
 * Carries five strings: a share title, a share description, an original id, a path and a path to
 * high-definition image data. Each is stored and returned unchanged, and nothing here checks or
 * fills them, so unset fields stay null.
 */
package art.quanse.yincai.api.bean;

public class WXBean {

    private String shareTitle;
    private String shareDescription;
    /**
     * originalId is kept exactly as set; no format is checked here.
     */
    private String originalId;
    private String path;
    private String hdImageDataPath;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public void setShareDescription(String shareDescription) {
        this.shareDescription = shareDescription;
    }

    public String getOriginalId() {
        return originalId;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHdImageDataPath() {
        return hdImageDataPath;
    }

    public void setHdImageDataPath(String hdImageDataPath) {
        this.hdImageDataPath = hdImageDataPath;
    }
}
