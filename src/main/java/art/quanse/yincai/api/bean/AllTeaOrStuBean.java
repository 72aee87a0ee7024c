/*
 * Pairs a name with a URL string in a mutable bean; both stay null until set.
 */
package art.quanse.yincai.api.bean;

public class AllTeaOrStuBean {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
