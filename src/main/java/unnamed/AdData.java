package unnamed;

import cn.domob.wall.core.bean.AdInfo;

import java.util.List;

/**
 * Holds what one ad wall request delivered: image ads, list ads, the control settings and the
 * pop-up ads. Only the list ads are read.
 */
public class AdData {
	private List<AdInfo> imageList;
	private List<AdInfo> itemList;
	private cn.domob.wall.core.bean.b controlInfo;
	private List<cn.domob.wall.core.bean.a> popUpList;

	public AdData(List<AdInfo> imageList, List<AdInfo> itemList,
			cn.domob.wall.core.bean.b controlInfo, List<cn.domob.wall.core.bean.a> popUpList) {
		this.imageList = imageList;
		this.itemList = itemList;
		this.controlInfo = controlInfo;
		this.popUpList = popUpList;
	}

	/**
	 * This returns the list passed to the constructor as it is. A null stays null, and later
	 * changes to that list show through.
	 */
	public List<AdInfo> getItemList() {
		return itemList;
	}
}
