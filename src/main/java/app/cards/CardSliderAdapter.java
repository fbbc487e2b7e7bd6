package app.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.list.BindableListAdapter;

import rx.subjects.Subject;

/**
 * Slider adapter: a tapped card goes to cardRelay, and binding starts an image download for any
 * card that has no front image yet.
 */
public final class CardSliderAdapter
        extends BindableListAdapter<BankCard, CardSliderAdapter.CardSliderViewHolder> {

    public final Subject<BankCard, BankCard> cardRelay;

    public CardSliderAdapter(Subject<BankCard, BankCard> cardRelay) {
        this.cardRelay = cardRelay;
    }


    @Override
    public CardSliderViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType
    ) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cards_card_slider_item, parent, false);

        // Resize card size.
        ((ViewGroup.MarginLayoutParams) (item.getLayoutParams())).width =
                (int) (parent.getMeasuredWidth() * .75);

        final CardSliderViewHolder holder = new CardSliderViewHolder(item);

        // Associate the clicked card with the current view holder.
        holder.cardImage.setOnClickListener(c -> cardRelay.onNext(holder.card));
        holder.cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        return holder;
    }


    /**
     * {@link RecyclerView.ViewHolder} tied to an individual data item. Holds references to views
     * within the item to update the graphic/textual content.
     */
    public static final class CardSliderViewHolder
            extends RecyclerView.ViewHolder
            implements BindableListAdapter.Binder {

        public final ImageView cardImage;
        public final TextView numberText;
        public final TextView statusText;
        public final ProgressBar progressBar;
        public BankCard card;

        public CardSliderViewHolder(View item) {
            super(item);
            // Find relevant views.
            cardImage = item.findViewById(R.id.cardImage);
            progressBar = item.findViewById(R.id.cardImage_progress);
            statusText = item.findViewById(R.id.statusToggleHelpText);
            statusText.setTextColor(
                    ResourceProvider.instance.getColor(R.string.alias_cards_accountnamecolor_txt)
            );
            numberText = item.findViewById(R.id.cardNumber);
            numberText.setTextColor(
                    ResourceProvider.instance.getColor(R.string.alias_cards_accountnamecolor_txt)
            );
        }

        @Override
        public void bind(Object data) {
            card = (BankCard) data;

            ResourceProvider r = ResourceProvider.instance;
            final String enabledText =
                    r.getText(R.string.alias_cards_slider_interaction_hint_enabled_txt);
            final String disabledText =
                    r.getText(R.string.alias_cards_slider_interaction_hint_disabled_txt);

            // Set the card number
            numberText.setText(card.title);
            // Set the hint text
            statusText.setText((card.enabled ? enabledText : disabledText));

            // Check to see if the front card image has been downloaded yet.
            if (card.frontImage == null) {
                // Set the background image to null.
                cardImage.setImageDrawable(null);

                // Show the progress bar.
                progressBar.setVisibility(View.VISIBLE);

                // Initiate a task to download the card image.
                new CardImageLoadTask(
                        card,
                        cardImage,
                        progressBar
                ).execute();
            } else {
                progressBar.setVisibility(View.GONE);
                // Disabled cards show backImage, which is the placeholder drawn over the front
                // image.
                cardImage.setImageDrawable(card.enabled ? card.frontImage : card.backImage);
            }
        }
    }

}
