/*
 * Link element extending MessageBase with an integer action code, a target href and a
 * string-to-string parameter map, all held as plain mutable fields.
 */
package unnamed;

import java.util.Map;

/**
 * 表示一个Link元素.
 */
public class ActionLink extends MessageBase {
    private int action;
    private String href;
    private Map<String, String> param;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public Map<String, String> getParam() {
        return param;
    }

    /**
     * Stores the caller's map reference as given, with no copy.
     */
    public void setParam(Map<String, String> param) {
        this.param = param;
    }
}
