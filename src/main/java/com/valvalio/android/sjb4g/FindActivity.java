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
		// A new fragment is added only on first creation; after recreation the restored one is kept.
		if (arg0 == null) {
			Fragment findFragment = new FindFragment();
			ft.add(R.id.activity_find_framge_panel, findFragment, "fragment");
			ft.commit();
		}
	}
}
