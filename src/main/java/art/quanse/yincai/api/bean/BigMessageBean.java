/*
 * Pairs a name with a content string; BigTextMessageAdapter hides the name line when the name is
 * null or empty.
 */
package art.quanse.yincai.api.bean;

public class BigMessageBean {

    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
