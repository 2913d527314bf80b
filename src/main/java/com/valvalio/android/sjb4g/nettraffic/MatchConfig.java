/*
 * Plain bean that holds a string-to-string map and a list of RegexpRule objects. Both stay null
 * until set, and the setters store the given references without checks.
 */
package com.valvalio.android.sjb4g.nettraffic;

import java.util.List;
import java.util.Map;

public class MatchConfig {
	private Map<String,String> detailTypeList;
	/**匹配规则列表**/
	private List<RegexpRule> matchList;

	public Map<String, String> getDetailTypeList() {
		return detailTypeList;
	}

	public void setDetailTypeList(Map<String, String> detailTypeList) {
		this.detailTypeList = detailTypeList;
	}

	public List<RegexpRule> getMatchList() {
		return matchList;
	}

	public void setMatchList(List<RegexpRule> matchList) {
		this.matchList = matchList;
	}

}
