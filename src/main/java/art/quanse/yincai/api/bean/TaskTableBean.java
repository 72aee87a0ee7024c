/*
 * Holds a list of task rows. Each ContentBean stores ids, text, a link, author details, an update
 * time, counters and three status flags. The outer class only holds the list and each row only
 * stores its fields. Counts such as admire and submitNumber are whatever was last set, and nothing
 * keeps them consistent.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

public class TaskTableBean {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean {

        private long id;
        /**
         * A second id beside the row's own id, and both default to 0.
         */
        private long classId;
        private String title;
        private String content;
        private String url;
        private String userName;
        private String profileUrl;
        private String updateTime;
        /**
         * admire is an int and admired a boolean, kept separately, so setting one never updates
         * the other.
         */
        private int admire;
        private boolean admired;
        private int submitNumber;
        /**
         * A boxed Integer, unlike the int counters above, so it can be null. Auto-unboxing a null
         * value into an int throws a NullPointerException.
         */
        private Integer amount;
        /**
         * Both status flags default to false when never set.
         */
        private boolean submissionStatus;
        private boolean commentStatus;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getClassId() {
            return classId;
        }

        public void setClassId(long classId) {
            this.classId = classId;
        }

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

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public int getAdmire() {
            return admire;
        }

        public void setAdmire(int admire) {
            this.admire = admire;
        }

        /**
         * The boolean getters here use the get prefix rather than is. JavaBeans introspection
         * accepts both, so the property names are still admired, submissionStatus and
         * commentStatus.
         */
        public boolean getAdmired() {
            return admired;
        }

        public void setAdmired(boolean admired) {
            this.admired = admired;
        }

        public int getSubmitNumber() {
            return submitNumber;
        }

        public void setSubmitNumber(int submitNumber) {
            this.submitNumber = submitNumber;
        }

        public Integer getAmount() {
            return amount;
        }

        public void setAmount(Integer amount) {
            this.amount = amount;
        }

        public boolean getSubmissionStatus() {
            return submissionStatus;
        }

        public void setSubmissionStatus(boolean submissionStatus) {
            this.submissionStatus = submissionStatus;
        }

        public boolean getCommentStatus() {
            return commentStatus;
        }

        public void setCommentStatus(boolean commentStatus) {
            this.commentStatus = commentStatus;
        }
    }
}
