/*
 * Gathers a curriculum entry: an optional id, a name, an appointment time kept as a string, a
 * duration and a list of student ids.
 */
package art.quanse.yincai.api.from;

import java.util.List;

public class AddCurriculumFrom {

    /**
     * id is a boxed Long and starts as null, unlike duration, which is a primitive long that
     * starts at 0.
     */
    private Long id;
    private String name;
    private String appointmentTime;
    private long duration;
    private List<Long> studentIds;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public List<Long> getStudentIds() {
        return studentIds;
    }

    public void setStudentIds(List<Long> studentIds) {
        this.studentIds = studentIds;
    }
}
