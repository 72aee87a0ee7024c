/*
 * Describes one timetable entry: its id and name, its teacher, several time strings, a duration,
 * an open value, a status, a list of students and a list of courseware links. The outer class and
 * both nested classes implement Serializable. A whole entry can therefore be written through Java
 * serialization, as long as the list objects stored in it are serializable too. Every class only
 * stores and returns values, and nothing parses the times or checks the lists.
 */
package art.quanse.yincai.api.bean;

import java.io.Serializable;
import java.util.List;

/**
 * None of the three classes declares a serialVersionUID, so the JVM derives one from each class's
 * shape. Changing the fields alters that value and stops older serialized data from being read
 * back.
 */
public class TimeTableDetailsBean implements Serializable {

    private long id;
    private String name;
    /**
     * A boxed Long, so a missing teacher reads as null, while the primitive id reads as 0.
     */
    private Long teacherId;
    private String teacherName;
    private String teacherProfileUrl;
    /**
     * Four separate time strings, none checked against another, so an end time earlier than its
     * start is stored as given.
     */
    private String appointmentTime;
    private String endAppointTime;
    private String createTime;
    private String endTime;
    /**
     * Stored rather than derived from the time strings, so it can differ from them.
     */
    private int duration;
    /**
     * An int rather than a boolean, so it may hold values other than 0 and 1. This class does not
     * define its meaning.
     */
    private int open;
    private String status;
    /**
     * Declared as List, which is not itself Serializable. Serialization works only if the list
     * instance stored here, such as an ArrayList, is serializable.
     */
    private List<StudentsBean> students;
    private List<CoursewareUrl> coursewareUrls;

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

    public Long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(Long teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherProfileUrl() {
        return teacherProfileUrl;
    }

    public void setTeacherProfileUrl(String teacherProfileUrl) {
        this.teacherProfileUrl = teacherProfileUrl;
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

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<StudentsBean> getStudents() {
        return students;
    }

    public void setStudents(List<StudentsBean> students) {
        this.students = students;
    }

    public List<CoursewareUrl> getCoursewareUrls() {
        return coursewareUrls;
    }

    public void setCoursewareUrls(List<CoursewareUrl> coursewareUrls) {
        this.coursewareUrls = coursewareUrls;
    }

    /**
     * Each student entry stores a primitive id that reads as 0 when unset, plus two strings that
     * read as null.
     */
    public static class StudentsBean implements Serializable {

        private long studentId;
        private String studentName;
        private String studentProfileUrl;

        public long getStudentId() {
            return studentId;
        }

        public void setStudentId(long studentId) {
            this.studentId = studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public String getStudentProfileUrl() {
            return studentProfileUrl;
        }

        public void setStudentProfileUrl(String studentProfileUrl) {
            this.studentProfileUrl = studentProfileUrl;
        }
    }

    /**
     * Each link records a timetable id in timeTableId, and nothing checks that it matches the id
     * of the entry holding it.
     */
    public static class CoursewareUrl implements Serializable {

        private long id;
        private long timeTableId;
        private String name;
        private String linkUrl;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getTimeTableId() {
            return timeTableId;
        }

        public void setTimeTableId(long timeTableId) {
            this.timeTableId = timeTableId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
    }
}
