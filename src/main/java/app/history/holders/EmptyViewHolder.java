/*
 * Holds the placeholder row shown when a history list is empty, made of an icon and a description.
 * All styling and text come from the shared resource provider and are applied once in the
 * constructor, so the holder needs no per-item binding.
 */
package app.history.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.util.StringUtils;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;

public class EmptyViewHolder extends RecyclerView.ViewHolder
{
  public final View           root;
  // holds the common view items
  public       ImageView      emptyIcon;
  public       TextView       emptyText;
  // an image loader for loading icons
  public final DrawableLoader imageLoader = new DrawableLoader();


  public EmptyViewHolder( View itemView )
  {
    super( itemView );
    this.root = itemView;

    // set references to views
    emptyIcon = this.root.findViewById( R.id.empty_view_icon );
    emptyText = this.root.findViewById( R.id.empty_view_text );

    // setup the common views
    this.imageLoader.loadBackground( this.emptyIcon, R.string.alias_history_empty_view_icon_img, null );
    // The color is applied before the text is set. Neither depends on item data, so every empty
    // row looks the same.
    StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_history_empty_view_description_col, this.emptyText );
    this.emptyText.setText( ResourceProvider.instance.getText( R.string.alias_history_empty_view_description_txt ) );
  }
}
