/*
 * Holds an optional id, a title, a subject, a grade and free-text detail. The id is a boxed Long
 * that is null until set; the other four are strings stored as given.
 */
package art.quanse.yincai.api.from;

public class SeekTeacherForm {

    private Long id;
    private String title;
    private String teaSubject;
    private String grade;
    private String detail;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeaSubject() {
        return teaSubject;
    }

    public void setTeaSubject(String teaSubject) {
        this.teaSubject = teaSubject;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
