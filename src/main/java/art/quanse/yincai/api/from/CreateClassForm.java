/*
 * Gathers a class: an id, a class name, a grade string and the ids of its students. The student
 * list is kept by reference as passed and may be null.
 */
package art.quanse.yincai.api.from;

import java.util.List;

public class CreateClassForm {

    private long id;
    private String className;
    private String grade;
    private List<Long> studentIds;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public List<Long> getStudentIds() {
        return studentIds;
    }

    public void setStudentIds(List<Long> studentIds) {
        this.studentIds = studentIds;
    }
}
