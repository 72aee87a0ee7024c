/*
 * Pairs a long id with a list of student ids; the list is stored by reference and may be null.
 */
package art.quanse.yincai.api.from;

import java.util.List;

public class InviteStudentForm {

    private long id;
    private List<Long> studentIds;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<Long> getStudentIds() {
        return studentIds;
    }

    public void setStudentIds(List<Long> studentIds) {
        this.studentIds = studentIds;
    }
}
