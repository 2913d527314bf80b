package unnamed;

/**
 * Element of GetInfoResponse; no field of it is read.
 */
public class PointInfo {

}
