/*
 * Carries one courseware or exercise id together with its file path, as a plain mutable holder
 * filled and read through its getters and setters.
 */
package art.quanse.yincai.api.from;

public class CoursewearUrlForm {
    private long id;//课件或习题id
    private String coursewareUrl;//课件路径或习题路径

    public String getCoursewareUrl() {
        return coursewareUrl;
    }

    public void setCoursewareUrl(String coursewareUrl) {
        this.coursewareUrl = coursewareUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
