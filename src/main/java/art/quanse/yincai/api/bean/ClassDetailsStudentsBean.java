/*
 * Wraps a list of students, each with a long id and a name, behind a single getter and setter
 * pair.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

public class ClassDetailsStudentsBean {

    /**
     * Null until set; the setter stores the given list itself rather than a copy.
     */
    private List<ClassStudentsBean> classStudents;

    public List<ClassStudentsBean> getClassStudents() {
        return classStudents;
    }

    public void setClassStudents(List<ClassStudentsBean> classStudents) {
        this.classStudents = classStudents;
    }

    /**
     * Its ids are longs, unlike the int ids in ClassStudentBean.StudentsBean.
     */
    public static class ClassStudentsBean {

        private long studentId;
        private String studentName;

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
    }
}
