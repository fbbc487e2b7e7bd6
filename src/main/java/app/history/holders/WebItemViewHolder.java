/*
 * Holds a history row drawn in a WebView, with an overlay view above it and an options button. The
 * constructor sets up input: taps on the overlay are passed to the row's root through
 * ForwardClickListener. Long presses on the web view are consumed by ConsumeLongClickListener and
 * go no further.
 */
package app.history.holders;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;

/**
 * A view holder for rendering a history item as a web view.
 */
public class WebItemViewHolder extends RecyclerView.ViewHolder
{
  public final View root;
  // holds common view items
  public final RelativeLayout  frame;
  public       WebView         webView;
  public       View            overlay;
  public       ImageButton     optionsButton;
  // an image loader for loading icons
  public final DrawableLoader  imageLoader = new DrawableLoader();


  public WebItemViewHolder( View itemView )
  {
    super( itemView );
    this.root = itemView;

    // set references to views
    frame = this.root.findViewById( R.id.main_view_frame );
    webView = this.root.findViewById( R.id.webview );
    overlay = this.root.findViewById( R.id.webview_overlay_view );
    optionsButton = this.root.findViewById( R.id.options_button );

    // setup the frame/web view
    frame.setBackgroundColor( ResourceProvider.instance.getColor( R.string.alias_history_item_background_col ) );
    // With zoom support off, gestures on the row cannot zoom the rendered page.
    this.webView.getSettings( ).setSupportZoom( false );
    this.webView.setOnLongClickListener( new ConsumeLongClickListener( this ) );
    this.overlay.setOnClickListener( new ForwardClickListener( this ) );

    // setup the standard options button
    this.optionsButton.setVisibility( View.GONE );
    // The button starts hidden, but its image and description are prepared here, so showing it
    // later needs only a visibility change.
    this.imageLoader.loadImageById( this.optionsButton, R.string.alias_history_item_extended_menu_button_img );
    // The description joins the generic extended-menu text with an approval-specific suffix.
    this.optionsButton.setContentDescription( ResourceProvider.instance.getText( R.string.alias_history_table_extended_menu_button_accessibility_txt )
                                              + ResourceProvider.instance.getText( R.string.alias_history_table_extended_menu_approval_button_accessibility_txt ) );
  }
}
