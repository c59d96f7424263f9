package unnamed;

import java.util.Vector;

public final class Collector
{
  private Vector items = new Vector();
  public int count;

  public final void add(Object paramObject) {
    if (!this.items.contains(paramObject))
      this.items.addElement(paramObject);
  }

  public final void finish() {
    this.count = this.items.size();
  }

  public final Object get(int paramInt) {
    return this.items.elementAt(paramInt);
  }

  public final void release() {
    this.items.removeAllElements();
    this.count = 0;
  }
}
