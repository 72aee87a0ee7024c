/*
 * Pairs a published job, reduced here to its title, with one student's submission and the comment
 * data on it. The outer class holds one reference to each nested class, and both are null until
 * set, so a caller reading getPublishJob().getTitle() must check for null first. The nested
 * classes only store values, so no link between commentStatus and the comment fields is enforced.
 */
package art.quanse.yincai.api.bean;

public class StudentJobDetailBean {

    private PublishJobBean publishJob;
    private StudentJobBean studentJob;

    public PublishJobBean getPublishJob() {
        return publishJob;
    }

    public void setPublishJob(PublishJobBean publishJob) {
        this.publishJob = publishJob;
    }

    public StudentJobBean getStudentJob() {
        return studentJob;
    }

    public void setStudentJob(StudentJobBean studentJob) {
        this.studentJob = studentJob;
    }

    /**
     * Only the title is kept from the published job.
     */
    public static class PublishJobBean {

        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class StudentJobBean {

        private String userName;
        /**
         * studentUrl and url are two separate links, with no relation enforced between them.
         */
        private String studentUrl;
        private String content;
        private String url;
        /**
         * Times are strings, so any format or ordering comparison is left to callers.
         */
        private String submissionTime;
        /**
         * Defaults to false, and nothing clears the comment fields while it is false.
         */
        private boolean commentStatus;
        /**
         * An int that defaults to 0. No range is checked, so any integer can be stored.
         */
        private int commentStar;
        /**
         * comment and commentContent are two distinct strings, and neither is derived from the
         * other.
         */
        private String comment;
        private String commentContent;
        private String commentTime;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getStudentUrl() {
            return studentUrl;
        }

        public void setStudentUrl(String studentUrl) {
            this.studentUrl = studentUrl;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSubmissionTime() {
            return submissionTime;
        }

        public void setSubmissionTime(String submissionTime) {
            this.submissionTime = submissionTime;
        }

        public boolean isCommentStatus() {
            return commentStatus;
        }

        public void setCommentStatus(boolean commentStatus) {
            this.commentStatus = commentStatus;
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

        public String getCommentTime() {
            return commentTime;
        }

        public void setCommentTime(String commentTime) {
            this.commentTime = commentTime;
        }
    }
}
