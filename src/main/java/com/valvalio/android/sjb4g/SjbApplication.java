/*
 * Initializes the SDK in SdkHolder and then MappManager at process start, logging any exception
 * instead of letting it end startup.
 */
package com.valvalio.android.sjb4g;

import android.app.Application;

import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.SdkHolder;

public class SjbApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			SdkHolder.sdk.init(this);
			MappManager.getInstance().initApplication(this);
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}

	}


}
