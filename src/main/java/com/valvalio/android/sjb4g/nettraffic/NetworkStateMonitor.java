/*
 * Tracks the phone's connection state and reacts to system events by feeding a traffic manager and
 * showing user prompts. The constructor registers one broadcast receiver for connectivity, screen
 * and package events, and a telephony listener for service state. Both update shared fields such
 * as connectionType, lacId, operatorCode and the screen-off traffic snapshot. Connectivity events
 * set the current type. On a mobile connection they also read the IP address and area code, then
 * run the roaming checks to decide which prompt to show. Screen and package events call the
 * traffic manager directly, so setNetTrafficManager should be called before they arrive.
 */
package com.valvalio.android.sjb4g.nettraffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import unnamed.AppPreferences;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.SettingSwitches;
import unnamed.SimInfoHolder;

public class NetworkStateMonitor {
  private static final String TAG = "StateMonitor";
  private static final String[] ipPrefixes = {"117.136.21", "117.136.48", "117.136.49", "117.136.60", "223.104.10"};

  /** 当前网络接入类型 */
  private int connectionType = -1;

  /** 上次的网络接入类型 */
  private int lastConnectionType = -1;

  /** 当前网络地址 */
  private String ipAddress;

  /**
   * Numeric operator code from the last in-service ServiceState; other states leave the previous
   * value in place.
   */
  private String operatorCode;

  /** 上一次的承载网络LAC */
  private int lacId = 0;

  /**
   * SIM index recorded at the last screen-off; the screen-on prompt runs only when the current SIM
   * still matches it.
   */
  private int lastSim = 0;

  /** 上一次的手机屏幕熄灭时，移动网络流量已用流量 */
  private long screenOffTraffic = 0l;

  private AppPreferences settings;
  private SimInfoHolder simInfo;
  private Context context;

  private ServiceStateListener serviceStateListener;

  /** 网络流量管理器 */
  private NetTrafficManager netTrafficManager;

  /**
   * Registration happens right away, so broadcasts can arrive before setNetTrafficManager is
   * called; only the connectivity branch allows for a null manager.
   */
  public NetworkStateMonitor(Context context) {
    

    this.context = context;
    register();
  }

  /**
   * 获取当前网络连接类型
   * 
   * @return
   */
  public int getConnectionType() {
    // -1 when disconnected or before any connectivity broadcast, otherwise
    // ConnectivityManager.TYPE_MOBILE or TYPE_WIFI.
    return connectionType;
  }

