/*
 * Response for getProductPackage carrying a version date, one recommended ProductDetail and a list
 * of ProductPackage entries; the constructor sets the interface name "getProductPackage".
 */
package unnamed;

import java.util.List;

/**
 * 产品列表获取接口应答
 */
public class ProductPackageResponse extends BaseResponse {

    private String versionDate;

    /**
     * A single recommendation kept apart from the list; null unless set.
     */
    private ProductDetail productRecommend;

    private List<ProductPackage> productPackageList;

    public ProductPackageResponse() {
        setInterfaceName("getProductPackage");
    }

    public String getVersionDate() {
        return versionDate;
    }

    public void setVersionDate(String versionDate) {
        this.versionDate = versionDate;
    }

    public ProductDetail getProductRecommend() {
        return productRecommend;
    }

    public void setProductRecommend(ProductDetail productRecommend) {
        this.productRecommend = productRecommend;
    }

    public List<ProductPackage> getProductPackageList() {
        return productPackageList;
    }

    public void setProductPackageList(
            List<ProductPackage> productPackageList
    ) {
        this.productPackageList = productPackageList;
    }
}
