/*
 * Mutable bean for one traffic balance entry: a name, used, unused and total amounts, a summary
 * flag, a type and a point. It holds no logic. The boxed Float and Integer fields stay null until
 * set, so their getters can return null.
 */
package com.valvalio.android.sjb4g.nettraffic;

public class TrafficBalance {
  private String name;
  private Float usedAmount;
  private Float unusedAmount;
  private Float totalAmount;
  /**
   * Primitive flag, so it is false until setSummary is called.
   */
  private boolean summary;
  private Integer type;
  private Integer point;

  public Integer getType() {
    return type;
  }

  public void setType(Integer type) {
    this.type = type;
  }

  public boolean isSummary() {
    return summary;
  }

  public void setSummary(boolean summary) {
    this.summary = summary;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Integer getPoint() {
    return point;
  }

  public void setPoint(Integer point) {
    this.point = point;
  }

  public Float getTotalAmount() {
    return totalAmount;
  }

  public void setTotalAmount(Float totalAmount) {
    this.totalAmount = totalAmount;
  }

  public Float getUsedAmount() {
    return usedAmount;
  }

  public void setUsedAmount(Float usedAmount) {
    this.usedAmount = usedAmount;
  }

  public Float getUnusedAmount() {
    return unusedAmount;
  }

  public void setUnusedAmount(Float unusedAmount) {
    this.unusedAmount = unusedAmount;
  }

}
