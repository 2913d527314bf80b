/*
 * Plain bean with two boxed Integer fields and a list of RegexpConfig objects. All three start
 * null and are only read or replaced through getters and setters, which neither check nor copy, so
 * callers must handle null from unset fields.
 */
package com.valvalio.android.sjb4g.nettraffic;

import java.util.List;

public class RegexpRule {
	private Integer resultType;
	private Integer merger;
	//配置的正则数据对象
	private List<RegexpConfig> regexpObject;
	
	public RegexpRule() {
	}

	public Integer getResultType() {
		return resultType;
	}

	public void setResultType(Integer resultType) {
		this.resultType = resultType;
	}

	public Integer getMerger() {
		return merger;
	}

	public void setMerger(Integer merger) {
		this.merger = merger;
	}

	public List<RegexpConfig> getRegexpObject() {
		return regexpObject;
	}

	public void setRegexpObject(List<RegexpConfig> regexpObject) {
		this.regexpObject = regexpObject;
	}
	

}
