/*
 * Holds a comment on one student's published job: the student id, the published job id, a star
 * count and two comment strings.
 */
package art.quanse.yincai.api.from;

public class TeacherCommentForm {

    private long studentId;
    private long publishJobId;
    /**
     * commentStar is a plain int stored as given; no range is enforced here, so zero or negative
     * values pass through.
     */
    private int commentStar;
    private String comment;
    private String commentContent;

    public long getStudentId() {
        return studentId;
    }

    public void setStudentId(long studentId) {
        this.studentId = studentId;
    }

    public long getPublishJobId() {
        return publishJobId;
    }

    public void setPublishJobId(long publishJobId) {
        this.publishJobId = publishJobId;
    }

    public int getCommentStar() {
        return commentStar;
    }

    public void setCommentStar(int commentStar) {
        this.commentStar = commentStar;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }
}
