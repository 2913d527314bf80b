package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * 流量元素 .
 */
public class FlowItem implements Serializable {

    // 主流量
    public static final int TYPE_BASECOMMOND = 0;
    // 免流量
    public static final int TYPE_FREE = 1;
    // 本地流量
    public static final int TYPE_LOCAL = 2;
    // 汇总数据
    public static final int TYPE_SUM = 8;
    // 线性汇总数据
    public static final int TYPE_LINEAR_SUM = 9;

    /**
     * Serializable, so renaming or retyping fields changes the serialized form.
     */
    private String itemName;//套餐类型描述
    /**
     * Expected to hold one of the TYPE_ constants; setType does not enforce that.
     */
    private int type;//套餐类型
    private float dataAmount;//流量总数.
    private float dataUsed;//本月已使用数据量.
    private float dataRemain;//本月剩余流量数.
    private float dataExceeded;//本月用户超支数据量.
    /**
     * Nested items of the same type; may be null when there is no breakdown.
     */
    private List<FlowItem> detail;//细分流量.

    /**
     * 获取该元素的描述.
     *
     * @return 该元素的描述.
     */
    public String getItemName() {
        return itemName;
    }

    /**
     * 设置该元素的描述.
     *
     * @param itemName 该元素的描述.
     */
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * 流量总数.
     *
     * @return 流量总数.
     */
    public float getDataAmount() {
        return dataAmount;
    }

    /**
     * 设置流量总数.
     *
     * @param dataAmount 流量总数.
     */
    public void setDataAmount(float dataAmount) {
        this.dataAmount = dataAmount;
    }

    /**
     * 本月已使用数据量.
     *
     * @return 本月已使用数据量.
     */
    public float getDataUsed() {
        return dataUsed;
    }

    /**
     * 设置本月已使用的数据量.
     *
     * @param dataUsed 本月已使用数据量.
     */
    public void setDataUsed(float dataUsed) {
        this.dataUsed = dataUsed;
    }

    /**
     * 本月剩余流量数.
     *
     * @return 本月剩余流量数.
     */
    public float getDataRemain() {
        return dataRemain;
    }

    /**
     * 设置本月剩余流量数.
     *
     * @param dataRemain 本月剩余流量数.
     */
    public void setDataRemain(float dataRemain) {
        this.dataRemain = dataRemain;
    }

    /**
     * 本月用户超支数据量.
     *
     * @return 本月用户超支数据量.
     */
    public float getDataExceeded() {
        return dataExceeded;
    }

    /**
     * 设置本月用户超支数据量.
     *
     * @param dataExceeded 本月用户超支数据量.
     */
    public void setDataExceeded(float dataExceeded) {
        this.dataExceeded = dataExceeded;
    }

    /**
     * 获取该元素的类型.
     *
     * @return 该元素的类型.
     */
    public int getType() {
        return type;
    }

    /**
     * 设置该元素的类型.
     *
     * @param type 该元素的类型.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 获取该元素的详细信息.
     *
     * @return 该元素的详细信息.
     */
    public List<FlowItem> getDetail() {
        return detail;
    }

    /**
     * 设置该元素的详细信息.
     *
     * @param detail 该元素的详细信息.
     */
    public void setDetail(List<FlowItem> detail) {
        this.detail = detail;
    }

    /**
     * 合并另外一个流量.
     *
     * @param item 另外一个流量.
     */
    public void merge(FlowItem item) {
        // Skips null items and items whose amount, used or remain equals Float.MAX_VALUE, so that
        // marker value is never added into the totals.
        if (item == null
                || Float.MAX_VALUE == item.getDataAmount()
                || Float.MAX_VALUE == item.getDataUsed()
                || Float.MAX_VALUE == item.getDataRemain()) {
            return;
        }

        // dataExceeded is added even though it is not checked against Float.MAX_VALUE. Example:
        // totals 100/40/60 merged with 50/10/40 give 150/50/100.
        this.dataAmount += item.getDataAmount();
        this.dataUsed += item.getDataUsed();
        this.dataRemain += item.getDataRemain();
        // The detail list and type are left unchanged by a merge.
        this.dataExceeded += item.getDataExceeded();
    }

}
