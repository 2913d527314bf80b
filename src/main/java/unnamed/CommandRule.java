/*
 * Holds a string named regexp and an int commandIndex behind plain getters and setters. Nothing
 * here checks or uses them.
 */
package unnamed;

public class CommandRule
{
  private String regexp;
  private int commandIndex;

  public String getRegexp()
  {
    return this.regexp;
  }

  public void setRegexp(String regexp) {
    this.regexp = regexp;
  }

  public int getCommandindex() {
    return this.commandIndex;
  }

  public void setCommandindex(int commandIndex) {
    this.commandIndex = commandIndex;
  }
}
