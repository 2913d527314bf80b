package unnamed;

/**
 * One product in GetProductResponse and ProductPackageResponse; no field of it is read.
 */
public class ProductDetail {

}
