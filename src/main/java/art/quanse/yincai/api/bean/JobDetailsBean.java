/*
 * Holds one assignment's details and three student lists that sort students by submission and
 * comment state. The assignment record is Serializable, while the outer bean and the student
 * entries are not, so the record can be serialized alone but the whole bean cannot. All three
 * lists share NoUploadedStudentBean as their element type, so a student's group is given by which
 * list holds it, alongside the two boolean flags each entry carries.
 */
package art.quanse.yincai.api.bean;

import java.io.Serializable;
import java.util.List;

public class JobDetailsBean {

    /**
     * Null until set; readers should check it before reaching into its fields.
     */
    private PublishJobDomBean publishJobDom;
    /**
     * Each list is null until its setter runs and is stored as the caller's own object; nothing
     * here keeps a student from appearing in more than one list.
     */
    private List<NoUploadedStudentBean> uploadedCommentStudent;
    private List<NoUploadedStudentBean> uploadedNoCommentStudent;
    private List<NoUploadedStudentBean> noUploadedStudent;

    public PublishJobDomBean getPublishJobDom() {
        return publishJobDom;
    }

    public void setPublishJobDom(PublishJobDomBean publishJobDom) {
        this.publishJobDom = publishJobDom;
    }

    public List<NoUploadedStudentBean> getUploadedCommentStudent() {
        return uploadedCommentStudent;
    }

    public void setUploadedCommentStudent(List<NoUploadedStudentBean> uploadedCommentStudent) {
        this.uploadedCommentStudent = uploadedCommentStudent;
    }

    public List<NoUploadedStudentBean> getUploadedNoCommentStudent() {
        return uploadedNoCommentStudent;
    }

    public void setUploadedNoCommentStudent(List<NoUploadedStudentBean> uploadedNoCommentStudent) {
        this.uploadedNoCommentStudent = uploadedNoCommentStudent;
    }

    public List<NoUploadedStudentBean> getNoUploadedStudent() {
        return noUploadedStudent;
    }

    public void setNoUploadedStudent(List<NoUploadedStudentBean> noUploadedStudent) {
        this.noUploadedStudent = noUploadedStudent;
    }

    /**
     * Serializable without a declared serialVersionUID, so changing its fields changes the
     * computed id and stops older serialized copies from loading.
     */
    public static class PublishJobDomBean implements Serializable {

        /**
         * id and classId are primitive longs, so they read 0, not null, when never set.
         */
        private long id;
        private long classId;
        private String className;
        private String title;
        private String content;
        private String url;
        /**
         * deadTime and updateTime are kept as text; no date parsing or comparison happens here.
         */
        private String deadTime;
        private String updateTime;
        private String userName;
        private String profileUrl;

        public String getClassName() {
            return className;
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
    }

    /**
     * One student entry; studentId is a Long and can be null, so unboxing it into a long throws
     * NullPointerException, while both status flags read false until set.
     */
    public static class NoUploadedStudentBean {

        private Long studentId;
        private String userName;
        private String studentUrl;
        /**
         * The flags are independent booleans; nothing here stops commentStatus being true while
         * submissionStatus is false.
         */
        private boolean submissionStatus;
        private boolean commentStatus;

        public Long getStudentId() {
            return studentId;
        }

        public void setStudentId(Long studentId) {
            this.studentId = studentId;
        }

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
    }
}
