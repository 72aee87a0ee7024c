/*
 * Holds a pattern code, a teacher's name and microphone and video flags, read and written only
 * through plain getters and setters.
 */
package art.quanse.yincai.api.bean;

public class TimeTablePatternBean {

    /**
     * The pattern int is stored as given; nothing here gives its values a meaning or a range.
     */
    private int pattern;
    private String teacherName;
    private boolean microphone;
    private boolean video;

    public int getPattern() {
        return pattern;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public boolean isMicrophone() {
        return microphone;
    }

    public void setMicrophone(boolean microphone) {
        this.microphone = microphone;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
