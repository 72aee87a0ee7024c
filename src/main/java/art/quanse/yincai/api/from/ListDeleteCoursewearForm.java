/*
 * Wraps a batch of courseware or exercise removals, each a nested DeleteCoursewear entry holding
 * the link record id and the item id.
 */
package art.quanse.yincai.api.from;

import java.util.ArrayList;
import java.util.List;

//课件或习题删除
public class ListDeleteCoursewearForm {
    /**
     * Starts as an empty ArrayList rather than null, and no setter replaces it.
     */
    private List<DeleteCoursewear> list = new ArrayList<>();

    public static class DeleteCoursewear {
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
}
