/*
 * Holds a record that links a student, a teacher and a timetable id, as Gson maps it from JSON,
 * mixing boxed and primitive fields. Boxed fields (Boolean, Integer, Long) stay null when their
 * key is absent. id, studentId, teacherId and timeTableId fall back to 0, so a missing flag can be
 * told from false but a missing id cannot. Callers who unbox a getter such as getMicrophone in a
 * condition or in arithmetic get a NullPointerException when it is null.
 */
package art.quanse.yincai.api.bean;

public class PatternBean {


    /**
     * forbiddenSpeech and the other Boolean flags have three states: true, false, and null when
     * the key is absent.
     */
    private Boolean forbiddenSpeech;
    /**
     * id is an int, unlike the long ids below, so Gson fails to parse an id above 2,147,483,647.
     */
    private int id;
    /**
     * interTime and removeTime are kept as text, with no date parsing here.
     */
    private String interTime;
    private Boolean microphone;
    private Boolean missinged;
    private Boolean remove;
    /**
     * removeStatus and speakOrder are Integer, so null means the reply had no value rather than
     * zero.
     */
    private Integer removeStatus;
    private String removeTime;
    private Integer speakOrder;
    private long studentId;
    private String studentName;
    /**
     * Both profile URLs are plain strings, and nothing here checks their format.
     */
    private String studentProfileUrl;
    private long teacherId;
    private String teacherName;
    private String teacherProfileUrl;
    private long timeTableId;
    private Boolean upDown;
    /**
     * As a Long, usedTime holds large values and still allows null.
     */
    private Long usedTime;
    private Boolean video;
    private Boolean whiteboard;

    public Boolean getForbiddenSpeech() {
        return forbiddenSpeech;
    }

    public void setForbiddenSpeech(Boolean forbiddenSpeech) {
        this.forbiddenSpeech = forbiddenSpeech;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInterTime() {
        return interTime;
    }

    public void setInterTime(String interTime) {
        this.interTime = interTime;
    }

    public Boolean getMicrophone() {
        return microphone;
    }

    public void setMicrophone(Boolean microphone) {
        this.microphone = microphone;
    }

    public Boolean getMissinged() {
        return missinged;
    }

    public void setMissinged(Boolean missinged) {
        this.missinged = missinged;
    }

    public Boolean getRemove() {
        return remove;
    }

    public void setRemove(Boolean remove) {
        this.remove = remove;
    }

    public Integer getRemoveStatus() {
        return removeStatus;
    }

    public void setRemoveStatus(Integer removeStatus) {
        this.removeStatus = removeStatus;
    }

    public String getRemoveTime() {
        return removeTime;
    }

    public void setRemoveTime(String removeTime) {
        this.removeTime = removeTime;
    }

    public Integer getSpeakOrder() {
        return speakOrder;
    }

    public void setSpeakOrder(Integer speakOrder) {
        this.speakOrder = speakOrder;
    }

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

    public String getStudentProfileUrl() {
        return studentProfileUrl;
    }

    public void setStudentProfileUrl(String studentProfileUrl) {
        this.studentProfileUrl = studentProfileUrl;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherProfileUrl() {
        return teacherProfileUrl;
    }

    public void setTeacherProfileUrl(String teacherProfileUrl) {
        this.teacherProfileUrl = teacherProfileUrl;
    }

    public long getTimeTableId() {
        return timeTableId;
    }

    public void setTimeTableId(long timeTableId) {
        this.timeTableId = timeTableId;
    }

    public Boolean getUpDown() {
        return upDown;
    }

    public void setUpDown(Boolean upDown) {
        this.upDown = upDown;
    }

    public Long getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(Long usedTime) {
        this.usedTime = usedTime;
    }

    public Boolean getVideo() {
        return video;
    }

    public void setVideo(Boolean video) {
        this.video = video;
    }

    public Boolean getWhiteboard() {
        return whiteboard;
    }

    public void setWhiteboard(Boolean whiteboard) {
        this.whiteboard = whiteboard;
    }
}
