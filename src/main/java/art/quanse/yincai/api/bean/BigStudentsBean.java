/*
 * Holds a reply that pairs a status code and message with a list of per-student entries, each
 * carrying an id, a name, a speaking order and five on/off flags. It keeps its own status code and
 * message rather than wrapping a payload in Hs. The list setter stores the caller's list
 * reference, so later changes to that list show through getBean.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

public class BigStudentsBean {

    /**
     * Status code of the reply; it reads 0 when never set, since it is a primitive int.
     */
    private int errcode;
    private String errmsg;
    /**
     * Stays null until setBean is called, so readers should check for null before iterating.
     */
    private List<BeanBean> bean;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<BeanBean> getBean() {
        return bean;
    }

    public void setBean(List<BeanBean> bean) {
        this.bean = bean;
    }

    /**
     * One student's row; the five boolean flags start false and the speaking order starts at 0
     * when nothing sets them.
     */
    public static class BeanBean {

        /**
         * Kept as a long, so ids wider than an int fit without overflow.
         */
        private long studentId;
        private String studentName;
        private int speakOrder;
        private boolean upDown;
        private boolean forbiddenSpeech;
        private boolean whiteboard;
        private boolean video;
        private boolean microphone;

        public long getStudentId() {
            return studentId;
        }

        public void setStudentId(long studentId) {
            this.studentId = studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public int getSpeakOrder() {
            return speakOrder;
        }

        public void setSpeakOrder(int speakOrder) {
            this.speakOrder = speakOrder;
        }

        public boolean isUpDown() {
            return upDown;
        }

        public void setUpDown(boolean upDown) {
            this.upDown = upDown;
        }

        public boolean isForbiddenSpeech() {
            return forbiddenSpeech;
        }

        public void setForbiddenSpeech(boolean forbiddenSpeech) {
            this.forbiddenSpeech = forbiddenSpeech;
        }

        public boolean isWhiteboard() {
            return whiteboard;
        }

        public void setWhiteboard(boolean whiteboard) {
            this.whiteboard = whiteboard;
        }

        public boolean isVideo() {
            return video;
        }

        public void setVideo(boolean video) {
            this.video = video;
        }

        public boolean isMicrophone() {
            return microphone;
        }

        public void setMicrophone(boolean microphone) {
            this.microphone = microphone;
        }
    }
}
