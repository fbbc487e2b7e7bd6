package app.history.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import app.util.StringUtils;
import app.alias.ResourceProvider;
import app.res.Analytics;
import app.ui.image.DrawableLoader;

/**
 * Every optional field starts hidden, and each setter shows its field only for non-null text. A
 * recycled holder keeps the previous row's values unless every setter is called again on bind.
 */
public class TransactionViewHolder extends RecyclerView.ViewHolder
{
  public final View           root;
  // holds the common view items
  public final RelativeLayout frame;
  public       TextView       title;
  public       TextView       description;
  public       TextView       memo;
  public       ImageView      imageIcon;
  public       ImageView      attachmentIcon;
  public       ImageView      groupIcon;
  public       ImageView      autoRenewIcon;
  public       TextView       statusInfo;
  public       TextView       date;
  public       TextView       dateInfo;
  public       MaterialButton actionButton;
  public       ImageButton    optionsButton;
  public       TextView       amount;
  public       TextView       optionalAmount;
  // an image loader for loading icons
  public final DrawableLoader imageLoader = new DrawableLoader();


  /**
   * The layout must contain every id looked up below; if any is absent, the setup throws
   * NullPointerException.
   */
  public TransactionViewHolder( View itemView )
  {
    super( itemView );
    this.root = itemView;

    // set references to views
    frame = this.root.findViewById( R.id.main_view_frame );
    title = this.root.findViewById( R.id.title );
    description = this.root.findViewById( R.id.description );
    memo = this.root.findViewById( R.id.memo );
    imageIcon = this.root.findViewById( R.id.image_icon );
    attachmentIcon = this.root.findViewById( R.id.attachment_icon );
    groupIcon = this.root.findViewById( R.id.group_icon );
    autoRenewIcon = this.root.findViewById( R.id.auto_renew_icon );
    statusInfo = this.root.findViewById( R.id.status_info );
    date = this.root.findViewById( R.id.date );
    dateInfo = this.root.findViewById( R.id.date_info );
    actionButton = this.root.findViewById( R.id.action_button );
    optionsButton = this.root.findViewById( R.id.options_button );
    amount = this.root.findViewById( R.id.amount );
    optionalAmount = this.root.findViewById( R.id.optional_amount );

    // setup the common views
    this.frame.setBackgroundColor( ResourceProvider.instance.getColor( R.string.alias_history_item_background_col ) );
    // Colors and icons are applied once while the views are hidden, so binding only needs to
    // toggle visibility and text.
    StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_history_item_text_primary_col, this.title );
    this.description.setVisibility( View.GONE );
    StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_history_item_text_secondary_col, this.description );
    this.memo.setVisibility( View.GONE );
    StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_history_item_text_secondary_col, this.memo );
    this.imageIcon.setVisibility( View.GONE );
    this.imageLoader.loadBackground( this.imageIcon, R.string.alias_history_item_picture_icon_img, null );
    this.attachmentIcon.setVisibility( View.GONE );
    this.imageLoader.loadBackground( this.attachmentIcon, R.string.alias_history_item_paperclip_icon_img, null );
    this.groupIcon.setVisibility( View.GONE );
    this.imageLoader.loadBackground( this.groupIcon, R.string.alias_history_item_group_icon_img, null );
    this.autoRenewIcon.setVisibility( View.GONE );
    this.imageLoader.loadBackground( this.autoRenewIcon, R.string.alias_history_item_auto_renew_icon_img, null );
    this.statusInfo.setVisibility( View.GONE );
    StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_history_item_text_tertiary_col, this.statusInfo );
    this.date.setVisibility( View.GONE );
    StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_history_item_text_tertiary_col, this.date );
    this.dateInfo.setVisibility( View.GONE );
    StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_history_item_text_date_col, this.dateInfo );
    this.actionButton.setVisibility( View.GONE );
    // The button is styled with empty text, and nothing in this class sets its label.
    Analytics.styleButton(
        this.actionButton,
        "",
        ResourceProvider.instance.getColor( R.string.alias_history_item_action_button_background_col ),
        ResourceProvider.instance.getColor( R.string.alias_history_item_action_button_text_col ) );
    this.optionsButton.setVisibility( View.GONE );
    this.imageLoader.loadImageById( this.optionsButton, R.string.alias_history_item_extended_menu_button_img );
    // Unlike the web and location rows, this description carries no second label.
    this.optionsButton.setContentDescription( ResourceProvider.instance.getText( R.string.alias_history_table_extended_menu_button_accessibility_txt ) );
    this.amount.setVisibility( View.GONE );
    StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_history_item_text_amount_col, this.amount );
    this.optionalAmount.setVisibility( View.GONE );
    StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_history_item_text_amount_col, this.optionalAmount );
  }


  /**
   * Changes only the line limit; it applies even while the description is hidden.
   */
  public void setDescriptionMaxLines( int newMaxLineCount ) { this.description.setMaxLines( newMaxLineCount ); }


  /**
   * Sets a String to display in the amount TextView.  If the String is null then this view will be hidden.
   *
   * @param text the text to display, or null
   */
  public void setAmount( String text )
  {
    // An empty string still shows the view; only null hides it. The same rule holds for every text
    // setter below.
    if( text == null )
    {
      // Hiding leaves the previous text in place; showing the view again without new text would
      // redisplay it.
      this.amount.setVisibility( View.GONE );
    }
    else
    {
      this.amount.setVisibility( View.VISIBLE );
      this.amount.setText( text );
    }
  }


  /**
   * Sets the visibility state for the auto-renewal icon ImageView.
   *
   * @param show May be true to display the view, or false to hide it.
   */
  public void setAutoRenewIconVisible( boolean show ) { this.autoRenewIcon.setVisibility( show ? View.VISIBLE : View.GONE ); }


  /**
   * Sets a String to display in the date TextView.  If the String is null then this view will be hidden.
   *
   * @param text the text to display, or null
   */
  public void setDate( String text )
  {
    if( text == null )
    {
      this.date.setVisibility( View.GONE );
    }
    else
    {
      this.date.setVisibility( View.VISIBLE );
      this.date.setText( text );
    }
  }


  /**
   * Sets the visible state for the options button.
   *
   * @param isVisible true to show the button, false to hide it
   */
  public void setOptionsButtonVisible( boolean isVisible ) { this.optionsButton.setVisibility( isVisible ? View.VISIBLE : View.GONE ); }


  /**
   * Sets a String to display in the date info TextView.  If the String is null then this view will be hidden.
   *
   * @param text the text to display, or null
   */
  public void setDateInfo( String text )
  {
    if( text == null )
    {
      this.dateInfo.setVisibility( View.GONE );
    }
    else
    {
      this.dateInfo.setVisibility( View.VISIBLE );
      this.dateInfo.setText( text );
    }
  }


  /**
   * Sets the visibility state for the group icon ImageView.
   *
   * @param show May be true to display the view, or false to hide it.
   */
  public void setGroupIconVisible( boolean show ) { this.groupIcon.setVisibility( show ? View.VISIBLE : View.GONE ); }


  /**
   * Sets a String to display in the description TextView.  If the String is null then this view will be hidden.
   *
   * @param text the text to display, or null
   */
  public void setDescription( String text )
  {
    if( text == null )
    {
      this.description.setVisibility( View.GONE );
    }
    else
    {
      this.description.setVisibility( View.VISIBLE );
      this.description.setText( text );
    }
  }


  /**
   * Sets a String to display in the status TextView.  If the String is null then this view will be hidden.
   *
   * @param text the text to display, or null
   */
  public void setStatusInfo( String text )
  {
    if( text == null )
    {
      this.statusInfo.setVisibility( View.GONE );
    }
    else
    {
      this.statusInfo.setVisibility( View.VISIBLE );
      this.statusInfo.setText( text );
    }
  }


  /**
   * Sets a String to display in the memo TextView.  If the String is null then this view will be hidden.
   *
   * @param text the text to display, or null
   */
  public void setMemo( String text )
  {
    if( text == null )
    {
      this.memo.setVisibility( View.GONE );
    }
    else
    {
      this.memo.setVisibility( View.VISIBLE );
      this.memo.setText( text );
    }
  }


  /**
   * Sets a String to display in the optional amount TextView.  If the String is null then this view will be hidden.
   *
   * @param text the text to display, or null
   */
  public void setOptionalAmount( String text )
  {
    if( text == null )
    {
      this.optionalAmount.setVisibility( View.GONE );
    }
    else
    {
      this.optionalAmount.setVisibility( View.VISIBLE );
      this.optionalAmount.setText( text );
    }
  }
}
