/*
 * Callback that receives one page of items and its request id.
 */
package app.history.listeners;

import java.util.List;

public interface PageCallback<T> {
  void onPageReady(List<T> pageItems, int requestId);
}
