/*
 * Pairs an item name with a fee held as a nullable Long, and the no-argument constructor leaves
 * both null.
 */
package unnamed;

public class FeeItem {
    public String itemName;
    public Long fee;
    public FeeItem(){}
    public FeeItem(String itemName, Long fee){
        this.itemName = itemName;
        this.fee = fee;
    }
}
