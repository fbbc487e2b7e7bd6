package app.history.holders;

import android.view.View;

/**
 * ConsumeLongClickListener
 *    Used instead of a normal object's click listener to consume the
 *    "long click" event for web views.
 *
 */
public class ConsumeLongClickListener implements View.OnLongClickListener
{
  /**
   * Constructor.
   *
   * @param holder View holder that "owns" this click listener.
   */
  public ConsumeLongClickListener( WebItemViewHolder holder )
  {}

  /**
   * Override.
   *    Method handles the long tap on the item view.  Indicate that this
   *    is consumed and do not propagate it.
   *
   * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
   */
  @Override
  public boolean onLongClick( View v )
  {
    // Returning true consumes the long press, so the web view never acts on it and no other
    // long-click handling runs.
    return true;
  }
}
