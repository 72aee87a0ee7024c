/*
 * Carries one message from a student: the student's id and name as text, the message content and
 * an integer type code, all set and read through plain accessors.
 */
package art.quanse.yincai.api.bean;

public class BubbleBean {

    private String studentId;
    private String studentName;
    private String content;
    /**
     * Reads 0 when unset; this class gives no meaning to particular values.
     */
    private int type;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
