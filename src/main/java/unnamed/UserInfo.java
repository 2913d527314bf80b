package unnamed;

import java.util.List;

/**
 * 表示该用户的信息.
 */
public class UserInfo {
    /**
     * Plain holder with no validation, so every field starts as null or zero until its setter is
     * called.
     */
    private String userName;
    private String phoneId;
    private String packageName;
    /**
     * Raw List, so element type is not checked; callers must cast what they read back.
     */
    private List bolton;
    /**
     * Float totals; no rule ties dataUsed to dataAmount, so used may exceed the total.
     */
    private float dataAmount;// 数据量的总计.
    private float dataUsed;// 使用的数据量.

    /**
     * 获取用户名称.
     *
     * @return 用户名称.
     */
    public String getUserName() {
        return this.userName;
    }

    /**
     * 设置用户名称.
     *
     * @param userName 用户名称.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 获取手机ID号.
     *
     * @return 手机ID号.
     */
    public String getPhoneId() {
        return this.phoneId;
    }

    /**
     * 设置手机ID号.
     *
     * @param phoneId 手机ID号
     */
    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    /**
     * 获取bolton列表.
     *
     * @return bolton列表.
     */
    public List getBolton() {
        // Returns the stored reference itself, so changes by the caller show up in this object.
        return this.bolton;
    }

    /**
     * 设置bolton列表.
     *
     * @param bolton bolton列表.
     */
    public void setBolton(List bolton) {
        this.bolton = bolton;
    }

    /**
     * 数据量的总计.
     *
     * @return 数据量
     */
    public float getDataAmount() {
        return this.dataAmount;
    }

    /**
     * 设置数据量.
     *
     * @param dataAmount 数据量
     */
    public void setDataAmount(float dataAmount) {
        this.dataAmount = dataAmount;
    }

    /**
     * 使用的数据量.
     *
     * @return 数据量.
     */
    public float getDataUsed() {
        return this.dataUsed;
    }

    /**
     * 设置数据量.
     *
     * @param dataUsed 数据量.
     */
    public void setDataUsed(float dataUsed) {
        this.dataUsed = dataUsed;
    }

    /**
     * 获取当前套餐名称.
     *
     * @return 当前套餐名称.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 设置当前套餐名字.
     *
     * @param packageName 套餐名.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