  /**
   * The receiver is registered twice. The second filter declares the "package" data scheme,
   * because package added and removed broadcasts carry a package URI and match only filters that
   * declare it. Any exception is logged and can leave later fields unset; the returned status is
   * always 0.
   */
  private int register() {
    int status = 0;
    try {
      this.settings = AppPreferences.getInstance(context);
      this.simInfo = SimInfoHolder.getInstance(context);
      serviceStateListener = new ServiceStateListener();

      IntentFilter filter = new IntentFilter();
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      filter.addAction(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      context.registerReceiver(receiver, filter);

      filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
      filter.addAction(Intent.ACTION_PACKAGE_ADDED);
      filter.addDataScheme("package");
      context.registerReceiver(receiver, filter);

      // 取得TelephonyManager对象
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // 把PhoneState的listener的事件类型设置为：监控电话服务状态变化。
      tm.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    } catch (Exception e) {
      Logger2.printThrowable(e);
    }
    return status;
  }

  /**
   * Unregistering the receiver removes both filter registrations made in register.
   */
  public void clear() {
    this.context.unregisterReceiver(receiver);
  }

  public void setNetTrafficManager(NetTrafficManager netTrafficManager) {
    this.netTrafficManager = netTrafficManager;
  }


  /**
   * 判断当前SIM是否省内漫游
   * 
   * @return
   */
  public boolean isOnProvinceRoaming() {
    // Looks up the current SIM's stored operator and province codes by IMSI. The flag is set only
    // when lacId is known (non-zero) and both codes equal the literals below. A lacId inside any
    // listed range or single value clears it again. For example, 6405 falls in 6400..6410 and
    // gives false, while 6411 gives true. Any exception, such as a null stored code or a bad SIM
    // index, returns false.
    boolean isRoaming = false;

    try {
      // 获得当前SIM卡
      int currentSim = this.settings.getCurrentSim();

      String imsi = simInfo.imsis[currentSim];
      String operator = this.settings.readSimOperatorCode(imsi);
      String province = this.settings.readSimProvinceCode(imsi);

      // 判断是不是移动的省内漫游网络
      if (0 != this.lacId && operator.equals("10086") && province.equals("079")) {
        isRoaming = true;
        if ((6400 <= this.lacId && 6410 >= this.lacId) || (6416 <= this.lacId && 6555 >= this.lacId)
            || (6560 <= this.lacId && 6571 >= this.lacId) || (6576 <= this.lacId && 6586 >= this.lacId)
            || (6624 <= this.lacId && 6633 >= this.lacId) || (6639 <= this.lacId && 6643 >= this.lacId)
            || 11111 == this.lacId || 22080 == this.lacId || 26514 == this.lacId || 26517 == this.lacId
            || (26880 <= this.lacId && 27129 >= this.lacId) || 28799 == this.lacId
            || (30976 <= this.lacId && 31231 >= this.lacId) || (59648 <= this.lacId && 59657 >= this.lacId)
            || (59664 <= this.lacId && 59690 >= this.lacId) || (59696 <= this.lacId && 59721 >= this.lacId)
            || (59728 <= this.lacId && 59737 >= this.lacId) || (59744 <= this.lacId && 59753 >= this.lacId)
            || (59760 <= this.lacId && 59785 >= this.lacId) || (59792 <= this.lacId && 59801 >= this.lacId)
            || (59808 <= this.lacId && 59817 >= this.lacId) || (59824 <= this.lacId && 59847 >= this.lacId)
            || 59903 == this.lacId) {
          // 判断是不是在相应的LAC段上
          isRoaming = false;
        }
      }
    } catch (Exception e) {
      Logger2.printThrowable(e);
    }

    return isRoaming;
  }

  boolean isOperatorRoaming() {
    boolean isRoaming = false;

    try {
      // Empty codes and codes starting with "0", "460" or "461" count as home; any other, such as
      // "23410", counts as roaming.
      if (!TextUtils.isEmpty(operatorCode) && true != operatorCode.startsWith("0") && true != operatorCode.startsWith("460") && true != operatorCode.startsWith("461")) {
        isRoaming = true;
      }
    } catch (Exception e) {
      Logger2.printThrowable(e);
    }

    return isRoaming;
  }

  /**
   * The operator roaming prompt takes precedence over the province check. initPhoneInfo runs on
   * every callback, whatever the service state.
   */
  private class ServiceStateListener extends PhoneStateListener {
    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
      try {
        int stateCode = serviceState.getState();
        if (stateCode == ServiceState.STATE_IN_SERVICE) {
          // 记录当前网络运营商代码
          operatorCode = serviceState.getOperatorNumeric();
          if (isOperatorRoaming()) {
            TrafficPrompts.onRoaming(context);
          } else if (isOnProvinceRoaming()) {
            TrafficPrompts.onProvinceRoaming(context);
          }
        }

        MappManager.getInstance().initPhoneInfo();
      } catch (Exception e) {
        Logger2.printThrowable(e);
      }
    }
  };

