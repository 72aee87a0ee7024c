/*
 * Holds a list of class entries, each with a long id, a name, a class number, a grade and a
 * teacher link, all stored as given without checks.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

public class ClassTableBean {

    /**
     * Null until setContent is called; the stored list is the caller's own object, so changes to
     * it afterwards show through getContent.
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
        private String className;
        /**
         * Text rather than a number, so leading zeros or letters are kept as they arrive.
         */
        private String classNumber;
        private String grade;
        private String teacherUrl;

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

        public String getClassNumber() {
            return classNumber;
        }

        public void setClassNumber(String classNumber) {
            this.classNumber = classNumber;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getTeacherUrl() {
            return teacherUrl;
        }

        public void setTeacherUrl(String teacherUrl) {
            this.teacherUrl = teacherUrl;
        }
    }
}
