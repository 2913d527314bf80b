/*
 * A per-app traffic record with public fields for name, icon, package, the appFlow3G and
 * appFlowWifi counts, an estimate and a limit. Its natural order uses only appFlowEstimate.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class FlowEntry
  implements Comparable<FlowEntry>
{
  public String appName;
  public Drawable appIcon;
  public long appIconId;
  public long appFlow3G;
  public long appFlowWifi;
  public long appFlowEstimate;
  public float appFlowLimit;

  public String packageName;

  // sorts by estimated flow, largest first
  @Override
  public int compareTo(FlowEntry another)
  {
    // With estimates 10 and 20, 10.compareTo(20) returns 1, so the entry with 20 sorts first.
    return this.appFlowEstimate < another.appFlowEstimate ? 1 : this.appFlowEstimate == another.appFlowEstimate ? 0 : -1;
  }

  @Override
  public String toString()
  {
    return "FlowEntry [appName=" + this.appName + ", appIcon=" + this.appIcon + ", appIcon_id=" + this.appIconId + ", appFlow3G=" + this.appFlow3G + ", appFlowWifi=" + this.appFlowWifi + ", appFlowEstimate=" + this.appFlowEstimate + ", appFlowLimit=" + this.appFlowLimit + "]";
  }
}
