/*
 * Holds an account's money figures and a point count as nullable wrapper values, read and written
 * only through plain getters and setters.
 */
package unnamed;

public class AccountBalance {
    public AccountBalance()
    {
    }
    /**
     * The amounts are Float, so each may be null until set, and the setters never check that
     * total, used and unused amounts agree.
     */
    private Float totalAmount;
    private Float usedAmount;
    private Float unusedAmount;
    private Integer point;

    public Integer getPoint()
    {
        return point;
    }
    public void setPoint(Integer point)
    {
        this.point = point;
    }
    public Float getTotalAmount()
    {
        return totalAmount;
    }
    public void setTotalAmount(Float totalAmount)
    {
        this.totalAmount = totalAmount;
    }
    public Float getUsedAmount()
    {
        return usedAmount;
    }
    public void setUsedAmount(Float usedAmount)
    {
        this.usedAmount = usedAmount;
    }
    public Float getUnusedAmount()
    {
        return unusedAmount;
    }
    public void setUnusedAmount(Float unusedAmount)
    {
        this.unusedAmount = unusedAmount;
    }
}
