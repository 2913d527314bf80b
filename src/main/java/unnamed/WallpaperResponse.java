package unnamed;

import java.util.Map;

/**
 * 壁纸接口应答 interface : wallpaper params:{}
 */
public class WallpaperResponse extends BaseResponse {

    // 指向压缩包的链接
    private String url;

    // 素材列表
    private Map<Integer, String> list;

    /**
     * 设置接口名.
     */
    public WallpaperResponse() {
        // Same name as WallpaperRequest.getMethod, pairing reply and request.
        setInterfaceName("wallpaper");
    }

    /**
     * 获取一个压缩包的链接.
     *
     * @return 一个压缩包的链接.
     */
    public String getUrl() {
        return url;
    }

    /**
     * 设置一个压缩包的链接.
     *
     * @param url 一个压缩包的链接.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 获取素材列表.
     *
     * @return 素材列表.
     */
    public Map<Integer, String> getList() {
        return list;
    }

    /**
     * 设置素材列表.
     *
     * @param list 素材列表.
     */
    public void setList(Map<Integer, String> list) {
        this.list = list;
    }

}
