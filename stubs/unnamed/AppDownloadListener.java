/*
 * Stand-in for the Domob ad wall SDK's download listener (an ad service that is not rebuilt;
 * the app imports the SDK's types under package unnamed). cn.dm.download.a calls it on the main
 * thread, with the app's DownloadAppInfo updated, for each change of a download it was added to.
 */
package unnamed;

public interface AppDownloadListener {
    void onDownloadCancel(DownloadAppInfo info);

    void onDownloadFailed(DownloadAppInfo info);

    void onDownloadPause(DownloadAppInfo info);

    void onDownloadResume(DownloadAppInfo info);

    void onDownloadStart(DownloadAppInfo info);

    void onDownloadSuccess(DownloadAppInfo info);

    void onDownloadWaiting(DownloadAppInfo info);

    void onInstallSuccess(DownloadAppInfo info);

    void onProgressChange(DownloadAppInfo info);

    void onUninstallSuccess(DownloadAppInfo info);
}
