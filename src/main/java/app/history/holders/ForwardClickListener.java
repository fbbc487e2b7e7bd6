/*
 * Click listener that passes a click on any view on to the owning web-item holder's root view.
 */
package app.history.holders;

import android.view.View;

public class ForwardClickListener implements View.OnClickListener
{
  public final WebItemViewHolder holder;

  public ForwardClickListener( WebItemViewHolder holder ) {this.holder = holder;}

  @Override
  public void onClick( View v ) {this.holder.root.performClick( );}
}
