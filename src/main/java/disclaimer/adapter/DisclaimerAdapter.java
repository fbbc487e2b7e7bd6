/*
 * Feeds DisclaimerItem rows to a RecyclerView, using each item's ItemType ordinal as the view
 * type. It turns that number back into the enum with values() both when creating and when binding
 * holders. The items list is public and callers change it directly, so they must send the matching
 * notify call themselves.
 */
package disclaimer.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import java.util.ArrayList;
import java.util.List;

import disclaimer.adapter.holder.HeaderViewHolder;
import disclaimer.adapter.holder.SubHeaderViewHolder;
import disclaimer.adapter.model.DisclaimerItem;
import app.util.StringUtils;

public class DisclaimerAdapter extends RecyclerView.Adapter< RecyclerView.ViewHolder > {
   /**
    * Owned by the adapter but filled by callers such as DisclaimerDialog, which pair each change
    * with a notify call.
    */
   public final List< DisclaimerItem > items = new ArrayList<>();

   @Override
   public int getItemViewType( int position ) {
      // HEADER_VIEW maps to 0 and SUB_HEADER_VIEW to 1. Reordering the enum changes these numbers
      // but stays consistent, because both directions use the same enum.
      return items.get( position ).type.ordinal();
   }

   @Override
   public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
      DisclaimerItem disclaimerItem = items.get( position );

      switch ( DisclaimerItem.ItemType.values()[getItemViewType( position )] ) {
         case HEADER_VIEW:
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.title.setText( disclaimerItem.title );
            // Holders are reused, so visibility is set on every bind: a null description hides the
            // view, and any other value shows it, even an empty string.
            if( disclaimerItem.description == null ) {
               headerViewHolder.description.setVisibility( View.GONE );
            } else {
               headerViewHolder.description.setVisibility( View.VISIBLE );
               headerViewHolder.description.setText( disclaimerItem.description );
            }

            break;
         case SUB_HEADER_VIEW:
            SubHeaderViewHolder subHeaderViewHolder = (SubHeaderViewHolder) holder;
            subHeaderViewHolder.title.setText( disclaimerItem.title );
            if( disclaimerItem.description == null ) {
               subHeaderViewHolder.description.setVisibility( View.GONE );
            } else {
               subHeaderViewHolder.description.setVisibility( View.VISIBLE );
               subHeaderViewHolder.description.setText( disclaimerItem.description );
            }
            break;

      }
   }

   @Override
   public int getItemCount() {
      return items.size();
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
      RecyclerView.ViewHolder holder;
      // A viewType outside the enum range throws here when indexing values(), before the switch is
      // reached.
      switch ( DisclaimerItem.ItemType.values()[viewType] ) {
         case HEADER_VIEW:
            View headerView = StringUtils.inflate( parent, R.layout.disclaimer_dialog_header, parent, false );
            holder = new HeaderViewHolder( headerView );
            break;
         case SUB_HEADER_VIEW:
            View subHeaderView = StringUtils.inflate( parent, R.layout.disclaimer_dialog_sub_header, parent, false );
            holder = new SubHeaderViewHolder( subHeaderView );
            break;
         default:
            // Any other type falls back to the sub header view
            View defaultView = StringUtils.inflate( parent, R.layout.disclaimer_dialog_sub_header, parent, false );
            holder = new SubHeaderViewHolder( defaultView );
            break;

      }
      return holder;
   }
}
