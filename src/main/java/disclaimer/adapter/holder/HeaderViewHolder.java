/*
 * Holds the title and description views of a header row and colours both with values looked up
 * through ResourceProvider. DisclaimerAdapter decides on each bind whether the description shows.
 */
package disclaimer.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.util.StringUtils;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
   public TextView title;
   public TextView description;


   public HeaderViewHolder( View itemView ) {
      super( itemView );
      title = (TextView) itemView.findViewById( R.id.header_title );
      description = (TextView) itemView.findViewById( R.id.header_description );

      StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_global_disclaimerpropertylabelcolor_txt, title );
      StringUtils.applyTextColor( ResourceProvider.instance,  R.string.alias_global_disclaimervaluelabelcolor_txt, description );
      // Hidden until a description is bound
      description.setVisibility( View.GONE );

   }
}
