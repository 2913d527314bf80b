package com.valvalio.android.sjb4g;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FindActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_find_main);

		FragmentManager manger = getSupportFragmentManager();
		FragmentTransaction ft = manger.beginTransaction();
		// A new fragment is added on every onCreate, including after recreation, when the restored
		// one is still there.
		Fragment findFragment = new FindFragment();
		ft.add(R.id.activity_find_framge_panel, findFragment, "fragment");
		ft.commit();
	}
}
