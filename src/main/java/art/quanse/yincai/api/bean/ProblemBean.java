/*
 * Wraps a list of title and content pairs. The outer class only holds the list, and the nested
 * ListBean holds each entry's two strings.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

public class ProblemBean {

    /**
     * Null until set, because no empty list is created by default.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
