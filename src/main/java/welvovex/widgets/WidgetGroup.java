/*
 * Holds a named list of WidgetInfo items that can be sorted by name, ignoring letter case.
 */
package welvovex.widgets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WidgetGroup
{
  String name;
  ArrayList<WidgetInfo> widgets;
  /**
   * When false, sortGroup leaves the widgets in insertion order.
   */
  public boolean allowSort = true;

  public WidgetGroup(String name)
  {
    this.name = name;
    this.widgets = new ArrayList<WidgetInfo>();
  }

  public void sortGroup() {
    if (this.allowSort)
      Collections.sort(this.widgets, new WidgetInfoComp());
  }
  public class WidgetInfoComp implements Comparator<WidgetInfo> {
    public WidgetInfoComp() {
    }

    public int compare(WidgetInfo object1, WidgetInfo object2) {
      // compareToIgnoreCase orders "alarm" before "Clock".
      int result = object1.name.compareToIgnoreCase(object2.name);
      return result;
    }
  }
}
