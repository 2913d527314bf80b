/*
 * Stand-in for the Domob ad wall SDK (an ad service that is not rebuilt): a pop-up ad entry of
 * the ad wall reply. The app only passes lists of it through (AdManager, AdData), so it is empty.
 */
package cn.domob.wall.core.bean;

public class a {
}
