/*
 * Binds one contact option row: a label, its value and an optional action button. The button's
 * image and spoken description depend on the option kind's ordinal. bind sets the text first, then
 * calls setActionIcon and setLargeVerticalPadding, so a recycled row's icon visibility and padding
 * are set again on every bind.
 */
package app.history.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.locator.ContactOption;
import app.res.Analytics;
import app.ui.image.DrawableLoader;

public class DetailViewHolder extends RecyclerView.ViewHolder
{
  public  TextView   label;
  public  TextView   value;
  public  ImageView  actionButton;
  public  View       root;

  // an image loader for loading icons
  public final DrawableLoader imageLoader = new DrawableLoader();


  /**
   * Standard constructor.
   *
   * @param itemView root of this view holder.
   */
  public DetailViewHolder( View itemView )
  {
    super( itemView );

    this.label = itemView.findViewById( R.id.label_txt );
    this.value = itemView.findViewById( R.id.value_txt );
    this.actionButton = itemView.findViewById( R.id.action_btn );
    this.root = itemView;
  }

  /**
   * The label gets a ": " suffix only when the value is neither empty nor the text "null". For
   * example, label "Home" with value "42" shows "Home: ", while value "" shows just "Home".
   */
  public void bind( ContactOption contactOption )
  {
    // Only add a separator to the label if there's a value to show.
    label.setText( (contactOption.getValue().equals( "null" ) ||
                    contactOption.getValue().toString().isEmpty() ? contactOption.getLabel() : String.format( Analytics.getLocale(), "%s: ", contactOption.getLabel() ))
                    );
    value.setText( contactOption.getValue() );

    // Ordinal 1 gets the call description and phone image, and ordinal 0 gets the email prompt and
    // email image. Both get large padding. Any other ordinal hides the button and removes the
    // padding.
    switch( contactOption.kind.ordinal() )
    {
      case 1:
        actionButton.setContentDescription( ResourceProvider.instance.getText( R.string.alias_locations_call_btn_txt ) );
        setActionIcon( R.string.alias_phone_btn_img );
        setLargeVerticalPadding( true );
        break;
      case 0:
        actionButton.setContentDescription( ResourceProvider.instance.getText( R.string.alias_locations_email_prompt_txt ) );
        setActionIcon( R.string.alias_email_btn_img );
        setLargeVerticalPadding( true );
        break;
      default:
        setActionIcon( 0 );
        setLargeVerticalPadding( false );
    }
  }

  /**
   * Set the resId for the action-icon.
   *
   * @param resId a resource string id for an image (or 0 to hide the icon).
   */
  public final void setActionIcon( int resId )
  {
    // A resId of 0 means no icon: GONE removes the button from the layout, and no image load is
    // attempted.
    actionButton.setVisibility( resId == 0 ? View.GONE : View.VISIBLE );
    if( resId != 0 ) imageLoader.loadImageById( this.actionButton, resId );
  }

  public final void setLargeVerticalPadding( boolean isLarge )
  {
    if( isLarge )
    {
      // getDimension returns pixels as a float, and the cast truncates it. Left and right padding
      // are always zero in both branches.
      int padding = (int) root.getContext().getResources().getDimension( R.dimen.margin_large );
      root.setPadding( 0, padding, 0, padding );
    }
    else
    {
      root.setPadding( 0, 0, 0, 0 );
    }
  }
}
