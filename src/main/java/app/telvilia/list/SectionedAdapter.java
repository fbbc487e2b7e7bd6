package app.telvilia.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.account.activity.Activity;
import app.alias.ResourceProvider;
import app.model.ScopedItem;

import com.dortevik.pioneer.R;

import app.widget.section.ItemRef;

import java.util.ArrayList;
import java.util.List;

import app.account.activity.ActivityFeed;

/**
 * Sectioned adapter: a wrapper adapter holding one sub-adapter per date section,
 * each entry carrying the offset of its section.
 */
public class SectionedAdapter extends BaseAdapter
{

    /**
     * One entry per visible row. Each entry points to its section's ItemRef and to the row where
     * that section starts.
     */
    public List<ScopedItem> entries;
    public ActivityFeed allOffers;

    /**
     * A null feed gives an adapter with no rows.
     */
    public SectionedAdapter(ActivityFeed offers)
    {
        if(offers == null) {
            entries = new ArrayList<ScopedItem>(0);
        }
        else {
            allOffers = offers;
            entries = new ArrayList<ScopedItem>();
            //Used to store each activity list grouped by date
            List<List<Activity>> sectionedLists = new ArrayList<List<Activity>>();

            for (String key : allOffers.getDates()) {
                sectionedLists.add(allOffers.getActivities(key));
            }

            for(List<Activity> list : sectionedLists)
            {
                ActivityListAdapter adapter = new ActivityListAdapter(list);

                // Each date group must hold at least one activity, because the header text is its
                // first item's date.
                String date = list.get(0).getDate();

                // Manually making a Section Header out of an adapter
                ItemRef adapterRef = new ItemRef(
                        adapter,
                        R.string.alias_transactionslist_transactionsubheaderbackground_img,
                        R.string.alias_transactionslist_transactionsubheaderbackgroundcolor_txt,
                        date,
                        ResourceProvider.instance.getColor(R.string.alias_telvilia_activity_date_header_font_color_txt),
                        null,
                        0,
                        null,
                        0,
                        null,
                        0,
                        4
                );

                //One entry per row of the section: the header plus each item
                ScopedItem headerEntry = new ScopedItem(adapterRef, entries.size());

                // Adds list.size() + 1 entries, all sharing the section's start offset. With
                // sections of 3 and 2 items, rows 0-3 carry offset 0 and rows 4-6 carry offset 4.
                for (int i = 0; i<= list.size(); i++)
                {
                    entries.add(headerEntry);
                }
            }
        }
    }

    @Override
    public int getViewTypeCount()
    {
        // The values returned by each ItemRef's getItemViewType must stay in 0..1 to fit this
        // count.
        return 2;
    }

    /**
     * Responsible for how many elements are in the data set we will show
     * @return number of rows, headers included
     */
    @Override
    public int getCount()
    {
        return entries.size();
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public Object getItem(int position)
    {
        ScopedItem entry = entries.get(position);
        // Converts to a position inside the section. With the sections above, row 5 becomes
        // position 1 of the second section.
        return entry.item.getItem(position - entry.index);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        ScopedItem entry = entries.get(position);
        return entry.item.getItemViewType(position - entry.index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ScopedItem entry = entries.get(position);
        return entry.item.getView(position - entry.index, convertView, parent);
    }

}
