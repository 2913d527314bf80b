package unnamed;

/**
 * Action内容描述.
 */
public class ActionInfo {
    private String actionDescription;
    /**
     * Free-form string; this class does not parse or check it.
     */
    private String actionJump;
    private int actionType;

    /**
     * 获取该action的内容描述.
     *
     * @return 该action的内容描述.
     */
    public String getActionDescription() {
        return actionDescription;
    }

    /**
     * 设置该action的内容描述.
     *
     * @param actionDescription 该action的内容描述.
     */
    public void setActionDescription(String actionDescription) {
        this.actionDescription = actionDescription;
    }

    /**
     * 获取该action的内容定义.
     *
     * @return 该action的内容定义.
     */
    public String getActionJump() {
        return actionJump;
    }

    /**
     * 设置该action的内容定义.
     *
     * @param actionJump 该action的内容定义.
     */
    public void setActionJump(String actionJump) {
        this.actionJump = actionJump;
    }

    /**
     * 获取该Action数据的类型定义.
     *
     * @return 该Action数据的类型定义.
     */
    public int getActionType() {
        return actionType;
    }

    /**
     * 设置该Action数据的类型定义.
     *
     * @param actionType Action数据的类型定义.
     */
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