  /**
   * 当前的时间段是否为空闲时段
   * 
   * @return
   */
  public boolean isOnFreeTime() {
    // Returns true only when the per-IMSI auto-leisure switch reads "1". Hours come from the
    // stored HH:mm strings with minutes dropped, so "22:30" starts at 22:00. A missing or
    // unparsable value keeps the default of 22 for the start or 7 for the end.
    boolean isFreeTime = false;

    int currentSim = settings.getCurrentSim();

    String imsi = simInfo.imsis[currentSim];
    String key = this.settings.readOpenAutoLeisureTime(imsi);
    // 判断当前是否为空闲时段
    if ("1".equals(key)) {
      SimpleDateFormat formater = new SimpleDateFormat("HH:mm");

      Calendar calendar = Calendar.getInstance();

      int startPointHour = 22;
      int endPointHour = 7;

      try {
        // 获取开始时间
        String autoLeisureTimeStart = settings.readAutoLeisureTimeStart(imsi);
        Date autoLeisureTimeStartDate = formater.parse(autoLeisureTimeStart);
        calendar.setTime(autoLeisureTimeStartDate);
        startPointHour = calendar.get(Calendar.HOUR_OF_DAY);
      } catch (Exception e) {
        Logger2.printThrowable(e);
      }

      try {
        // 获取结束时间
        String autoLeisureTimeEnd = settings.readAutoLeisureTimeEnd(imsi);
        Date autoLeisureTimeEndDate = formater.parse(autoLeisureTimeEnd);
        calendar.setTime(autoLeisureTimeEndDate);
        endPointHour = calendar.get(Calendar.HOUR_OF_DAY);
      } catch (Exception e) {
        Logger2.printThrowable(e);
      }

      // 获取当前时间
      calendar.setTime(new Date());
      int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

      // When start is before end, the window stays within one day: 9 to 17 includes hour 12 but
      // not 17. Otherwise it wraps past midnight: 22 to 7 includes 23 and 3 but not 12. Equal
      // hours, such as 8 and 8, match every hour.
      if (endPointHour > startPointHour) {
        if (currentHour >= startPointHour && currentHour < endPointHour) {
          isFreeTime = true;
        } else {
          isFreeTime = false;
        }
      } else {
        if ((currentHour >= startPointHour && currentHour < 24) || (currentHour >= 0 && currentHour < endPointHour)) {
          isFreeTime = true;
        } else {
          isFreeTime = false;
        }
      }
    }

    return isFreeTime;
  }

  /**
   * 屏幕是否亮屏
   */
  public boolean isScreenOpen() {
    boolean isScreenOpen = true;

    return isScreenOpen;
  }

