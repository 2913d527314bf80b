/*
 * Orders AppTraffic entries by up plus down flow at one array index, largest first; setSortParam
 * picks the record (0 for mobileRecord, 1 for hide_mobileRecord) and the index, which must be in
 * range for those arrays.
 */
package unnamed;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficRecord.AppTraffic;
import java.util.Comparator;

/**
 * 
 * 流量排序 
 * 
 * */

public class FlowRecordComparator implements Comparator<AppTraffic> {

	private int sortType;
	private int sortIndex = 0;

	/**
	 * Without a call, sortType and sortIndex are both 0, so sorting uses mobileRecord at index 0.
	 */
	public void setSortParam(int sortType, int sortIndex) {
		this.sortType = sortType;
		this.sortIndex = sortIndex;
	}

	@Override
	public int compare(AppTraffic object1, AppTraffic object2) {
		// 判断流量总数
		long object1FlowValue = 0;
		long object2FlowValue = 0;
		// Any other sortType leaves both sums 0, so all pairs compare equal.
		switch (sortType) {
		case 0: // 移动网络流量
			object1FlowValue = object1.mobileRecord.up_flow[sortIndex]
					+ object1.mobileRecord.down_flow[sortIndex];
			object2FlowValue = object2.mobileRecord.up_flow[sortIndex]
					+ object2.mobileRecord.down_flow[sortIndex];
			break;
		case 1: // 后台流量
			object1FlowValue = object1.hide_mobileRecord.up_flow[sortIndex]
					+ object1.hide_mobileRecord.down_flow[sortIndex];
			object2FlowValue = object2.hide_mobileRecord.up_flow[sortIndex]
					+ object2.hide_mobileRecord.down_flow[sortIndex];
			break;
		}
		// Reversed order: sums of 500 and 300 return -1, so the 500 entry sorts first.
		if (object1FlowValue > object2FlowValue) {
			return -1;
		} else if (object1FlowValue < object2FlowValue) {
			return 1;
		} else {
			return 0;
		}
	}
}
