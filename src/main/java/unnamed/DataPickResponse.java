/*
 * Empty response whose constructor only sets the interface name "dataPick".
 */
package unnamed;

/**
 * 数据搜集接口应答
 */
public class DataPickResponse extends BaseResponse {

    public DataPickResponse() {
        setInterfaceName("dataPick");
    }

}
