/*
 * Stand-in for the Domob ad wall SDK (an ad service that is not rebuilt): the control settings
 * of the ad wall reply. The app only passes it through (AdManager, AdData, DownloadItemBinder),
 * so it is empty.
 */
package cn.domob.wall.core.bean;

public class b {
}
