/*
 * Holds one message with an id, a title, content, a link, a creation time and an integer status,
 * all as plain properties.
 */
package art.quanse.yincai.api.bean;

public class SysMessageBean {

    private long id;
    private String title;
    private String content;
    private String url;
    /**
     * A string, so no date handling happens here.
     */
    private String createTime;
    /**
     * An int, so an unset status reads as 0. This class does not define what each value means.
     */
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
