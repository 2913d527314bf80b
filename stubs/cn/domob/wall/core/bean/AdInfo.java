/*
 * Stand-in for the Domob ad wall SDK (an ad service that is not rebuilt): one ad entry of the
 * ad wall. Written from its callers (DiscoveryManager, FindFragment, DownloadItemBinder,
 * DomobListActivity); unnamed.DomobService fills it from the ad data file in stubs/.
 */
package cn.domob.wall.core.bean;

import java.io.Serializable;

public class AdInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** What the ad's button does. */
    public enum c {
        LAUNCH, INTERNAL_BROWSER, EXTERNAL_BROWSER, DOWNLOAD, UPDATE
    }

    private final String adId;
    private final String adPackageName;
    private final int adVersionCode;
    private final String adVersionName;
    private final String adTracker;
    private final String searchId;
    private String adName;
    private String adTitle;
    private String adBriefText;
    private String adLogoURL;
    private String adDownloadURL;
    private long adSize;
    private c adActionType = c.DOWNLOAD;
    private int adActualPosition = -1;

    public AdInfo(String adId, String pkgName, int versionCode, String versionName,
            String tracker, String searchId) {
        this.adId = adId;
        this.adPackageName = pkgName;
        this.adVersionCode = versionCode;
        this.adVersionName = versionName;
        this.adTracker = tracker;
        this.searchId = searchId;
    }

    /** Sets what the ad wall shows and fetches for this entry. */
    public void setDetails(String name, String title, String briefText, String logoUrl,
            String downloadUrl, long size, c actionType) {
        this.adName = name;
        this.adTitle = title;
        this.adBriefText = briefText;
        this.adLogoURL = logoUrl;
        this.adDownloadURL = downloadUrl;
        this.adSize = size;
        if (actionType != null) {
            this.adActionType = actionType;
        }
    }

    public String getAdId() {
        return adId;
    }

    public String getAdPackageName() {
        return adPackageName;
    }

    public int getAdVersionCode() {
        return adVersionCode;
    }

    public String getAdVersionName() {
        return adVersionName;
    }

    public String getAdTracker() {
        return adTracker;
    }

    public String getSearchId() {
        return searchId;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdBriefText() {
        return adBriefText;
    }

    public String getAdLogoURL() {
        return adLogoURL;
    }

    public String getAdDownloadURL() {
        return adDownloadURL;
    }

    public long getAdSize() {
        return adSize;
    }

    public c getAdActionType() {
        return adActionType;
    }

    public void setAdActualPosition(int position) {
        this.adActualPosition = position;
    }
}
