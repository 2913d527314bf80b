/*
 * Keeps a single process-wide queue of pending SMS balance checks, at most one per SIM id, and
 * hands the oldest one to SmsCheckManager when popped. The singleton keeps the context from the
 * first getInstance call, and later contexts are ignored.
 */
package com.valvalio.android.sjb4g.nettraffic;

import android.content.Context;

import java.util.ArrayList;

import unnamed.AreaBandInfo;

public class SmsTaskManager {
	private static SmsTaskManager instance;
	private ArrayList<AreaBandInfo> taskList = new ArrayList<AreaBandInfo>();
	
	Context context;
	
	private SmsTaskManager(Context context){
		this.context = context;
	}
	
	public static synchronized SmsTaskManager getInstance(Context context) {
		if (null == instance)
			instance = new SmsTaskManager(context);
		return instance;
	}
	
	
	public void addTask(String areaId, String band, 
			int type, int simId){
		AreaBandInfo item = new AreaBandInfo(areaId, band, type, simId);
		addTask(item);
	}
	
	
	public void addTask(AreaBandInfo item){
		if(null == item){
			return;
		}
		boolean isChecking = SmsCheckManager.getInstance(context).isChecking(item.getAreaId(), item.getBand(), item.getType(), item.getSimId());
		
		// A task is dropped when any queued task has the same simId, whatever its area, band or
		// type, or when SmsCheckManager reports that exact check as already running.
		if (!hasSimTask(item) && !isChecking){
			if (taskList == null){
				taskList = new ArrayList<AreaBandInfo>();
			}
			taskList.add(item);
		}
	}
	
	private boolean hasSimTask(AreaBandInfo smsTaskItem){
		boolean isExsit=false;
		for(int i=0;taskList!=null&&i<taskList.size();i++){
			AreaBandInfo item =taskList.get(i);
			if(smsTaskItem.getSimId() == item.getSimId()){
				isExsit=true;
				break;
			}
		}
		return isExsit;
	}
	
	public void popTaskItemAndDoTask(){
		if (taskList != null && taskList.size() > 0) {
			// Index 0 is the earliest task added, so tasks run in arrival order, one per call; an
			// empty queue makes this a no-op.
			AreaBandInfo item = taskList.get(0);
			taskList.remove(0);
			SmsCheckManager.getInstance(context).checkViaSms(context, item.getAreaId(), item.getBand(), item.getType(), item.getSimId(), null);
		}
	}

}
