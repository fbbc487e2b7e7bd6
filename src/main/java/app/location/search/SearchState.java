/*
 * Holds a location search's text, branch type and listener, and encodes them with two flags into
 * the URI query string that SearchFilter parses in performFiltering. freshText marks text not yet
 * searched remotely, and locationText marks text already resolved to a map location. Changes go
 * through SearchStateBuilder, whose setText resets both flags whenever the text changes.
 */
package app.location.search;

import android.net.Uri;
import android.widget.Filter;

import androidx.annotation.Nullable;

import app.locator.Branch;

import java.lang.ref.WeakReference;

public final class SearchState
{
    public SearchState(@Nullable String text, Branch.BranchType locationType, Filter.FilterListener listener)
    {
        this.text = text;
        this.locationType = locationType;
        // Held weakly so the state does not keep the listener alive; get() may later return null.
        this.listener = new WeakReference<>(listener);
        // A new state always counts as fresh, with locationText false.
        freshText = true;
    }

    @Override
    public String toString()
    {
        Uri.Builder builder = new Uri.Builder();

        if(text != null)
        {
            builder.appendQueryParameter("RAW_TEXT", text);
        }

        if(locationType != null)
        {
            builder.appendQueryParameter("LOCATION_TYPE", locationType.name());
        }

        builder.appendQueryParameter("FRESH_TEXT", String.valueOf(freshText));
        builder.appendQueryParameter("LOCATION_TEXT", String.valueOf(locationText));

        // E.g. text "main st", type BOTH, fresh:
        // ?RAW_TEXT=main%20st&LOCATION_TYPE=BOTH&FRESH_TEXT=true&LOCATION_TEXT=false; a null text
        // or type leaves its parameter out.
        return builder.build().toString();
    }

    private SearchState(SearchStateBuilder builder)
    {
        text = builder.text;
        locationType = builder.locationType;
        listener = builder.listener;

        freshText = builder.freshText;
        locationText = builder.locationText;
    }

    public boolean freshText;
    public boolean locationText;

    public final String text;
    public final Branch.BranchType locationType;
    public final WeakReference<Filter.FilterListener> listener;

    public SearchStateBuilder toBuilder()
    {
        SearchStateBuilder builder = new SearchStateBuilder();
        // setText on an empty builder marks fresh, so the flags are copied after it to restore the
        // original values.
        builder.setText(text);
        builder.freshText = freshText;
        builder.locationText = locationText;
        builder.locationType = locationType;
        // Makes a new weak reference from the current referent, which may already be null.
        builder.setListener(listener.get());
        return builder;
    }

    public static final class SearchStateBuilder
    {
        public String text;
        public Branch.BranchType locationType;
        public WeakReference<Filter.FilterListener> listener;
        public boolean freshText;
        public boolean locationText;

        public SearchStateBuilder setText(String text)
        {
            // Null or unchanged text leaves both flags as they were.
            if(text != null && !text.equals(this.text))
            {
                this.freshText = true;
                this.locationText = false;
            }

            this.text = text;

            return this;
        }

        public SearchStateBuilder setListener(Filter.FilterListener listener) {
            this.listener = new WeakReference<>(listener);

            return this;
        }

        public SearchState build()
        {
            return new SearchState(this);
        }
    }
}
