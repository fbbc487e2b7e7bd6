/*
 * Retained dialog that lists disclaimer entries with a slide-in animation and closes when the
 * accept button is tapped. onCreate creates the adapter and calls populateItems to fill it, so the
 * items exist before onCreateView attaches the adapter to the RecyclerView. addSubHeader can
 * append more entries later.
 */
package disclaimer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.ui.base.CallManagerDialogFragment;
import disclaimer.adapter.DisclaimerAdapter;
import disclaimer.adapter.DisclaimerItemAnimator;
import disclaimer.adapter.model.DisclaimerItem;

/**
 * DisclaimerDialog displays a list of DisclaimerItems in a RecyclerView together with
 * an accept button that dismisses the dialog.
 */
public class DisclaimerDialog extends CallManagerDialogFragment {

   public RecyclerView recyclerView;
   public DisclaimerAdapter adapter;
   public MaterialButton acceptButton;

   /**
    *
    * @param  title
    * @param  description
    */
   public final void addSubHeader(final String title, final String description) {
      // Appends at the end and announces only that one position, so DisclaimerItemAnimator slides
      // in just the new row; with 3 items present the new one goes to index 3. The adapter exists
      // only after onCreate has run.
      DisclaimerItem disclaimerItem = new DisclaimerItem();
      disclaimerItem.type = DisclaimerItem.ItemType.SUB_HEADER_VIEW;
      disclaimerItem.title = title;
      disclaimerItem.description = description;
      int start = adapter.items.size();
      adapter.items.add( disclaimerItem );
      adapter.notifyItemRangeInserted( start, 1 );
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestNoTitle();
      View rootView = inflater.inflate( R.layout.disclaimer_dialog_fragment, container, false );
      recyclerView = (RecyclerView) rootView.findViewById( R.id.recycler_view );
      // Fixed size tells RecyclerView that inserting rows does not change its own size, so it can
      // skip a full layout pass.
      recyclerView.setHasFixedSize( true );
      LinearLayoutManager layoutManager = new LinearLayoutManager( getActivity() );
      recyclerView.setLayoutManager( layoutManager );
      DisclaimerItemAnimator disclaimerItemAnimator = new DisclaimerItemAnimator();
      recyclerView.setItemAnimator( disclaimerItemAnimator );
      recyclerView.setAdapter( adapter );

      acceptButton = (MaterialButton) rootView.findViewById( R.id.accept_button );
      Analytics.stylePositiveButton( acceptButton, ResourceProvider.instance
                                         .getText( R.string.alias_global_usermsgbuttonagreementaccept_txt ));
      acceptButton.setOnClickListener( new View.OnClickListener() {
         @Override
         public void onClick( View v ) {
            dismiss();
         }
      } );

      return rootView;
   }

   @Override
   public final void onCreate( Bundle savedInstanceState ) {
      super.onCreate( savedInstanceState );
      // A retained instance keeps the same adapter and items across configuration changes, and
      // onCreate is not run again then, so populateItems fills the list once.
      setRetainInstance( true );
      adapter = new DisclaimerAdapter();
      populateItems();
   }

   // Supplies the initial items; this base version has none and throws.
   public void populateItems() {
      throw null;
   }
}
