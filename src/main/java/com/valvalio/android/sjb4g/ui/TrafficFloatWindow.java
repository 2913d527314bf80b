/*
 * Shows a draggable system-alert panel with the current network speed, the remaining monthly data
 * and a network-type icon, all read from the NetTrafficService hosting it. A background
 * TrafficUpdateTask only counts seconds and posts message codes to updateHandler, which does every
 * data refresh and view change. A tap on the panel toggles a close button, and touching that
 * button removes the panel through the manager. Each show starts a fresh task, and remove stops
 * it.
 */
package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.android.sjb4g.R;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;

import unnamed.AppPreferences;
import unnamed.Logger2;

public class TrafficFloatWindow extends DraggableFloatWindow {
	/**
	 * Key under which FloatWindowManager creates and caches this panel.
	 */
	public static final String PANEL_TAG = "FloatWindowTrafficPanel";

	/**
	 * 更新悬浮窗数据
	 */
	public static final int MSG_UPDATE_SPEED = 1;
	
	/**
	 * 切换网络 图标动画
	 */
	public static final int MSG_NETWORK_ICON = 2;
	
	/**
	 * 切换应用图标
	 */
	public static final int MSG_APP_ICON = 3;
	
	/**
	 * 显示剩余流量
	 */
	public static final int MSG_RESIDUE_TEXT = 4;
	
	/**
	 * 显示速度
	 */
	public static final int MSG_SPEED_TEXT = 5;
	
	private View panelView;
	
	private ImageView closeImageView;
	
	/**
	 * Fetched from the hosting service on demand and kept once it is non-null.
	 */
	private NetTrafficService.TrafficBinder binder;

	private ImageView networkIconView;
	
	/**
	 * Starts at -1 and is replaced on each refresh that obtains a binder.
	 */
	private int networkType = -1;
	private int networkIconRes = R.drawable.floatwindow_app; 
	
	private TextView speedTextView;
	
	private long wifiSpeed = 0l;
	private long wwanSpeed = 0l;
	
	private long residueFlow = 0l;
	private long usedFlow = 0l;
	private long totalFlow = 0l;
	
	private TrafficUpdateTask updateTask;
	
	/**
	 * Runs on its own thread as a seconds counter. Each second it asks for a data refresh, and it
	 * switches between two phases by posting messages. The icon shows the app for 5 seconds, then
	 * the network icon for 20. The text shows the speed for 10 seconds, then the residue text for
	 * 5. The handler reads the phase flags back to decide what a refresh may change.
	 */
	public class TrafficUpdateTask implements Runnable{
		
		private Handler handler;
		
		/**
		 * 线程运行标志
		 */
		private boolean running = true;
		
		/**
		 * 达到5秒 切出现网络图标
		 */
		private final int ICON_ON_DELAY = 5;
		
		/**
		 * 20之后又切回 app以提示用于可以关闭
		 */
		private final int ICON_OFF_DELAY = 20;
		
		/**
		 * 切换网络图标的定时计数器
		 */
		private int iconOnCounter  = 0;
		private int iconOffCounter = 0;
		
		/**
		 * 达到10秒 切出现剩余流量
		 */
		private final int SPEED_HIDE_DELAY = 10;
		
		/**
		 * 重新显示速度
		 */
		private final int SPEED_SHOW_DELAY = 5;
		
		/**
		 * 隐藏或者出现速度的定时计数器
		 */
		private int speedHideCounter = 0;
		private int speedShowCounter = 0;
		
		/**
		 * 处理每秒更新的定时器 达到1秒 处理流量数据更新
		 */
		private final int UPDATE_INTERVAL = 1;
		
		/**
		 * 流量数据更新计时器
		 */
		private int updateCounter = 0;
		
		/**
		 * 默认关闭网络图标  隐藏没有网络的通知
		 */
		private boolean networkIconHidden = true;
		
		/**
		 * 默认显示速度
		 */
		private boolean showSpeed = true;
		
