/*
 * Holds a table of scheduled lessons: the outer bean wraps a TableBean, which wraps a list of
 * ContentBean entries. Each entry carries an id, a name, three times as text, an int duration, a
 * status string, an optional class size, a list of student names and a list of courseware links.
 * The entry types are Serializable while the two outer wrappers are not, so single entries with
 * their lists can be written with Java serialization apart from the table.
 */
package art.quanse.yincai.api.bean;

import java.io.Serializable;
import java.util.List;

public class IndexBean {

    /**
     * Null until setTable is called, so reaching the entries needs two null checks: getTable() and
     * then getContent().
     */
    private TableBean table;

    public TableBean getTable() {
        return table;
    }

    public void setTable(TableBean table) {
        this.table = table;
    }

    public static class TableBean {

        private List<ContentBean> content;

        public List<ContentBean> getContent() {
            return content;
        }

        public void setContent(List<ContentBean> content) {
            this.content = content;
        }

        /**
         * No serialVersionUID is declared, so the JVM computes one from the class shape; adding or
         * removing fields changes it and older serialized entries then fail to load.
         */
        public static class ContentBean implements Serializable {

            private long id;
            private String name;
            /**
             * The three times are plain strings; no parsing, ordering or format check happens
             * here.
             */
            private String appointmentTime;
            private String startTime;
            private String endTime;
            /**
             * An int reads 0 when absent, while classSize below is an Integer and stays null, so a
             * missing size can be told apart from zero; unboxing a null classSize into an int
             * throws NullPointerException.
             */
            private int duration;
            private String status;
            private Integer classSize;
            /**
             * Both list element types implement Serializable, which serializing an entry needs:
             * any element that did not would make writing the entry fail with
             * NotSerializableException. The list objects themselves must also be serializable, as
             * standard ones such as ArrayList are.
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

            public String getAppointmentTime() {
                return appointmentTime;
            }

            public void setAppointmentTime(String appointmentTime) {
                this.appointmentTime = appointmentTime;
            }

            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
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

            public List<CoursewareUrl> getCoursewareUrls() {
                return coursewareUrls;
            }

            public void setCoursewareUrls(List<CoursewareUrl> coursewareUrls) {
                this.coursewareUrls = coursewareUrls;
            }

            public static class StudentsBean implements Serializable {

                private String studentName;

                public String getStudentName() {
                    return studentName;
                }

                public void setStudentName(String studentName) {
                    this.studentName = studentName;
                }
            }

            /**
             * timeTableId is stored independently of the enclosing entry's id; nothing here checks
             * that the two agree.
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
    }
}
