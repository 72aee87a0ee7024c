/*
 * Holds a class id, a published job id, text content and a url. Both ids are primitive longs, so
 * an unset id reads as 0, not null.
 */
package art.quanse.yincai.api.from;

public class StudentJonSaveForm {

    private long classId;
    private long publishJobId;
    private String content;
    private String url;

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getPublishJobId() {
        return publishJobId;
    }

    public void setPublishJobId(long publishJobId) {
        this.publishJobId = publishJobId;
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
}
