/*
 * Holds the two ids needed to remove one courseware or exercise: the id of its chapter link record
 * and the id of the item itself.
 */
package art.quanse.yincai.api.from;

public class DeleteCoursewearForm {
    private long id;//课程章节课件习题关联的唯一标识
    private long coursewearId;//课件或习题的Id

    public long getCoursewearId() {
        return coursewearId;
    }

    public void setCoursewearId(long coursewearId) {
        this.coursewearId = coursewearId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
