/*
 * Plain holder for a regular expression, a repeat count and a list of MeasureRecord items, each
 * read and written through a getter and setter with no checks or copying.
 */
package com.valvalio.android.sjb4g.nettraffic;

import java.util.List;

import unnamed.MeasureRecord;

public class RegexpConfig{
	
	private String regexp;
	
	private int repeat;
	
	private List<MeasureRecord> list;

	public String getRegexp() {  
		return regexp;
	}

	public void setRegexp(String regexp) {
		this.regexp = regexp;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public List<MeasureRecord> getList() {
		return list;
	}

	public void setList(List<MeasureRecord> list) {
		this.list = list;
	}
}
