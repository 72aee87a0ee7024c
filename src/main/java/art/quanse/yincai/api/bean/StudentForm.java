/*
 * Bundles a username, a password and a version string as three settable properties with no checks.
 */
package art.quanse.yincai.api.bean;

public class StudentForm {

    private String username;
    /**
     * Held as plain text in memory for as long as the object lives.
     */
    private String password;
    private String version;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
