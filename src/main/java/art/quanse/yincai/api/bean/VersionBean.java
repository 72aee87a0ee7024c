/*
 * Pairs an integer build number with a name string; each field has a plain getter and setter and
 * no checks.
 */
package art.quanse.yincai.api.bean;

public class VersionBean {

    private int build;
    private String name;

    public int getBuild() {
        return build;
    }

    public void setBuild(int build) {
        this.build = build;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
