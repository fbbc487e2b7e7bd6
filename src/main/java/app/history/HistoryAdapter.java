package app.history;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import app.accountdetails.transactions.AccountViewHolder;
import app.history.holders.DetailViewHolder;
import app.history.holders.EmptyViewHolder;
import app.history.holders.HistoryItemViewHolder;
import app.history.holders.LocationViewHolder;
import app.history.holders.MerchantHistoryViewHolder;
import app.history.holders.ProgressViewHolder;
import app.history.holders.ScheduledItemViewHolder;
import app.history.holders.SectionHeaderViewHolder;
import app.history.holders.TransactionDetailViewHolder;
import app.history.holders.TransactionHeaderViewHolder;
import app.history.holders.TransactionViewHolder;
import app.history.holders.WebItemViewHolder;
import app.history.listeners.ItemMenuListener;
import app.history.listeners.PageCallback;
import app.history.listeners.PageLoadListener;
import app.history.model.ListenerHolder;

import java.util.Comparator;
import java.util.List;
import app.util.StringUtils;


/**
 * Custom Adapter for working with Historical Transactions and Transfers. This class provides all of the methods we need to render the correct Card for
 * our Transaction/Transfer list.
 *
 * @param <T> Object to display
 */
public class HistoryAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //Constants ======= ===========================================================================

    /**
     * Enum for the different Card types of the incoming data.
     */
    public enum ViewType {
        /**
         * Shows when there's no data to display
         */
        EMPTY_VIEW,

        /**
         * No object specific views set
         */
        DEFAULT,

        /**
         * Display transfer details.
         */
        TRANSFER,

        /**
         * Show Payee Details.
         */
        PAYEE,

        /**
         * Show Approval Item.
         */
        APPROVAL,

        /**
         * Account Details.
         */
        ACCOUNT,

        /**
         * Transaction details.
         */
        TRANSACTION,

        /** Sub header used to separate content into sections. */
        SUB_HEADER,

        /**
         * Show loading indicator when we have not yet loaded data into dataset or data set specifies loading state. For example when we're paginating and
         * loading more data
         */
        LOADING_INDICATOR,

        /** Items with image field. */
        PAYEE_WITH_IMAGE,

        /** Location Card. */
        LOCATION,

        /** Image with single action */
        IMAGE_ACTION,

        /** Card with nested content sections. */
        NESTED_CONTAINER
    }

    //Internal Variables ==========================================================================

    //Dataset that hold the data that we are going to visualize
    public final List<T> items;

    //Force the Adapter to use a certain view type
    public ViewType forcedViewType;

    //Track the loading state
    public boolean loading = false;
    public boolean loaded = false;

    //Notified when an item is clicked
    public PageCallback<T> clickListener;

    public PageLoadListener<T> actionListener;

    public ItemMenuListener<T> optionsListener;

    //Interface ===================================================================================

    public HistoryAdapter( List<T> items ) {
        // The adapter keeps and mutates this list itself: setItems clears and refills it rather
        // than replacing the reference.
        this.items = items;
    }

    //RecyclerView.Adapter ------------------------------------------------------------------------

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        // viewType is a ViewType ordinal from getItemViewType, so reordering the enum changes
        // every type number; a value outside the enum throws ArrayIndexOutOfBoundsException before
        // the switch is reached.
        boolean attachToRoot = false;
        RecyclerView.ViewHolder holder;
        View v;

        //Get the type of Transaction we are going to use
        switch ( ViewType.values()[viewType] ) {

            // Empty, loading and nested-container cards return early, so they never get click,
            // options or action listeners.
            case EMPTY_VIEW:
                v = StringUtils.inflate( parent, R.layout.history_empty_view, parent, attachToRoot );
                return new EmptyViewHolder( v );

            case TRANSACTION:
                //Inflate the Card
                v = StringUtils.inflate( parent, R.layout.history_transaction_item, parent, attachToRoot );

                //Cast the View Holder
                holder = new TransactionDetailViewHolder( v );
                break;

            case TRANSFER:
                v = StringUtils.inflate( parent, R.layout.history_transfer_item, parent, attachToRoot );

                holder = new ScheduledItemViewHolder( v );
                break;

            case PAYEE:
                v = StringUtils.inflate( parent, R.layout.history_payee_item, parent, attachToRoot );

                holder = new HistoryItemViewHolder( v );
                break;

            case APPROVAL:
                v = StringUtils.inflate( parent, R.layout.history_approval_item, parent, attachToRoot );

                holder = new WebItemViewHolder( v );
                break;

            case ACCOUNT:
                v = StringUtils.inflate( parent, R.layout.history_account_item, parent, attachToRoot );

                holder = new AccountViewHolder( v );
                break;

            case SUB_HEADER:
                v = StringUtils.inflate( parent, R.layout.history_subheader_item, parent, attachToRoot );

                holder = new TransactionHeaderViewHolder( v );
                break;

            case LOADING_INDICATOR:
                v = StringUtils.inflate( parent, R.layout.history_loading_item, parent, attachToRoot );

                return new ProgressViewHolder( v );
            case PAYEE_WITH_IMAGE:
                v = StringUtils.inflate( parent, R.layout.history_image_item, parent, false );

                holder = new MerchantHistoryViewHolder( v );
                break;
            case LOCATION:
                v = StringUtils.inflate( parent, R.layout.history_location_item, parent, false );

                holder = new LocationViewHolder( v );
                break;
            case DEFAULT:
                v = StringUtils.inflate( parent, R.layout.history_default_item, parent, attachToRoot );

                holder = new TransactionViewHolder( v );
                break;

            case IMAGE_ACTION:
                v = StringUtils.inflate( parent, R.layout.item_merchant_details, parent, attachToRoot );
                holder = new DetailViewHolder( v );
                break;

            case NESTED_CONTAINER:
                v = StringUtils.inflate( parent, R.layout.item_detail_category, parent, attachToRoot );
                return new SectionHeaderViewHolder( v );

            // Reached only if a ViewType constant is added without a case here.
            default:
                throw new IllegalArgumentException( "Unsupported view type for history card " + viewType );
        }

        // Only holders created after the listener fields are set get listeners; holders created
        // earlier keep whatever they had.
        setupItemListeners( v, holder );
        //Return the view holder.
        return holder;
    }

    /**
     * Wires the item click, the options_button and the action_button; a layout lacking a button
     * simply skips it. Each callback gets the whole item list plus the position read at click
     * time.
     */
    public final void setupItemListeners( View v, final RecyclerView.ViewHolder viewHolder ) {

        if ( clickListener != null ) {
            //Set up listener on the object.
            v.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick( View v ) {
                            // The position is read on each click so a moved item reports its
                            // current index; it is -1 while the holder is being removed.
                            clickListener.onPageReady( HistoryAdapter.this.items, viewHolder.getAdapterPosition() );
                        }
                    }
            );
        }

        if ( optionsListener != null ) {
            ImageButton optionsButton = (ImageButton) v.findViewById( R.id.options_button );
            if ( optionsButton != null ) {
                optionsButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick( View clickedView ) {
                                //The anchor lives in the item view, not in the clicked button
                                View anchor = v.findViewById( R.id.pop_up_menu_anchor_view );
                                PopupMenu menu = new PopupMenu( v.getContext(), anchor );
                                optionsListener.showItemMenu( menu, items, viewHolder.getAdapterPosition() );
                            }
                        }
                );
            }
        }

        if ( actionListener != null ) {
            MaterialButton actionButton = (MaterialButton) v.findViewById( R.id.action_button );
            if ( actionButton != null ) {
                actionButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick( View v ) {
                                actionListener.onPageLoaded( HistoryAdapter.this.items, viewHolder.getAdapterPosition() );
                            }
                        }
                );
            }
        }

    }

    @Override
    public final int getItemViewType( int position ) {
        // Loading and empty rows sit at or past items.size(), so they must be checked before
        // items.get, which would throw for those positions.
        if ( isLoadingPosition( position ) ) {
            return ViewType.LOADING_INDICATOR.ordinal();
        }

        if ( isEmptyPosition( position ) ) {
            return ViewType.EMPTY_VIEW.ordinal();
        }

        // A forced type overrides every item's own type, but not the loading or empty row.
        if ( forcedViewType != null ) {
            return forcedViewType.ordinal();
        }

        // Items implementing ListenerHolder pick their card through the ordinal of their listener
        // value.
        if ( items.get( position ) instanceof ListenerHolder ) {
            ListenerHolder holder = ( (ListenerHolder) items.get( position ) );
            return holder.listener.ordinal();
        }

        return ViewType.DEFAULT.ordinal();
    }

    @Override
    public final void onBindViewHolder( final RecyclerView.ViewHolder viewHolder, int position ) {
        //If we're displaying the Loading/empty Indicator item then just return.
        if ( isEmptyPosition( position ) || isLoadingPosition( position ) ) {
            return;
        }

        //Cast the view holder and bind it to our data.

        T item = items.get( position );
        bindViewHolder( viewHolder, item );

    }

    public void bindViewHolder( RecyclerView.ViewHolder viewHolder, T item ) {

        throw null;
    }

    /**
     * Check if the specified position corresponds to the "loading indicator" item.
     */
    public final boolean isLoadingPosition( int position ) {
        //We've either not loaded anything yet or the last item (loading indicator).
        return ( loading && isEmpty() && !loaded && position >= items.size() ) ||
               ( loading && !isEmpty() && position >= items.size() );
    }

    /**
     * Check if the specified position corresponds to the "empty view" item.
     */
    public final boolean isEmptyPosition( int position ) {
        // Only after a load has finished with no items. Example: with loading true, an empty list
        // and loaded true, getItemCount is 1 and position 0 is not a loading position, so the
        // empty card shows instead of a spinner.
        return isEmpty() && loaded && position >= items.size();
    }

    /**
     * Check if dataset is empty.
     *
     * @return if the underlying data set is empty
     */
    public final boolean isEmpty() {
        return items.size() == 0;
    }

    /**
     * Set the new items to be displayed by the Adapter
     *
     * @param newList The new list that we are going to populate our UI with
     */
    public final void setItems( List<T> newList ) {
        //Now that we have data we assume we're not loading anything
        //And update our state accordingly
        loaded = true;
        // loaded is set first and setLoading(false) runs while items still holds the old data, so
        // the loading row's removal is notified at the old size.
        setLoading( false );

        //If the current items and the new items are the same do nothing.
        //Unless we have an empty list in which case we want to update the UI.
        if ( items.equals( newList ) && !newList.isEmpty() ) {
            // Equal non-empty data is ignored; an empty list always goes through so the empty card
            // can replace a loading row.
            return;
        }

        //Get the current size of our dataset
        int size = items.size();

        //Remove all current data from our adapter
        items.clear();
        //Inform system
        if ( size != 0 ) {

            //normal behavior
            //Notify the adapter that the dataset as changed
            notifyItemRangeRemoved( 0, size );
        }
        else {
            //special case: the view type differs depending on whether the list is empty or not.
            //Hence we have to update the View type when the last item (the empty view) is removed
            notifyItemRangeRemoved( 0, 1 );
        }

        // An empty result needs a full refresh because the one remaining row changes type to the
        // empty card.
        if ( newList.isEmpty() ) {
            notifyDataSetChanged();
        }
        else {
            //Reset the loading and loaded state, because we have new items
            loaded = true;
            setLoading( false );

            //Set the new data using standard methods
            int newSize = items.size();

            //Add all of the new items using the specified list.
            items.addAll( newList );

            //Notify that we've updated our dataset
            notifyItemRangeInserted( newSize, newList.size() );
        }
    }

    /**
     * Let the Adapter know that we are loading content.
     *
     * @param loading state to set the adapter to
     */
    public final void setLoading( boolean loading ) {
        // Unchanged state returns early so the extra row is never inserted or removed twice.
        if ( loading == this.loading ) {
            return;
        }

        //Set the loading state to the new loading state
        this.loading = loading;

        // The loading row always sits right after the last item, at index items.size().
        if ( loading ) {
            //Let the system know that we're added an item
            notifyItemRangeInserted( items.size(), 1 );
        }
        else {
            //Let the system know that we're removing an item
            notifyItemRangeRemoved( items.size(), 1 );
        }
    }

    @Override
    /**
     * Get total item count.
     *
     * @return number of items to display, including the loading or empty item
     */
    public final int getItemCount() {
        // Loading adds one trailing row: 5 items while loading gives 6.
        if ( loading ) {
            return items.size() + 1;
        }

        // After a load with no items a single empty card is shown; before the first load an empty
        // list gives 0 rows.
        if ( isEmpty() && loaded ) {
            return 1;
        }

        return items.size();
    }

    //Base functionality ========================================================================

    /** Sort our items based on the provided comparator. */
    public void sort( Comparator<T> comparator ) {

    }
}
