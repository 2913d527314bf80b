/*
 * Callback through which a NetTrafficService.TrafficBinder is handed to a listener.
 */
package com.valvalio.android.sjb4g;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;

public interface BinderChangeListener {
	public void onBinderChange(NetTrafficService.TrafficBinder binder);
}