		public void setRunableRunning(boolean isRunning){
			running = isRunning;
		}
		
		public void setFloatWindowPanelUpDateUI(Handler handler){
			this.handler = handler;
		}
		
		public TrafficUpdateTask(){
		
		}
		public boolean isShowSpeed(){
			return showSpeed == true;
		}
		/**
		 * 消息码为 MSG_NETWORK_ICON 才会处理网络图标显示
		 * @return
		 */
		public boolean isShowNetworkIcon(){
			return networkIconHidden == false;
		}
		
		@Override
		public void run() {
			// Checks run before the sleep and increments after it, so each counter fires at the
			// top of the loop once it has counted its full seconds; a phase's counter grows only
			// while that phase is active.
			while(running)
			{
				try {
					if(UPDATE_INTERVAL == updateCounter)
					{
						updateCounter = 0;
						if(handler != null){
							handler.sendEmptyMessage(TrafficFloatWindow.MSG_UPDATE_SPEED);
						}	
					}
					if(ICON_ON_DELAY == iconOnCounter)
					{
						iconOnCounter = 0;
						networkIconHidden = false;
						if(handler != null){
							handler.sendEmptyMessage(TrafficFloatWindow.MSG_NETWORK_ICON);
						}						
					}
					if(ICON_OFF_DELAY == iconOffCounter)
					{
						iconOffCounter = 0;
						networkIconHidden = true;
						if(handler != null){
							handler.sendEmptyMessage(TrafficFloatWindow.MSG_APP_ICON);
						}						
					}
					if(SPEED_HIDE_DELAY == speedHideCounter)
					{
						speedHideCounter = 0;
						showSpeed = false;
						if(handler != null)
						{
							handler.sendEmptyMessage(TrafficFloatWindow.MSG_RESIDUE_TEXT);
						}
					}
					if(SPEED_SHOW_DELAY == speedShowCounter)
					{
						speedShowCounter = 0;
						showSpeed = true;
						if(handler != null)
						{
							handler.sendEmptyMessage(TrafficFloatWindow.MSG_SPEED_TEXT);
						}
					}
					
					Thread.sleep(1000);
					updateCounter++;
					if(networkIconHidden)
					{
						iconOnCounter++;
					}
					if(!networkIconHidden)
					{
						iconOffCounter++;
					}
					if(showSpeed)
					{
						speedHideCounter++;
					}
					if(!showSpeed)
					{
						speedShowCounter++;
					}
				} catch (Exception e) {
					running = false;
				}
			}
		}
	}	
	
	/**
	 * The superclass constructor calls createView before this class's field initializers run. The
	 * view fields set there have no initializers, so they survive. networkType, networkIconRes,
	 * the handler and the listeners are assigned only afterwards.
	 */
	public TrafficFloatWindow(Context context, FloatWindowManager manager) {
		super(context, manager);
		
		initialize();
	}

	/**
	 * The first refresh fills the text before the task starts; the listener set here makes taps
	 * toggle the close button.
	 */
	private void initialize() {
		refreshTrafficData();
		
		speedTextView.setText(getSpeedText(networkType));
		
		setOnActionListener(actionListener2);
		
		startUpdateTask();
	}
	
	/**
	 * Stopping only clears the old task's flag; that thread leaves at its next loop check rather
	 * than being interrupted.
	 */
	private void startUpdateTask() {
		if (null != updateTask) {
		    updateTask.setRunableRunning(false);
		}
		
		updateTask = new TrafficUpdateTask();
		
		updateTask.setRunableRunning(true);
		updateTask.setFloatWindowPanelUpDateUI(updateHandler);
		
		Thread updateUIThread = new Thread(updateTask);
		updateUIThread.start();
	}