  /**
   * This field initializer runs before the constructor body, so the receiver already exists when
   * register passes it to registerReceiver.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null || intent.getAction() == null)
        return;
      handleIntent(context, intent);
    }

    // Any exception, including a missing network-info extra, is logged and that broadcast is
    // dropped.
    private void handleIntent(Context context, Intent intent) {
      try {
        final String action = intent.getAction();

        // 网络状态发生变化
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
          // 获取网络连接状态
          boolean isConnection = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
          // Network types other than mobile and Wi-Fi, and network infos that report not
          // connected, leave the state unchanged.
          if (true == isConnection) {
            // 网络连接
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (true == networkInfo.isConnected()) {
              if (ConnectivityManager.TYPE_MOBILE == networkInfo.getType()) {
                // 网络为移动网络
                connectionType = ConnectivityManager.TYPE_MOBILE;
                ipAddress = getIpAddress();
                // lacId is refreshed on every mobile connection and feeds isOnProvinceRoaming; it
                // is 0 when the cell location can't be read.
                lacId = getLacId();

                Logger2.debug(TAG, String.format("MobileNetwork connected: IP=%s, LacId=0x%04X, LastConnectionType=%d", ipAddress, lacId, lastConnectionType));

                try {
                  // 设置当前网络状态
                  if (null != netTrafficManager) {
                    netTrafficManager.changeNetConnectionState(ConnectivityManager.TYPE_MOBILE);
                  }

                  // 判断是不是需要进行Wifi断开提示
                  if (ConnectivityManager.TYPE_WIFI == lastConnectionType) {
                    TrafficPrompts.onWifiDisconnected(NetworkStateMonitor.this.context);
                  }

                  // 启动后首次连接移动网络时检查数据
                  if (-1 == lastConnectionType && MappManager.isUserBind(NetworkStateMonitor.this.context) && MappManager.checkDataOnConnect) {
                    MappManager.getInstance().checkData(NetworkStateMonitor.this.context, null);
                  }

                  TrafficPrompts.onMobileConnected(NetworkStateMonitor.this.context);
                  if (isOperatorRoaming()) {
                    TrafficPrompts.onRoaming(NetworkStateMonitor.this.context);
                  } else if (isOnProvinceRoaming()) {
                    TrafficPrompts.onProvinceRoaming(NetworkStateMonitor.this.context);
                  }
                } catch (Exception ex) {
                  Logger2.printThrowable(ex);
                }
              } else if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                // 网络为Wifi网络
                connectionType = ConnectivityManager.TYPE_WIFI;
                ipAddress = null;
                Logger2.debug(TAG, "WifiNetwork connected, LastConnectionType=" + lastConnectionType);

                try {
                  // 设置当前网络状态
                  if (null != netTrafficManager) {
                    netTrafficManager.changeNetConnectionState(ConnectivityManager.TYPE_WIFI);
                  }
                } catch (Exception ex) {
                  Logger2.printThrowable(ex);
                }
              }
            }
          } else {
            // 网络断开
            lastConnectionType = connectionType;
            connectionType = -1;
            ipAddress = null;

            Logger2.debug(TAG, "Network disconnected, LastConnectionType=" + lastConnectionType);

            try {
              // 设置当前网络状态
              if (null != netTrafficManager) {
                netTrafficManager.changeNetConnectionState(-1);
              }
            } catch (Exception ex) {
              Logger2.printThrowable(ex);
            }
          }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
          // Shows traffic used while the screen was off: a counter of 120 at screen-off and 150
          // now gives 30. Before any screen-off, lastSim and the snapshot are both 0, so for SIM 0
          // the whole counter is reported.
          netTrafficManager.changePhoneState(NetTrafficManager.PhoneState.SCREEN_ON);

          int currentSim = settings.getCurrentSim();
          if (currentSim == lastSim) {
            if (SettingSwitches.getSwitch(settings.readStringLockPrompt())) {
              // 开启了手机解屏移动网络使用情况提示，计算使用情况
              TrafficPrompts.onScreenOn(NetworkStateMonitor.this.context, netTrafficManager.getMobileTraffic(lastSim) - screenOffTraffic);
            }
          }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
          netTrafficManager.changePhoneState(NetTrafficManager.PhoneState.SCREEN_OFF);

          lastSim = settings.getCurrentSim();
          screenOffTraffic = netTrafficManager.getMobileTraffic(lastSim);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
          // 新插入应用
          String packageName = intent.getDataString();
          netTrafficManager.addAppData(packageName);

        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
          // 应用被卸载
          String packageName = intent.getDataString();
          netTrafficManager.removeAppData(packageName);

        }
      } catch (Exception ex) {
        Logger2.printThrowable(ex);
      }
    }
  };

  /**
   * Walks every interface that is up and not loopback, overwriting hostIp on each address. The
   * result is the last address of the last such interface in enumeration order, possibly IPv6.
   * Returns null when none is found or enumeration fails.
   */
  private String getIpAddress() {
    String hostIp = null;
    try {
      Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
      InetAddress ia = null;
      while (nis.hasMoreElements()) {
        NetworkInterface ni = nis.nextElement();
        if (ni.isUp() && !ni.isLoopback()) {
          Enumeration<InetAddress> ias = ni.getInetAddresses();
          while (ias.hasMoreElements()) {
            ia = ias.nextElement();
            hostIp = ia.getHostAddress();
          }
        }
      }
    } catch (Exception e) {
      Logger2.printThrowable(e);
    }
    return hostIp;
  }

  /**
   * Chooses the cell-location type by comparing the current SIM's simProvinces entry with "10001".
   * A match reads the CDMA network id; anything else reads the GSM LAC. A failed cast or null
   * location throws, is logged, and gives 0.
   */
  private int getLacId() {
    int ret = 0;
    try {
      int currentSim = this.settings.getCurrentSim();
      String operatorCode = SimInfoHolder.getInstance(context).simProvinces[currentSim];
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if ("10001".equals(operatorCode)) {
        CdmaCellLocation location = (CdmaCellLocation) tm.getCellLocation();
        ret = location.getNetworkId();

      } else {

        GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
        ret = location.getLac();
      }
    } catch (Exception e) {
      Logger2.printThrowable(e);
    }
    return ret;
  }
}
