package app.cards;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import rx.Observable;

import java.lang.ref.WeakReference;

/**
 * Represents an asynchronous task that downloads a card image associated with a {@link BankCard}.
 */
public class CardImageLoadTask extends AsyncTask<BankCard, Void, Drawable> {

    public BankCard card;

    // These should be weak refs because we don't want reconfigurations to leak memory.
    public WeakReference<ImageView> imageViewRef;
    public WeakReference<ProgressBar> progressBarRef;

    /**
     * Creates a new {@link AsyncTask} that downloads the card graphic.
     */
    public CardImageLoadTask(BankCard card, ImageView cardImage, ProgressBar cardImageProgress) {
        // Associate the card image and progress bar with the view layer.
        this.card = card;
        // Both views are tagged with this card's hash. If a view is rebound to another card
        // meanwhile, onPostExecute sees a different tag and leaves that view alone.
        cardImage.setTag(card.hashCode());
        cardImageProgress.setTag(card.hashCode());
        this.imageViewRef = new WeakReference<>(cardImage);
        this.progressBarRef = new WeakReference<>(cardImageProgress);
    }

    /**
     * The card comes from the constructor and the varargs are ignored, so execute() is called with
     * no arguments. The card's imageUrl is passed as the fetch's server URL.
     */
    @Override
    public Drawable doInBackground(BankCard... bankCards) {
        // Fetch the card image, falling back to the placeholder on any error.
        return (Drawable) Observable.fromCallable(new BankCard.BankCardConverter.CardImageFetch(card.details, card
                        .imageUrl))
                        .onErrorReturn(
                                error -> App.instance
                                        .getDrawable(R.drawable.global_image_placeholder)
                        )
                        .toBlocking()
                        .first();
    }

    @Override
    public void onPostExecute(Drawable result) {
        super.onPostExecute(result);

        // Set the front and back card images.
        int hash = card.hashCode();
        // The images are cached on the card model itself, so later binds of this card skip the
        // download.
        card.frontImage = result;
        // LayerDrawable draws later layers on top, so the back image is the placeholder over the
        // front; it is shown for disabled cards.
        card.backImage = new LayerDrawable(new Drawable[]{card.frontImage, card.placeholder});

        // If the view reference is still alive update the view layer
        ImageView view = imageViewRef.get();

        if (view != null) {

            // There is an edge case where the task is executed, cards loaded, a second page loads and AsyncTask
            // completes.  This would result in the first tasks completion showing an unexpected loading bar
            // that would never disappear.
            if ((int) (progressBarRef.get().getTag()) == hash) {
                progressBarRef.get().setVisibility(View.GONE);
            }

            if ((int) view.getTag() == hash) {
                view.setImageDrawable(card.enabled ? card.frontImage : card.backImage);
            }

        }
    }

}