	private void stopUpdateTask() {
		if (null != updateTask) {
		    updateTask.setRunableRunning(false);
		}
	}
	/**
	 * 显示的流量数据 mWIfISpeed,mTotalFlow,mUsedFlow,mResidueFlow
	 */
	private void refreshTrafficData(){
	
		// Precondition: the context must be the NetTrafficService, or this cast throws.
		if(binder == null)
			binder = ((NetTrafficService)context).getBinder();

		if(binder != null)
		{
			networkType = binder.getConnectionType();
			Logger2.info(PANEL_TAG, "mCurrentNetworkType:" + networkType);
			
			// 网络类型: 0 移动网络, 1 WiFi, -1 无网络
			if(networkType == 0
				|| -1 == networkType)
			{				
				// Mobile and no-network both read the current SIM's monthly figures, so the
				// residue text has data even while offline.
				int simId = AppPreferences.getInstance(context).getCurrentSim();
				wwanSpeed = binder.getNetworkSpace();
				
				// A negative total or used value from the binder counts as 0, and the residue
				// never drops below 0. Example: total 500 and used 650 give a residue of 0.
				totalFlow = binder.getTotalThisMonth(simId) < 0? 0: binder.getTotalThisMonth(simId);
				usedFlow = binder.getTrafficUsedThisMonth(simId) < 0? 0 : binder.getTrafficUsedThisMonth(simId);
				residueFlow = totalFlow - usedFlow >= 0? totalFlow - usedFlow : 0;
				Logger2.info(PANEL_TAG, "mWWANSpeed:" + wwanSpeed + 
										",mTotalFlow:" + totalFlow + 
										",mUsedFlow:" + usedFlow + 
										",mResidueFlow:" + residueFlow);
			}	
			else if(1 == networkType)
			{	
				wifiSpeed = binder.getNetworkSpace();
				Logger2.info(PANEL_TAG, "mWIfISpeed:" + wifiSpeed);
			}
		}
	}
	
	private int getNetworkIcon(int type){
		int networkIcon = R.drawable.floatwindow_app;
		
		if(1 == type)
		{
			networkIcon = R.drawable.floatwindow_wifi;
		}
		else if(type == 0)
		{
			networkIcon = R.drawable.floatwindow_wwan;
		}
		
		return networkIcon;
	}
	
	/**
	 * Type 1 or 0 gives the matching speed per second. Any other type shows the residue, except
	 * that -1 on WiFi still shows the WiFi speed, so the residue phase, which passes -1, shows the
	 * speed on WiFi.
	 */
	private String getSpeedText(int type){
		String speedText = "";
		
		if(1 == type)
		{
			speedText = String.format("%s/s", formatFlow(wifiSpeed));
		}
		else if(type == 0)
		{
			speedText = String.format("%s/s",formatFlow(wwanSpeed));
		}
		else {
			if(1 == networkType && -1 == type)
				speedText = String.format("%s/s", formatFlow(wifiSpeed));			
			else
				speedText = String.format("剩余:%s", formatFlow(residueFlow));
		}
		
		return speedText;
	}
	
	private void resetSpeed(int type) {
	}
	
	/**
	 * The first step uses long division before widening to float, so fractions of a K are cut;
	 * later steps keep them. Example: 1536 bytes gives 1.0K, while 3,670,016 gives 3584 and then
	 * 3.5M.
	 */
	private String formatFlow(long rawFlow)
	{
		String strSize = "B";
		float size= rawFlow;
		if(rawFlow >= 1024)
		{
			strSize = "K";
			size = rawFlow / 1024;
			if(size >= 1024)
			{
				strSize = "M";
				size = size /1024;
				if(size >= 1024)
				{
					strSize = "G";
					size = size / 1024;
				}
			}
		}
		
		return String.format("%.1f%s", size,strSize);
	}
	
	/**
	 * Built as a field with the no-argument constructor, so every message from the task is handled
	 * on the looper of the thread that constructs the window.
	 */
	private Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case TrafficFloatWindow.MSG_UPDATE_SPEED:
				refreshTrafficData();
			    
				// The speed text is refreshed only in the speed phase, so the residue text stays
				// up for its five seconds.
				if(updateTask.isShowSpeed()){
				    resetSpeed(networkType);
				    speedTextView.setText(getSpeedText(networkType));
				}
			    
