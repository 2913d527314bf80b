package unnamed;

/**
 * Element of ProductPackageResponse (the older interface); no field of it is read.
 */
public class ProductPackage {

}
