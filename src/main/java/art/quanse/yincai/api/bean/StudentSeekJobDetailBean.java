/*
 * Pairs a full published job with one student's upload and the comment left on it. The job carries
 * its text, link, deadline, update time and author details. The outer class holds one reference to
 * each nested class, and both start null. Only StudentUploadJobBean implements Serializable, so an
 * upload can be written through Java serialization on its own, while the outer class and
 * PublishJobBean cannot. None of the classes computes or validates anything, and each getter
 * returns what its setter last stored.
 */
package art.quanse.yincai.api.bean;

import java.io.Serializable;

public class StudentSeekJobDetailBean {

    private PublishJobBean publishJob;
    private StudentUploadJobBean studentUploadJob;

    public PublishJobBean getPublishJob() {
        return publishJob;
    }

    public void setPublishJob(PublishJobBean publishJob) {
        this.publishJob = publishJob;
    }

    public StudentUploadJobBean getStudentUploadJob() {
        return studentUploadJob;
    }

    public void setStudentUploadJob(StudentUploadJobBean studentUploadJob) {
        this.studentUploadJob = studentUploadJob;
    }

    /**
     * Unlike the job in StudentJobDetailBean, this one carries content, a url, two times and the
     * author's name and profile link, not only a title.
     */
    public static class PublishJobBean {

        private String title;
        private String content;
        private String url;
        /**
         * The deadline and the update time are strings, so comparing them with a clock needs
         * parsing by the caller.
         */
        private String deadTime;
        private String updateTime;
        private String userName;
        private String profileUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public String getDeadTime() {
            return deadTime;
        }

        public void setDeadTime(String deadTime) {
            this.deadTime = deadTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getProfileUrl() {
            return profileUrl;
        }

        public void setProfileUrl(String profileUrl) {
            this.profileUrl = profileUrl;
        }
    }

    /**
     * No serialVersionUID is declared, so the JVM derives one from the class's shape. Adding,
     * removing or retyping a field changes that value and stops previously serialized objects from
     * being read.
     */
    public static class StudentUploadJobBean implements Serializable {

        private String userName;
        private String content;
        private String url;
        private String submissionTime;
        /**
         * submissionStatus and commentStatus both default to false and are independent, so nothing
         * here requires a submission before a comment.
         */
        private boolean submissionStatus;
        private boolean commentStatus;
        /**
         * Defaults to 0 and accepts any int.
         */
        private int commentStar;
        private String comment;
        private String commentContent;
        /**
         * Stored as text, and no check orders it after submissionTime.
         */
        private String commentTime;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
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

        public boolean isSubmissionStatus() {
            return submissionStatus;
        }

        public void setSubmissionStatus(boolean submissionStatus) {
            this.submissionStatus = submissionStatus;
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
