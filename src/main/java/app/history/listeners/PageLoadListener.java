/*
 * Callback that receives newly loaded items and the request id they answer.
 */
package app.history.listeners;

import java.util.List;

public interface PageLoadListener<T> {
  void onPageLoaded(List<T> newItems, int requestId);
}
