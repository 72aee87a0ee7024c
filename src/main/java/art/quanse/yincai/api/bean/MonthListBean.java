/*
 * Gson fills both string lists by field name. A missing key leaves that list null rather than
 * empty, so callers must check before iterating.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

/**
    封装老师封存班级和未开班级的bean
 */
public class MonthListBean {

    private List<String> closeClass;
    private List<String> unCloseClass;

    public List<String> getCloseClass() {
        return closeClass;
    }

    public void setCloseClass(List<String> closeClass) {
        this.closeClass = closeClass;
    }

    public List<String> getUnCloseClass() {
        return unCloseClass;
    }

    public void setUnCloseClass(List<String> unCloseClass) {
        this.unCloseClass = unCloseClass;
    }
}