				// The icon follows a network change only in the network-icon phase, and the image
				// is reset only when the resource actually differs.
				if(updateTask.isShowNetworkIcon())
				{
					if(networkIconRes != getNetworkIcon(networkType))
					{
						networkIconRes = getNetworkIcon(networkType);
						networkIconView.setImageResource(networkIconRes);
					}
				}
				break;
			case TrafficFloatWindow.MSG_NETWORK_ICON:
				networkIconView.startAnimation(createShowAnimation());
				networkIconRes = getNetworkIcon(networkType);
				networkIconView.setImageResource(networkIconRes);
				break;
			case TrafficFloatWindow.MSG_RESIDUE_TEXT:
				resetSpeed(networkType);
				speedTextView.startAnimation(createShowAnimation());
				speedTextView.setText(getSpeedText(-1));
				break;
			case TrafficFloatWindow.MSG_APP_ICON:
				networkIconView.startAnimation(createShowAnimation());
				
				// -1 maps to the app icon.
				networkIconRes = getNetworkIcon(-1);
				networkIconView.setImageResource(networkIconRes);
				break;
			case TrafficFloatWindow.MSG_SPEED_TEXT:
                resetSpeed(networkType);
				speedTextView.startAnimation(createShowAnimation());
				speedTextView.setText(getSpeedText(networkType));
				break;
			default:break;
			}
		}
	};
	
	@Override
	public void show() {
		// Restarts the counters on every show, so both phases begin again from the app icon and
		// the speed text.
		super.show();
		startUpdateTask();
	}

	@Override
	public void remove() {
		super.remove();
		stopUpdateTask();
	}

	@Override
    View createView() {
		// Inflates the layout once and binds its child views; later calls return the same view.
		if (null == panelView) {
			panelView = LayoutInflater.from(context).inflate(R.layout.floatwindowpanel, null); 
			networkIconView = (ImageView)panelView.findViewById(R.id.floatwindow_imageView);
			closeImageView = (ImageView)panelView.findViewById(R.id.floatwindow_close_imageView);
			speedTextView = (TextView)panelView.findViewById(R.id.floatwindow_textView);
		}
		
        return panelView;
    }

    @Override
    WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // A system alert window that is neither focusable nor touch modal, so keys and touches
        // outside the panel reach the apps beneath. A new object is built on each call, so callers
        // in the superclass start from an x and y of 0.
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        wmParams.width = UiHelper.dpToPx(context.getResources(), 110);
        wmParams.height = UiHelper.dpToPx(context.getResources(), 47);

        return wmParams;
    }

	@Override
	Animation createShowAnimation() {
		return AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
	}

	@Override
	Animation createHideAnimation() {
		return AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
	}
	
	/**
	 * 隐藏关闭按钮
	 */
	private OnActionListener actionListener2 = new OnActionListener() {
        @Override
        public void onAction(View v) {
            // Each tap flips the close button, and its touch listener is set again every time it
            // becomes visible.
            if (null != closeImageView) {
                if (View.VISIBLE == closeImageView.getVisibility()) {
                    // 隐藏关闭菜单
                    closeImageView.setVisibility(View.INVISIBLE);
                }
                else{
                    // 显示关闭菜单
                    closeImageView.setVisibility(View.VISIBLE);
                    // 绑定消息
                    closeImageView.setOnTouchListener(closeTouchListener);
                }
            }

        }
    };

    private View.OnTouchListener closeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Acts on touch-down. Removing through the manager stops this panel's update task
                // and the home-screen poll and drops the cached window, so the next add builds a
                // new panel.
                closeImageView.setVisibility(View.INVISIBLE);
                
                closeWindow();
                
                // 给出一个提示
                UiHelper.showToast(context, context.getString(R.string.float_window_temporary_close));
                
                break;
            }
            
            return false;
        }

    };

    private void closeWindow() {
        getManager().removeFloatWindow(TrafficFloatWindow.PANEL_TAG);
    }
}
