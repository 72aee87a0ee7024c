/*
 * Wraps a list of students, each holding an int id and a name, through plain accessors.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

public class ClassStudentBean {

    private List<StudentsBean> students;

    public List<StudentsBean> getStudents() {
        return students;
    }

    public void setStudents(List<StudentsBean> students) {
        this.students = students;
    }

    public static class StudentsBean {

        /**
         * An int here, so an id above Integer.MAX_VALUE cannot be held; ClassDetailsStudentsBean
         * keeps the same kind of id as a long.
         */
        private int studentId;
        private String studentName;

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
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
