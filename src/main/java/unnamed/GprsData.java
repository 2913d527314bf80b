/*
 * Holds total, used and residue amounts, and sorts ascending by used with the fractions cut off,
 * so 2.9 and 2.1 compare equal.
 */
package unnamed;

public class GprsData
  implements Comparable<GprsData>
{
  public float total;
  public float used;
  public float residue;

  @Override
  public int compareTo(GprsData another)
  {
    return (int)this.used - (int)another.used;
  }

  @Override
  public String toString()
  {
    return "GprsData [total=" + this.total + ", used=" + this.used + ", residue=" + this.residue + "]";
  }
}
