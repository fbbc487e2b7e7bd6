/*
 * Bottom sheet dialog that lists action buttons. Callers fill items before the dialog is set up.
 * setupDialog then inflates the layout and passes items to a fresh ActionAdapter, which copies
 * them into its own list, so later changes to items are not shown.
 */
package app.template;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.template.adapter.ActionAdapter;
import app.template.model.ActionButton;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with a list of actions
 *
 */
public class TemplateBottomSheet extends BottomSheetDialogFragment
{
    public RecyclerView     recyclerView;
    public final List<ActionButton> items = new ArrayList<>();

    /**
     * The annotation silences the lint check for overriding this library-restricted method.
     */
    @SuppressLint( "RestrictedApi" )
    @Override
    public void setupDialog( Dialog dialog, int style )
    {
        super.setupDialog( dialog, style );

        // Inflate the content view
        View contentView = View.inflate( getContext(), R.layout.template_bottom_sheet, null );

        // Set up views
        recyclerView = contentView.findViewById( R.id.recycler_view );
        recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );

        ActionAdapter adapter = new ActionAdapter();
        adapter.setItems( items );
        recyclerView.setAdapter( adapter );

        // Put the view in the dialog
        dialog.setContentView( contentView );
    }
}
