/*
 * Feeds a RecyclerView of web cards. Each SectionItem's subtitle and key-value pairs become a URL
 * loaded into the card's WebView, and its title, an aspect ratio written "width:height", sets the
 * card height. onCreateViewHolder records the screen width in dp and the density, and
 * onBindViewHolder uses both for sizing. Links inside the pages go through LinkWebViewClient.
 */
package app.dashboard.webcards;

import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.data.section.SectionItem;
import app.ui.base.BaseActivity;
import app.web.links.LinkWebViewClient;

import java.util.ArrayList;
import java.util.List;

public class WebCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<SectionItem> items;

    public BaseActivity activity;
    public int screenWidth;
    public float density;

    public WebCardAdapter(BaseActivity parent) {
        this.activity = parent;
        items = new ArrayList<>();
        // Stable ids are simply the positions, as getItemId shows, so an item's id changes if the
        // list is reordered.
        this.setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        WebCardViewHolder holder = (WebCardViewHolder) viewHolder;

        WebView webView = holder.webView;

        //create the url with GET data
        String url = items.get(position).subtitle;
        for (Pair<String, String> item : items.get(position).pairs) {
            url = new StringBuilder().append(url).append(url.contains("?") ? "&" : "?").append(item.first).append("=").append(item.second).toString();
        }

        //load the url into the web view
        webView.loadUrl(url);

        webView.setWebViewClient(new LinkWebViewClient(activity));
        webView.setWebChromeClient(new WebChromeClient());

        //set up the web settings
        WebSettings settings = holder.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        //aspect ratio of the card as "width:height"
        String aspectRatio = items.get(position).title;

        // title must hold two numbers separated by a colon; otherwise the indexing or the parsing
        // below throws.
        String dimensions[] = aspectRatio.split(":");

        //scale the card height to the screen width by the aspect ratio
        int height = (int) ((Float.parseFloat(dimensions[1]) * screenWidth) / Float.parseFloat(dimensions[0]));

        ViewGroup.LayoutParams layoutParams = holder.getCardView().getLayoutParams();
        // The dp height is converted to pixels; the 202 dp from the example above becomes 606 px
        // at density 3.0.
        layoutParams.height = (int) (height * density);
        holder.getCardView().setLayoutParams(layoutParams);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.smart_dashboard_list_item, viewGroup, false);

        WebCardViewHolder viewHolder = new WebCardViewHolder(view);

        //get the screen width and density
        DisplayMetrics displayMetrics = viewGroup.getResources().getDisplayMetrics();
        // Width in dp is pixels divided by density, so 1080 px at 3.0 gives 360. Both values are
        // refreshed each time a holder is created, before any bind uses them.
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        screenWidth = (int) widthDp;
        density = displayMetrics.density;

        // Return the view inside the ViewHolder.
        return viewHolder;
    }
}
