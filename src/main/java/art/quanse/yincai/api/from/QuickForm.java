/*
 * Holds four strings: a name, a teacher name, an appointment time and a duration.
 */
package art.quanse.yincai.api.from;

public class QuickForm {

    private String name;
    private String teacherName;
    private String appointmentTime;
    /**
     * Unlike the long durations in the other forms, duration here is a String, so its user has to
     * parse any number from it.
     */
    private String duration;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
