/*
 * Holds a location row's views: an image, a name, three address lines, distance, type and an
 * options button. The constructor finds every view and prepares the options button's image and
 * accessibility text. The static bindFavoriteIcon shows or hides a given image view and sets it to
 * a tinted copy of an icon.
 */
package app.history.holders;

import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.SessionConfig;
import app.ui.image.DrawableLoader;

public class LocationViewHolder extends RecyclerView.ViewHolder
{
  public ImageView    image;
  public TextView     name;
  public TextView     address1;
  public TextView     address2;
  public TextView     address3;
  public TextView     distance;
  public TextView     type;
  public ImageButton  optionsButton;
  // an image loader for loading icons
  public final DrawableLoader imageLoader = new DrawableLoader();


  public LocationViewHolder( View itemView )
  {
    super( itemView );
    // Each view is looked up once per holder, so binding a recycled row only sets values and never
    // searches the layout again.
    this.image     = itemView.findViewById( R.id.image );
    this.name      = itemView.findViewById( R.id.name_txt );
    this.address1  = itemView.findViewById( R.id.address_1_txt );
    this.address2  = itemView.findViewById( R.id.address_2_txt );
    this.address3  = itemView.findViewById( R.id.address_3_txt );
    this.distance  = itemView.findViewById( R.id.distance_txt );
    this.type      = itemView.findViewById( R.id.type_txt );
    this.optionsButton = itemView.findViewById( R.id.options_button );
    // setup the standard options button
    this.imageLoader.loadImageById( this.optionsButton, R.string.alias_history_item_extended_menu_button_img );
    // The spoken description joins the generic extended-menu text with a location-specific suffix,
    // read as one phrase.
    this.optionsButton.setContentDescription( ResourceProvider.instance.getText( R.string.alias_history_table_extended_menu_button_accessibility_txt )
                                              + ResourceProvider.instance.getText( R.string.alias_history_table_extended_menu_location_button_accessibility_txt ) );
  }


  /**
   * Static, so it can style any ImageView without a holder instance. A null icon hides the view.
   * Otherwise itemIcon must be a BitmapDrawable, because it is cast to one to reuse its bitmap.
   */
  static public void bindFavoriteIcon( boolean hasOptionsButton, Drawable itemIcon, ImageView favoriteButton )
  {
    // Image
    if( itemIcon == null )
    {
      // Hide the icon if the image is missing.
      favoriteButton.setVisibility( View.GONE );
    }
    else
    {
      // Copy the drawable and apply the active color filter, or clear it.
      favoriteButton.setVisibility( View.VISIBLE );
      // A new BitmapDrawable wraps the same bitmap, so the color filter set below applies to this
      // drawable only and not to the caller's itemIcon.
      BitmapDrawable b = new BitmapDrawable( SessionConfig.getInstance( )
                                                          .getContext( )
                                                          .getResources( ),
                                             ( (BitmapDrawable) itemIcon ).getBitmap( )
                                           );
      // When true, the active favorite color is painted over the bitmap's opaque pixels. When
      // false, 0x000000 has zero alpha, so SRC_ATOP leaves the bitmap's pixels unchanged.
      if( hasOptionsButton )
      {
        b.setColorFilter( ResourceProvider.instance.getColor( R.string.alias_locations_favorite_btn_active_color ),
                          PorterDuff.Mode.SRC_ATOP );
      }
      else
      {
        b.setColorFilter( 0x000000, PorterDuff.Mode.SRC_ATOP );
      }
      favoriteButton.setImageDrawable( b );
    }
  }

}
