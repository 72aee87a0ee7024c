/*
 * Pairs a teacher id with a list of OrgStuDistributionForm entries, each of which holds a student
 * id and an int flag.
 */
package art.quanse.yincai.api.from;

import java.util.List;

public class DistributionForm {

    private long teacherId;
    private List<OrgStuDistributionForm> list;

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public List<OrgStuDistributionForm> getList() {
        return list;
    }

    public void setList(List<OrgStuDistributionForm> list) {
        this.list = list;
    }

    /**
     * Each entry ties one student id to a flag; the flag is stored as given, and this class gives
     * its values no meaning.
     */
    public static class OrgStuDistributionForm {

        private long studentId;
        private int flag;

        public long getStudentId() {
            return studentId;
        }

        public void setStudentId(long studentId) {
            this.studentId = studentId;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }
    }
}
