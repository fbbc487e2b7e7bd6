/*
 * Base screen that shows a vertical list of detail rows above a footer of action buttons. The
 * final onCreate builds the layout, the list adapter and the footer, and then calls the subclass's
 * loadContent. During loadContent, each add method wraps its values in a TemplateItem of one view
 * type and appends it to the adapter, where the row slides in from below. addActionButton and
 * updateItemText act on the footer instead of the list.
 */
package app.template;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.account.model.Account;
import bank.payments.address.PostalAddress;
import app.alias.ResourceProvider;
import app.payments.parser.PaymentJsonParser;
import app.res.Analytics;
import errors.EnumCaseError;
import text.format.DateFormats;
import text.format.MoneyFormats;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import app.template.adapter.TemplateAdapter;
import app.template.adapter.TemplateFooter;
import app.template.adapter.TemplateItemAnimator;
import app.template.model.ActionButton;
import app.template.model.TemplateItem;
import app.ui.base.BaseActivity;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;

/**
 * Template for activity screens,
 * with an adapter and a footer
 *
 */
public abstract class TemplateActivity extends BaseActivity
{
    /**
     * Both fields are null until onCreate assigns them, which happens before loadContent, so the
     * add methods work only from that point on.
     */
    public TemplateAdapter adapter;
    public TemplateFooter  footer;

    /**
     * Declared final so subclasses shape the screen only through getToolbarTitle and loadContent,
     * which run in that order after the views exist.
     */
    @Override
    public final void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // A layout with a list and a footer
        setContentView( R.layout.template_activity );
        // Background
        findViewById( android.R.id.content ).setBackgroundColor( ResourceProvider.instance.getColor( R.string.alias_template_background_color_txt ) );

        // Analytics
        Analytics.setupActionBar( this, getToolbarTitle(), false );

        // Adapter
        adapter = new TemplateAdapter();
        // Footer
        footer = new TemplateFooter( getSupportFragmentManager() );

        // Init RecyclerView
        RecyclerView recyclerView = findViewById( R.id.recycler_view );
        // The list's size does not depend on its content, so appended rows need no re-measure of
        // the list itself; new rows get the slide-up animation of TemplateItemAnimator.
        recyclerView.setHasFixedSize( true );
        recyclerView.setLayoutManager( new LinearLayoutManager( this, RecyclerView.VERTICAL, false ) );
        recyclerView.setItemAnimator( new TemplateItemAnimator() );
        recyclerView.setAdapter( adapter );

        // Init Footer
        ViewGroup container = findViewById( R.id.footer );
        container.addView( footer.createView( getLayoutInflater(), container ) );

