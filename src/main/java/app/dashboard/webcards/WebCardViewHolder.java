/*
 * Holds the card container and the WebView inside one inflated row, looked up once by id, so the
 * adapter can load the page and resize the card on each bind.
 */
package app.dashboard.webcards;

import android.view.View;
import android.webkit.WebView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

public class WebCardViewHolder extends RecyclerView.ViewHolder {

    public CardView cardView;
    public WebView webView;

    public WebCardViewHolder(View v) {
        super(v);
        cardView = (CardView) v.findViewById(R.id.card_view);
        webView = (WebView) v.findViewById(R.id.content);
    }

    /**
     * @return the cardView
     */
    public CardView getCardView() {
        return cardView;
    }

}
