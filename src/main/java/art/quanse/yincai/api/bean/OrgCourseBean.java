/*
 * Holds a list of course entries, each with an id, a name, a teacher name, several times kept as
 * text, an int duration, a status string, an optional class size and a list of student names.
 * Unlike IndexBean's entries, these types do not implement Serializable, so they cannot be written
 * with Java serialization as they stand.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

public class OrgCourseBean {

    /**
     * Null until setContent is called; the stored list is the caller's own object.
     */
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean {

        private long id;
        private String name;
        private String teacherName;
        /**
         * appointmentTime, endAppointTime, createTime and endTime are separate strings; nothing
         * here parses them or checks that an end comes after its start.
         */
        private String appointmentTime;
        private String endAppointTime;
        private String createTime;
        private String endTime;
        /**
         * Reads 0 when never set, whereas classSize below stays null, which lets callers tell a
         * missing size from zero; unboxing a null classSize throws NullPointerException.
         */
        private int duration;
        /**
         * Status is free text; no fixed set of values is enforced here.
         */
        private String status;
        private Integer classSize;
        private List<StudentsBean> students;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getAppointmentTime() {
            return appointmentTime;
        }

        public void setAppointmentTime(String appointmentTime) {
            this.appointmentTime = appointmentTime;
        }

        public String getEndAppointTime() {
            return endAppointTime;
        }

        public void setEndAppointTime(String endAppointTime) {
            this.endAppointTime = endAppointTime;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Integer getClassSize() {
            return classSize;
        }

        public void setClassSize(Integer classSize) {
            this.classSize = classSize;
        }

        public List<StudentsBean> getStudents() {
            return students;
        }

        public void setStudents(List<StudentsBean> students) {
            this.students = students;
        }

        /**
         * Carries only a name, so students in this list cannot be matched by id.
         */
        public static class StudentsBean {

            private String studentName;

            public String getStudentName() {
                return studentName;
            }

            public void setStudentName(String studentName) {
                this.studentName = studentName;
            }
        }
    }
}
