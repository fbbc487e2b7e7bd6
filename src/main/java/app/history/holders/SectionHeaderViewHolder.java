package app.history.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.history.HistoryAdapter;

/**
 * A view holder for showing a category header with a listing of details underneath.
 */
public class SectionHeaderViewHolder extends RecyclerView.ViewHolder
{

  public View root;
  public TextView header;
  public RecyclerView detailsList;
  /**
   * The constructor leaves this null.
   */
  public HistoryAdapter innerAdapter;

  public SectionHeaderViewHolder( View itemView )
  {
    super( itemView );
    this.header = itemView.findViewById( R.id.category_header );
    // The layout must contain both ids; root is assigned below, after the lookups.
    this.detailsList = itemView.findViewById( R.id.details_list );

    // We cannot nest scrolling recycler views as it messes with measurement.
    // Disable scrolling on the inner list to allow the outer list to determine
    // how much room is needed to show all the details rows.
    this.detailsList.setNestedScrollingEnabled( false );

    // set the member variables
    this.root = itemView;

  }

  /**
   * Sets a String to display in the header TextView.  If the String is null or empty then this view will be hidden.
   *
   * @param text the text to display, or null
   */
  public void setHeader( CharSequence text )
  {
    // Whitespace-only text counts as non-empty and is shown.
    if( text == null || text.toString().isEmpty() )
    {
      this.header.setVisibility( View.GONE );
    }
    else
    {
      this.header.setVisibility( View.VISIBLE );
    }
    // The text is set even when the view is hidden, so it never keeps a stale header.
    this.header.setText( text );
  }

  /**
   * Sets the vertical padding for the item as either 0 or R.dimen.margin_large.
   *
   * @param isLarge true for large vertical padding, or false for none
   */
  public void setLargeVerticalPadding( boolean isLarge )
  {
    if( isLarge )
    {
      // The cast truncates the float pixel size, and horizontal padding is reset to 0.
      int padding = (int) root.getContext().getResources().getDimension( R.dimen.margin_large );
      root.setPadding( 0, padding, 0, padding );
    }
    else
    {
      root.setPadding( 0, 0, 0, 0 );
    }
  }

}
