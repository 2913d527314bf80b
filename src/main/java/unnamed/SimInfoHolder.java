package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * Per-SIM data of the phone, indexed by SIM id (0 = first slot, 1 = second slot). It is filled
 * from ToolsUtils.getPhoneInfo on first use and again on each refresh (MappManager.initPhoneInfo),
 * and each refresh also chooses the current SIM (AppPreferences.setCurrentSim): the default data
 * slot, or the other slot when that one holds no SIM.
 */
public class SimInfoHolder {
    private static final String TAG = "SimInfoHolder";
    private static final int SIM_COUNT = 2;

    private static SimInfoHolder instance;

    /** IMSI per SIM; empty when the slot holds no SIM */
    public String[] imsis = new String[SIM_COUNT];
    /** phone number per SIM, the bound number when there is one */
    public String[] mdns = new String[SIM_COUNT];
    /** operator code ("10086"/"10010"/"10001") per SIM, as chosen for the SIM */
    public String[] simProvinces = new String[SIM_COUNT];
    /** scratch value per SIM, written by the screens that send it */
    public String[] simOperators = new String[SIM_COUNT];
    /** operator name detected from the SIM: "中国移动", "中国联通" or "中国电信" */
    public String[] simBrands = new String[SIM_COUNT];
    /** physical slot per SIM id */
    public int[] simStatus = new int[SIM_COUNT];
    /** device id (IMEI) of the phone */
    public String lastImsi;
    /** dual-SIM API family: "W/O", "GEMINI", "SAMSUNG-GALAXY-1" or "SAMSUNG-GALAXY-3" */
    public String defaultNetworkLabel = "W/O";

    private SimInfoHolder() {
        for (int i = 0; i < SIM_COUNT; i++) {
            imsis[i] = "";
            mdns[i] = "";
            simProvinces[i] = "";
            simOperators[i] = "";
            simBrands[i] = "";
            // SIM id i starts on slot i; refresh sets the same mapping again.
            simStatus[i] = i;
        }
    }

    public static synchronized SimInfoHolder getInstance(Context context) {
        if (null == instance) {
            instance = new SimInfoHolder();
            // The first call reads the phone data, which also sets the current SIM in
            // AppPreferences.
            instance.refresh(context);
        }
        return instance;
    }

    /**
     * Re-reads the SIM data of the phone and chooses the current SIM.
     */
    public synchronized void refresh(Context context) {
        Context appContext = context.getApplicationContext();
        // Falls back to the given context when it has no application context.
        if (null == appContext) {
            appContext = context;
        }
        String[] phoneInfo;
        try {
            phoneInfo = ToolsUtils.getPhoneInfo(appContext);
        } catch (Exception e) {
            // the phone state may be unreadable (no permission); the slots then stay empty
            Logger2.printThrowable(e);
            // With no phone data every field read below is null. Each slot then ends up empty and
            // SIM 0 is chosen.
            phoneInfo = new String[10];
        }
        AppPreferences prefs = AppPreferences.getInstance(appContext);
        lastImsi = nonNull(phoneInfo[ToolsUtils.INFO_DEVICE_ID]);
        // A missing or empty type is read as "W/O", which makes chooseCurrentSim skip the
        // default-slot query.
        defaultNetworkLabel = TextUtils.isEmpty(phoneInfo[ToolsUtils.INFO_DUAL_SIM_TYPE]) ? "W/O" : phoneInfo[ToolsUtils.INFO_DUAL_SIM_TYPE];
        String[] slotImsis = { phoneInfo[ToolsUtils.INFO_IMSI], phoneInfo[ToolsUtils.INFO_EXTRA_IMSI] };
        String[] slotMdns = { phoneInfo[ToolsUtils.INFO_MDN], phoneInfo[ToolsUtils.INFO_EXTRA_MDN] };
        for (int i = 0; i < SIM_COUNT; i++) {
            String imsi = nonNull(slotImsis[i]);
            imsis[i] = imsi;
            simStatus[i] = i;
            // An empty slot clears any values left from an earlier refresh.
            if (TextUtils.isEmpty(imsi)) {
                mdns[i] = "";
                simProvinces[i] = "";
                simBrands[i] = "";
                continue;
            }
            String boundMdn = prefs.getUserMDN(imsi);
            // A number bound to this IMSI wins over the one the SIM reports.
            mdns[i] = TextUtils.isEmpty(boundMdn) ? nonNull(slotMdns[i]) : boundMdn;
            // simProvinces holds the operator code chosen for this IMSI, the same code
            // saveOperator writes.
            simProvinces[i] = prefs.readSimOperatorCode(imsi);
            simBrands[i] = getBrandByImsi(imsi, phoneInfo[ToolsUtils.INFO_NETWORK_OPERATOR]);
        }
        // Runs on every refresh, so the current SIM can change after a SIM swap or a default-slot
        // change.
        prefs.setCurrentSim(chooseCurrentSim(appContext));
        Logger2.debug(TAG, String.format("label=%s, sim=%d", defaultNetworkLabel, prefs.getCurrentSim()));
    }

    private int chooseCurrentSim(Context context) {
        int sim = 0;
        if (!"W/O".equalsIgnoreCase(defaultNetworkLabel)) {
            try {
                sim = ToolsUtils.getDefaultDataSlot(context);
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        }
        // A failed query leaves 0. Any slot outside 0..1 is also taken as 0.
        if (sim < 0 || sim >= SIM_COUNT) {
            sim = 0;
        }
        // For example, an empty default slot 0 with a SIM in slot 1 gives 1. When both slots are
        // empty the chosen slot is kept.
        if (TextUtils.isEmpty(imsis[sim]) && !TextUtils.isEmpty(imsis[1 - sim])) {
            sim = 1 - sim;
        }
        return sim;
    }

    /**
     * The operator of an IMSI from its MCC+MNC, else from the network operator code.
     */
    private static String getBrandByImsi(String imsi, String networkOperator) {
        // An IMSI shorter than five characters gives "", which falls back to the network operator
        // code.
        String code = imsi.length() >= 5 ? imsi.substring(0, 5) : "";
        String brand = getBrandByMccMnc(code);
        // A null network operator skips the fallback, and the result stays "".
        if (TextUtils.isEmpty(brand) && null != networkOperator) {
            brand = getBrandByMccMnc(networkOperator);
        }
        return brand;
    }

    private static String getBrandByMccMnc(String code) {
        if ("46000".equals(code) || "46002".equals(code) || "46004".equals(code) || "46007".equals(code)
                || "46008".equals(code)) {
            return "中国移动";
        } else if ("46001".equals(code) || "46006".equals(code) || "46009".equals(code)) {
            return "中国联通";
        } else if ("46003".equals(code) || "46005".equals(code) || "46011".equals(code)) {
            return "中国电信";
        }
        return "";
    }

    private static String nonNull(String s) {
        return null == s ? "" : s;
    }
}
