/*
 * Two Boolean flags that stay null when the reply omits them. A reply shaped like the sample above
 * leaves claForbidden null.
 */
package art.quanse.yincai.api.bean;

public class RelationshipBean {


    /**
     * stuForbidden : true
     */

    private Boolean stuForbidden;
    private Boolean claForbidden;

    public Boolean getStuForbidden() {
        return stuForbidden;
    }

    public void setStuForbidden(Boolean stuForbidden) {
        this.stuForbidden = stuForbidden;
    }

    public Boolean getClaForbidden() {
        return claForbidden;
    }

    public void setClaForbidden(Boolean claForbidden) {
        this.claForbidden = claForbidden;
    }
}
