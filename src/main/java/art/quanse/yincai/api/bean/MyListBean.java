/*
 * Holds two lists of strings, grades and subjects, each null until set and stored as the caller's
 * own list object.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

public class MyListBean {

    private List<String> grade;
    private List<String> subject;

    public List<String> getGrade() {
        return grade;
    }

    public void setGrade(List<String> grade) {
        this.grade = grade;
    }

    public List<String> getSubject() {
        return subject;
    }

    public void setSubject(List<String> subject) {
        this.subject = subject;
    }
}