        // Content
        loadContent();
    }


    public abstract String getToolbarTitle();

    /**
     * Called once, at the end of onCreate, to fill the list and the footer.
     */
    public abstract void loadContent();

    /**
     * The footer slot comes from the ordinal of the action's type, so it follows that enum's
     * declaration order: ordinal 1 goes to slot 1, ordinals 0, 2, 5 and 6 go to slot 2, and any
     * other ordinal, such as 3, goes to slot 0.
     */
    public void addActionButton( ActionButton action )
    {
        int index = 0;

        // Footer position depends on the action type
        switch ( action.type.ordinal() )
        {
            case 1:
                index = 1;
                break;
            case 0:
            case 2:
            case 5:
            case 6:
                index = 2;
                break;
            default:
                index = 0;
                break;
        }

        footer.addItem( action, index );
    }

    public final void addSeparator()
    {
        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.SEPARATOR_VIEW;
        adapter.addItem( item );
    }

    public final void addSpace()
    {
        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.SPACE_VIEW;
        adapter.addItem( item );
    }

    /**
     * With five rows, index 4 is removed, the size becomes 4, and position 4 is reported as
     * removed. On an empty list, remove throws IndexOutOfBoundsException.
     */
    public final void removeLastItem()
    {
        adapter.items.remove( adapter.items.size() - 1 );
        adapter.notifyItemRemoved( adapter.items.size() );
    }

    /**
     * A null or empty account description adds no row, because the value goes through
     * addTextValue.
     */
    public final void addAccount( String label, Account value )
    {
        addTextValue( label, PaymentJsonParser.describeAccount( value ) );
    }

    /**
     * The first line is the frequency name. The second line, which describes when repeats end, is
     * set only for repeating schedules that have a terminate condition. The label may be null.
     */
    public final void addSchedule( String label, FrequencySchedule schedule )
    {
        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.MULTILINE_VIEW;
        item.label = label;
        item.text1 = schedule.frequency.itemName;

        if ( !schedule.frequency.oneTime && schedule.terminateCondition != null )
        {
            String text = null;

            // NUMBER shows the option label and the count in the locale's integer format. END_DATE
            // needs a Date value, or the cast throws. Any unlisted condition throws EnumCaseError.
            switch ( schedule.terminateCondition.condition )
            {
                case NONE:
                    text = ResourceProvider.instance.getText( R.string.alias_scheduletransfer_until_cancelled_accessory_txt );
                    break;
                case NUMBER:
                    text = String.format( "%s : %s",
                            TerminateCondition.TerminateOption.NUMBER.label,
                            NumberFormat.getIntegerInstance( Analytics.getLocale() ).format( schedule.terminateCondition.value ) );
                    break;
                case END_DATE:
                    text = String.format( "%s : %s",
                            TerminateCondition.TerminateOption.END_DATE.label,
                            DateFormats.formatMedium( (Date) schedule.terminateCondition.value ) );
                    break;
                default:
                    throw new EnumCaseError( schedule.terminateCondition.condition );
            }

            item.text2 = text;
        }

        adapter.addItem( item );
    }

    // No label
    public final void addSchedule( FrequencySchedule schedule )
    {
        addSchedule( null, schedule );
    }

    // Up to six lines
    public final void addMultiline( String label, String... lines )
    {
        // Slots without a line stay null, and lines beyond six are dropped. With two lines, text1
        // and text2 are set and text3 to text6 stay null, so the adapter hides them.
        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.MULTILINE_VIEW;
        item.label = label;
        item.text1 = lines.length > 0 ? lines[ 0 ] : null;
        item.text2 = lines.length > 1 ? lines[ 1 ] : null;
        item.text3 = lines.length > 2 ? lines[ 2 ] : null;
        item.text4 = lines.length > 3 ? lines[ 3 ] : null;
        item.text5 = lines.length > 4 ? lines[ 4 ] : null;
        item.text6 = lines.length > 5 ? lines[ 5 ] : null;
        adapter.addItem( item );
    }

    /**
     * from and to become the second and third labels of the history row; the adapter hides either
     * one if it is null.
     */
    public final void addHistory( String label, String from, String to )
    {
        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.HISTORY_VIEW;
        item.label = label;
        item.text1 = from;
        item.text2 = to;
        adapter.addItem( item );
    }

    /**
     * A null amount adds no row; otherwise MoneyFormats formats the value for an amount row.
     */
    public final void addRawAmount( String label, BigDecimal value )
    {
        if ( value == null )
        {
            return;
        }

        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.AMOUNT_VIEW;
        item.label = label;
        item.text1 = MoneyFormats.formatAmount( value );
        adapter.addItem( item );
    }

    /**
     * Works like addRawAmount, but formats the value as a percent and uses the same amount row
     * type.
     */
    public final void addPercent( String label, BigDecimal value )
    {
        if ( value == null )
        {
            return;
        }

        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.AMOUNT_VIEW;
        item.label = label;
        item.text1 = MoneyFormats.formatPercent( value );
        adapter.addItem( item );
    }

    /**
     * Null or empty values add nothing. The stored text is the value's toString, so any styling on
     * a Spanned value is lost.
     */
    public final void addTextValue( String label, CharSequence value )
    {
        if ( TextUtils.isEmpty( value ) )
        {
            return;
        }

        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.TEXT_VALUE_VIEW;
        item.label = label;
        item.text1 = value.toString();
        adapter.addItem( item );
    }

    public final void addStatus( String status )
    {
        if ( TextUtils.isEmpty( status ) )
        {
            return;
        }

        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.STATUS_VIEW;
        // The label is always the fixed status label from resources.
        item.label = ResourceProvider.instance.getText( R.string.alias_fullp2p_reviewpaymentstatuslabel_txt );
        item.text1 = status;
        adapter.addItem( item );
    }

    /**
     * The address must be non-null. Line two joins the fields as city, state and code, so A, B and
     * C give "A, B C"; String.format writes a null field as the word null.
     */
    public final void addAddress( String label, PostalAddress address )
    {
        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.MULTILINE_VIEW;
        item.label = label;
        item.text1 = address.name;
        item.text2 = String.format( "%s, %s %s", address.city, address.state, address.postalCode );
        adapter.addItem( item );
    }

    public final void addTitle( String label )
    {
        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.TITLE_VIEW;
        item.label = label;
        adapter.addItem( item );
    }

    /**
     * The adapter shows non-null text padded with one space on each side.
     */
    public final void addTitle( String label, String text )
    {
        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.TITLE_VIEW;
        item.label = label;
        item.text1 = text;
        adapter.addItem( item );
    }

    public final void addContentHeader( String label, String text )
    {
        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.CONTENT_HEADER_VIEW;
        item.label = label;
        item.text1 = text;
        adapter.addItem( item );
    }

    public final void addContentHistory( String label, String text1, String text2 )
    {
        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.CONTENT_HISTORY_VIEW;
        item.label = label;
        item.text1 = text1;
        item.text2 = text2;
        adapter.addItem( item );
    }

    /**
     * The adapter decodes this string with decodeBase64Bitmap and falls back to loadStoredBitmap
     * if that throws.
     */
    public final void addPicture( String label, String image )
    {
        TemplateItem item = new TemplateItem();
        item.type = TemplateItem.ViewType.LABEL_PICTURE_VIEW;
        item.label = label;
        item.text1 = image;
        adapter.addItem( item );
    }

    /**
     * Indexes at or past the number of footer actions are ignored. Otherwise the override text is
     * set and every footer item is rebound.
     */
    public void updateItemText( String text, int index )
    {
        if ( index < footer.actions.size() )
        {
            footer.actions.get( index ).overrideText = text;
            footer.bindAll();
        }
    }
}
