/*
 * Gathers objects without duplicates, judged by equals, in the order first added; count matches
 * the contents only after finish, and release empties both.
 */
package unnamed;

import java.util.Vector;

public final class Collector
{
  private Vector items = new Vector();
  public int count;

  public final void add(Object item) {
    if (!this.items.contains(item))
      this.items.addElement(item);
  }

  public final void finish() {
    this.count = this.items.size();
  }

  public final Object get(int index) {
    return this.items.elementAt(index);
  }

  public final void release() {
    this.items.removeAllElements();
    this.count = 0;
  }
}
