package app.locations.adapters;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryAdapter;
import app.history.holders.DetailViewHolder;
import app.locator.ContactOption;

import java.util.List;

/**
 * An Adapter like {@link HistoryAdapter} used for location contact details
 **/
public class ImageActionAdapter extends HistoryAdapter {

    /**
     * Every row uses the image-action view type regardless of item, so holders bound here are
     * always DetailViewHolder.
     */
    public ImageActionAdapter(List data) {
        super(data);
        forcedViewType = ViewType.IMAGE_ACTION;
    }

    /**
     * {@inheritDoc}
     * bind the detail options to their respective view holders
     **/
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object valueToBind) {
        // Items must be ContactOption; any other type throws ClassCastException here.
        ContactOption contactOption = (ContactOption) valueToBind;
        DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
        detailViewHolder.bind(contactOption);
    }

}
