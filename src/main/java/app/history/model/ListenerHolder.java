/*
 * Holds one HistoryAdapter.ViewType value in a public field, null until assigned.
 */
package app.history.model;

import app.history.HistoryAdapter;

public class ListenerHolder<T> {
  public HistoryAdapter.ViewType listener;
}
