/*
 * Binds each card in a list to a row. A row shows the card-number label and the card's email
 * field, a lock icon, an instruction hint and image chosen by the card's hidden flag, and a grid
 * of option buttons for the card's tags. Every holder created gets the fragment and both dialog
 * handlers, and each holder passes the lock handler to its own options adapter. onBindViewHolder
 * repoints that adapter at the bound card and sizes the grid's columns.
 */
package app.cards.list;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.cards.legacy.CardsFragment;
import app.dialog.ResultDialog;
import app.payments.model.mailbox.Mailbox;
import app.payments.model.mailbox.MailboxList;
import app.payments.parser.PaymentJsonParser;

import java.util.ArrayList;
import java.util.List;
import app.util.StringUtils;

@Deprecated
public class CardListAdapter extends RecyclerView.Adapter
{
    public List<Mailbox> cards;

    public ResultDialog toggleHandler;
    public ResultDialog lockHandler;

    public CardsFragment parentFragment;
    /**
     * A null mailbox list becomes an empty list, so getItemCount returns 0. Otherwise the list is
     * stored by reference, not copied.
     */
    public CardListAdapter(CardsFragment fragment, MailboxList bankCards, ResultDialog toggleActionHandler, ResultDialog lockActionHandler) {
        super();

        toggleHandler = toggleActionHandler;
        lockHandler = lockActionHandler;
        parentFragment = fragment;
        List<Mailbox> all = bankCards.mailboxes;

        if (all == null) all = new ArrayList<>();

        this.cards = all;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CardViewHolder cardHolder = (CardViewHolder) holder;
        Mailbox card = cards.get(position);

        // The accessibility text is the card-number label, a space, and the ending text that
        // formatWithSpacedDigits formats with the card's email field.
        String cardSuffix = ResourceProvider.instance.getText( R.string.alias_ending_accessibility_txt );
        cardSuffix = PaymentJsonParser.formatWithSpacedDigits(cardSuffix, card.email);

        cardHolder.itemRoot.setContentDescription(ResourceProvider.instance.getText( R.string.alias_cards_labelcardnumber_txt )
            .concat(" ").concat(cardSuffix));

        cardHolder.card = card;

        cardHolder.nameView.setText(ResourceProvider.instance.getText( R.string.alias_cards_labelcardnumber_txt ));

        cardHolder.numberView.setText(card.email);
        cardHolder.lockIcon.setVisibility(card.isEnabled() ? View.VISIBLE : View.GONE);

        // The hidden flag picks the instruction text, which is also used as the image description,
        // and decides whether the image theme comes from the subtitle or the title.
        int instructionResource = card.hidden ? R.string.alias_cards_slider_interaction_hint_enabled_txt : R.string.alias_cards_slider_interaction_hint_disabled_txt;
        cardHolder.instructionsView.setText(ResourceProvider.instance.getText( instructionResource));
        cardHolder.cardImage.setContentDescription(ResourceProvider.instance.getText( instructionResource));

        String cardTheme = card.hidden ? card.getSubtitle() : card.getTitle();

        // Only reload the image when the theme changed
        if (!cardTheme.equals(cardHolder.cardImage.getTag(R.id.mainCardImageView))) {
            // The view tag records the theme last loaded into this recycled image view, and the
            // URL is the localized base text followed by the theme.
            String urlpath=ResourceProvider.instance.getLocalizedText(R.string.alias_cardimagesurl) + cardTheme;
            Glide.with(cardHolder.parentFragment).load(urlpath).into(cardHolder.cardImage);
            cardHolder.cardImage.setTag(R.id.mainCardImageView, cardTheme);
        }

        GridView cardOptions = cardHolder.optionsGrid;
        CardOptionsAdapter adapter = (CardOptionsAdapter) cardOptions.getAdapter();
        // The recycled holder's grid adapter is repointed at this card and its tags, and set on
        // the grid again: a row bound while off screen does not hear a data change, and its grid
        // would keep the buttons, and listeners, of the card it showed before.
        adapter.card = cardHolder.card;
        adapter.options = adapter.card.getTags();
        cardOptions.setAdapter(adapter);

        DisplayMetrics metrics = cardHolder.itemView.getResources().getDisplayMetrics();
        int totalWidth = metrics.widthPixels;
        int availableWidth = totalWidth;

        int columnWidth = cardOptions.getRequestedColumnWidth();
        int spacing = cardOptions.getRequestedHorizontalSpacing();

        // Columns are the screen width divided by column width plus spacing, capped at the option
        // count. For example, 1080 pixels with 200-pixel columns and 40 spacing gives 4, a card
        // with 2 tags gets 2, and a card with no tags gets 0.
        int columns = availableWidth / (columnWidth + spacing);

        columns = Math.min(cardOptions.getAdapter().getCount(), columns);
        cardOptions.setNumColumns(columns);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView = StringUtils.inflate(parent, R.layout.list_item_card_legacy, parent, false);
        CardViewHolder holder = new CardViewHolder(rootView, parentFragment, toggleHandler, lockHandler);
        return holder;

    }

    @Override
    public int getItemCount() {

        return cards.size();

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
