/*
 * Pairs a teacher's long id with a display name; the id reads 0 and the name null until their
 * setters run.
 */
package art.quanse.yincai.api.bean;

public class ClassTeacherBean {

    private long teacherId;
    private String teacherName;

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }
}
