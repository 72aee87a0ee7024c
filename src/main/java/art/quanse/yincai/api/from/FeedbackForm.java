/*
 * Bundles a class rating: a star count, a free-text review and the id of the class being rated,
 * each read and written through a getter and setter.
 */
package art.quanse.yincai.api.from;

public class FeedbackForm {
    /**
     * A plain int with no range check here, so any value set is kept as given, and an unset field
     * reads as 0.
     */
    private int commentStar;//课程评分（星数）
    private String feedback;//课程评价

    private long classId;//班级id

    public int getCommentStar() {
        return commentStar;
    }

    public void setCommentStar(int commentStar) {
        this.commentStar = commentStar;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }
}
