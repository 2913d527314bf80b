/*
 * Response for getProductPackage2 holding a version date string and a list of ProductPackage2Item
 * entries; the constructor sets the interface name before any field is set.
 */
package unnamed;

import java.util.List;

/**
 * 产品列表获取接口应答
 */
public class ProductPackage2Response extends BaseResponse {

    private String versionDate;
    /**
     * Null until setProductPackageList runs, since it has no initializer; the setter keeps the
     * caller's list reference.
     */
    private List<ProductPackage2Item> productPackageList;

    public ProductPackage2Response() {
        setInterfaceName("getProductPackage2");
    }

    /**
     * 获取产品包版本日期
     *
     * @return 产品包版本日期
     */
    public String getVersionDate() {
        return versionDate;
    }

    /**
     * 设置产品包版本日期
     *
     * @param versionDate 产品包版本日期
     */
    public void setVersionDate(String versionDate) {
        this.versionDate = versionDate;
    }

    /**
     * 获取产品详情列表
     *
     * @return 产品详情列表
     */
    public List<ProductPackage2Item> getProductPackageList() {
        return productPackageList;
    }

    /**
     * 设置产品详情列表
     *
     * @param productPackageList 产品详情列表
     */
    public void setProductPackageList(
            List<ProductPackage2Item> productPackageList
    ) {
        this.productPackageList = productPackageList;
    }
}
