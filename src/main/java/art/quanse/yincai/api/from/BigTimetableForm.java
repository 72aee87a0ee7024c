/*
 * Describes one timetable entry with its id, name, organization, teacher id and name, appointment
 * time, duration and an open value. Values are only stored and returned; nothing here checks them.
 */
package art.quanse.yincai.api.from;

public class BigTimetableForm {

    private long id;
    private String name;
    /**
     * orgId and teacherId are boxed Longs that start as null, while id and duration are primitives
     * that start at 0.
     */
    private Long orgId;
    private Long teacherId;
    private String teacherName;
    private String appointmentTime;
    private long duration;
    /**
     * open is an int stored as given; this class assigns no meaning to its values.
     */
    private int open;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(Long teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }
}
