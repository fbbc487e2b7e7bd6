/*
 * Recycler adapter for the detail rows. Each TemplateItem's type ordinal serves as its view type.
 * onCreateViewHolder maps that ordinal back to a layout and holder, and onBindViewHolder fills the
 * holder from the item's label and text fields, hiding optional text that is null. addItem appends
 * one item and reports the insertion; removals are made on the public list directly.
 */
package app.template.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.res.Analytics;
import ui.template.footer.holder.EmptyHolder;
import ui.template.footer.holder.IconLabelHolder;
import ui.template.footer.holder.IconValueHolder;
import ui.template.footer.holder.LabelValueBasicHolder;
import ui.template.footer.holder.LabelValueHolder;
import ui.template.footer.holder.LabelValueTintHolder;
import ui.template.footer.holder.MultiLineHolder;
import ui.template.footer.holder.SeparatorHolder;
import ui.template.footer.holder.ThreeLabelHolder;
import ui.template.footer.holder.ThreeLabelSeparatorHolder;
import app.template.model.TemplateItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the template items
 *
 */
public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The list is public so callers can remove from it directly. Every change must be followed by
     * a matching notify call, or the rows fall out of step with the list.
     */
    public final List<TemplateItem> items = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewFieldType )
    {
        // The view type is the enum ordinal from getItemViewType. TEXT_VALUE_VIEW and STATUS_VIEW
        // share one layout and holder, while SPACE_VIEW and any other unlisted type get an empty
        // spacer holder.
        switch ( TemplateItem.ViewType.values()[ viewFieldType ] )
        {
            case HISTORY_VIEW:
                return new ThreeLabelSeparatorHolder( inflate( parent, R.layout.template_history ) );
            case CONTENT_HISTORY_VIEW:
                return new ThreeLabelHolder( inflate( parent, R.layout.template_content_history ) );
            case CONTENT_HEADER_VIEW:
                return new LabelValueTintHolder( inflate( parent, R.layout.template_content_header ) );
            case TEXT_VALUE_VIEW:
            case STATUS_VIEW:
                return new LabelValueBasicHolder( inflate( parent, R.layout.template_text ) );
            case LABEL_PICTURE_VIEW:
                return new IconLabelHolder( inflate( parent, R.layout.template_picture ) );
            case AMOUNT_VIEW:
                return new LabelValueHolder( inflate( parent, R.layout.template_amount ) );
            case MULTILINE_VIEW:
                return new MultiLineHolder( inflate( parent, R.layout.template_multiline ) );
            case TITLE_VIEW:
                return new IconValueHolder( inflate( parent, R.layout.template_title ) );
            case SEPARATOR_VIEW:
                return new SeparatorHolder( inflate( parent, R.layout.template_separator ) );
            default:
                return new EmptyHolder( inflate( parent, R.layout.template_space ) );
        }
    }

    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder viewHolder, int position )
    {
        final TemplateItem item = items.get( position );

        // Uses the same ordinal lookup as onCreateViewHolder, so each cast below matches the
        // holder created for that type.
        switch ( TemplateItem.ViewType.values()[ getItemViewType( position ) ] )
        {
            case HISTORY_VIEW:
            {

                ThreeLabelSeparatorHolder holder = (ThreeLabelSeparatorHolder) viewHolder;

                bindOptionalText( holder.labelOne, item.label );

                bindOptionalText( holder.labelTwo, item.text1 );

                bindOptionalText( holder.labelThree, item.text2 );

                break;
            }
            case CONTENT_HISTORY_VIEW:
            {

                ThreeLabelHolder holder = (ThreeLabelHolder) viewHolder;

                bindOptionalText( holder.labelOne, item.label );

                bindOptionalText( holder.labelTwo, item.text1 );

                bindOptionalText( holder.labelThree, item.text2 );

                break;
            }
            case CONTENT_HEADER_VIEW:
            {

                LabelValueTintHolder holder = (LabelValueTintHolder) viewHolder;

                holder.label.setText( item.label );

                // Non-null text is padded with one space on each side, so "12" becomes " 12 ";
                // null hides the value view.
                bindOptionalText( holder.value, item.text1 != null ? " " + item.text1 + " " : null );

                break;
            }
            case TEXT_VALUE_VIEW:
            case STATUS_VIEW:
            {

                LabelValueBasicHolder holder = (LabelValueBasicHolder) viewHolder;

                holder.label.setText( item.label );

                bindOptionalText( holder.value, item.text1 );

                break;
            }
            case LABEL_PICTURE_VIEW:
            {

                IconLabelHolder holder = (IconLabelHolder) viewHolder;

                bindOptionalText( holder.label, item.label );

                String picture = item.text1;
                // The string is first decoded with decodeBase64Bitmap. If that step or the load
                // throws, the code retries with loadStoredBitmap, and a failure there is not
                // caught and ends the bind.
                try
                {
                    com.bumptech.glide.Glide.with( holder.context ).asDrawable().load( Analytics.compressToJpeg( Analytics.decodeBase64Bitmap( picture ) ) ).into( holder.picture );
                }
                catch ( Exception exception )
                {
                    // Fall back to the other decoding
                    com.bumptech.glide.Glide.with( holder.context ).asDrawable().load( Analytics.compressToJpeg( Analytics.loadStoredBitmap( picture ) ) ).into( holder.picture );
                }

                break;
            }
            case AMOUNT_VIEW:
            {

                LabelValueHolder holder = (LabelValueHolder) viewHolder;

                holder.label.setText( item.label );

                bindOptionalText( holder.value, item.text1 );

                break;
            }
            case MULTILINE_VIEW:
            {

                MultiLineHolder holder = (MultiLineHolder) viewHolder;

                // The label is always overwritten, so a recycled holder keeps no earlier label.
                // Unlike the lines, a null label leaves the view visible but empty.
                if ( item.label != null )
                {
                    holder.label.setText( item.label );
                }
                else
                {
                    holder.label.setText( null );
                }

                // Lines with null text are hidden, so a row shows only as many lines as were
                // supplied.
                bindOptionalText( holder.line1, item.text1 );
                bindOptionalText( holder.line2, item.text2 );
                bindOptionalText( holder.line3, item.text3 );
                bindOptionalText( holder.line4, item.text4 );
                bindOptionalText( holder.line5, item.text5 );
                bindOptionalText( holder.line6, item.text6 );

                break;
            }
            case TITLE_VIEW:
            {

                IconValueHolder holder = (IconValueHolder) viewHolder;

                holder.label.setText( item.label );

                bindOptionalText( holder.value, item.text1 != null ? " " + item.text1 + " " : null );

                Drawable icon = item.icon;
                // The icon must be a BitmapDrawable, or the cast throws. Visibility is set in both
                // branches so a recycled holder never keeps an earlier icon state.
                if ( icon != null )
                {
                    holder.icon.setVisibility( View.VISIBLE );
                    // Loading through the application context ties the request to the app rather
                    // than to this row's screen.
                    com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with( App.instance.getApplicationContext() );
                    byte[] bytes = Analytics.compressToJpeg( ( (BitmapDrawable) icon ).getBitmap() );
                    requestManager.asDrawable().load( bytes ).into( holder.icon );
                }
                else
                {
                    holder.icon.setVisibility( View.GONE );
                }

                break;
            }
            // Separator rows have no data to bind, and SPACE_VIEW and other unlisted types are not
            // bound either.
            case SEPARATOR_VIEW:
                break;
        }
    }

    /**
     * Appends the item to the end and reports one insertion at the old size: with three items, the
     * new one lands at position 3. That insertion starts the animator's add animation.
     */
    public void addItem( TemplateItem item )
    {
        final int oldSize = items.size();
        items.add( item );
        this.notifyItemRangeInserted( oldSize, 1 );
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType( int position )
    {
        // Returns the ordinal of the item's type, which both methods above turn back into a type
        // with ViewType.values().
        return items.get( position ).type.ordinal();
    }

    // Hides the view when there is no text
    private static void bindOptionalText( TextView view, String text )
    {
        // Visibility is set in both branches so a recycled view that was hidden before is shown
        // again. An empty string stays visible.
        if ( text == null )
        {
            view.setVisibility( View.GONE );
        }
        else
        {
            view.setVisibility( View.VISIBLE );
            view.setText( text );
        }
    }

    private static View inflate( ViewGroup parent, int layout )
    {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return LayoutInflater.from( parent.getContext() ).inflate( layout, parent, false );
    }
}
