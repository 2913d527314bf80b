/*
 * Hosts a BoltonFragment and feeds it the binder of NetTrafficService. onCreate reuses the
 * fragment found by its tag after a recreation or adds a new one, then binds the service.
 * onServiceConnected passes the binder to the fragment and refreshes it, and onDestroy releases
 * the binding.
 */
package com.valvalio.android.sjb4g;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;

/**
 * Bolton Activity
 */
public class BoltonActivity extends FragmentActivity implements ServiceConnection {

    /**
     * Null until the service connects and again after it disconnects.
     */
    public NetTrafficService.TrafficBinder trafficBinder;

    private BoltonFragment trafficFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bolton_main);

        FragmentManager manager = this.getSupportFragmentManager();
        trafficFragment = (BoltonFragment) manager.findFragmentByTag("fragment");
        if (trafficFragment == null) {
            FragmentTransaction ft = manager.beginTransaction();
            trafficFragment = new BoltonFragment();
            // When this new fragment attaches, onAttachFragment sets its type again.
            trafficFragment.setType(1);
            ft.add(R.id.activity_bolton_framge_panel, trafficFragment, "fragment");
            ft.commit();
        }

        Intent intent = new Intent(this, NetTrafficService.class);

        // BIND_AUTO_CREATE creates the service if needed; the binding is released in onDestroy.
        bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs before the fragment's onCreate, also for the fragment restored by super.onCreate after a
     * recreation, so a restored fragment gets its type in time too.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BoltonFragment) {
            ((BoltonFragment) fragment).setType(BoltonFragment.TYPE_RECOMMEND);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        trafficBinder = (NetTrafficService.TrafficBinder) service;
        // The fragment is already set here, because onCreate finds or creates it before binding
        // and this callback comes later.
        trafficFragment.onBinderChange(trafficBinder);
        if (trafficBinder != null) {
            trafficFragment.refresh();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        trafficBinder = null;
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }

}
