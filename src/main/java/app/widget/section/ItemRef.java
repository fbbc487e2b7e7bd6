package app.widget.section;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.util.StringUtils;

/**
 * One section of a sectioned list: a header row followed by the rows of the section's adapter.
 * Header row has view type 0, section rows view type 1. The header shows the given texts, joined
 * by spaces in the title colour, on the given background, with the given padding in dp.
 */
public class ItemRef {

    public final BaseAdapter adapter;
    public final int backgroundImageId;
    public final int backgroundColorId;
    public final String[] texts;
    public final int[] textColors;
    public final int padding;

    public ItemRef(BaseAdapter adapter, int backgroundImageId, int backgroundColorId,
                   String title, int titleColor, String text2, int text2Color,
                   String text3, int text3Color, String text4, int text4Color, int padding) {
        this.adapter = adapter;
        this.backgroundImageId = backgroundImageId;
        this.backgroundColorId = backgroundColorId;
        this.texts = new String[]{title, text2, text3, text4};
        this.textColors = new int[]{titleColor, text2Color, text3Color, text4Color};
        this.padding = padding;
    }

    public Object getItem(int position) {
        return position == 0 ? texts[0] : adapter.getItem(position - 1);
    }

    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (position > 0) {
            return adapter.getView(position - 1, convertView, parent);
        }
        View header = StringUtils.inflate(parent, R.layout.history_subheader_item, parent, false);
        View frame = header.findViewById(R.id.main_view_frame);
        frame.setBackgroundColor(ResourceProvider.instance.getColor(backgroundColorId));
        new DrawableLoader().loadBackground(frame, backgroundImageId, null);
        int pixels = (int) (padding * parent.getResources().getDisplayMetrics().density);
        frame.setPadding(pixels, pixels, pixels, pixels);
        TextView title = header.findViewById(R.id.title);
        StringBuilder text = new StringBuilder();
        for (String part : texts) {
            if (part != null) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        title.setText(text);
        title.setTextColor(textColors[0]);
        return header;
    }
}
