/*
 * Callback given a popup menu, the selected items and their position.
 */
package app.history.listeners;

import android.widget.PopupMenu;

import java.util.List;

public interface ItemMenuListener<T> {
  void showItemMenu(PopupMenu popup, List<T> selectedItems, int position);
}
