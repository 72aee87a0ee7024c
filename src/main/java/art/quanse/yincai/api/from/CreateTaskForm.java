/*
 * Carries a task for one class: an optional id, the class id, a title, content, a deadline string
 * and a url. The id is a boxed Long that may be null, while classId is a primitive long that
 * defaults to 0.
 */
package art.quanse.yincai.api.from;

public class CreateTaskForm {

    private Long id;
    private long classId;
    private String title;
    private String content;
    /**
     * deadTime is held as a plain string; no date format is parsed or checked here.
     */
    private String deadTime;
    private String url;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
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

    public String getDeadTime() {
        return deadTime;
    }

    public void setDeadTime(String deadTime) {
        this.deadTime = deadTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
