/*
 * Holds the loading-indicator row. The constructor finds its progress bar and gives it an
 * accessibility description from the resource provider, so screen readers announce the load.
 */
package app.history.holders;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

public class ProgressViewHolder extends RecyclerView.ViewHolder
{
  public ProgressBar progressBar;

  public ProgressViewHolder( View itemView )
  {
    super( itemView );

    this.progressBar = (ProgressBar) itemView.findViewById( R.id.progressBar );
    this.progressBar.setContentDescription( ResourceProvider.instance.getText( R.string.alias_global_usermsgprogressload_txt ) );
  }
}
