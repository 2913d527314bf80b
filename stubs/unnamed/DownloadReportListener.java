/*
 * Stand-in for the Domob ad wall SDK's report listener (an ad service that is not rebuilt; the
 * app imports the SDK's types under package unnamed). cn.dm.download.a calls it on the main
 * thread for the lifecycle events of every download, so the app can report them to the ad service.
 */
package unnamed;

public interface DownloadReportListener {
    void onInstallSuccessReport(DownloadAppInfo info);

    void onDownloadWaitingReport(DownloadAppInfo info);

    void onDownloadSuccessReport(DownloadAppInfo info);

    void onDownloadStartReport(DownloadAppInfo info);

    void onDownloadFailedReport(DownloadAppInfo info);

    void onAutoRunReport(DownloadAppInfo info);
}
