/*
 * Deprecated immutable pair of an item reference and an integer index.
 */
package app.model;

import app.widget.section.ItemRef;

@Deprecated
public class ScopedItem {
  public final ItemRef item;
  public final int index;

  public ScopedItem(ItemRef item, int index) {
    this.item = item;
    this.index = index;
  }
}
