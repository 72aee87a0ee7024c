/*
 * Carries a message with a description, an id, the sending student's id and name as strings, and a
 * payload of any type.
 */
package art.quanse.yincai.api.bean;

public class CustomMessage {

    private String desc;
    /**
     * Typed as Object, so a reader must check its runtime type before casting; a wrong cast throws
     * ClassCastException.
     */
    private Object data;
    private String id;
    private String studentId;
    private String studentName;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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
}
