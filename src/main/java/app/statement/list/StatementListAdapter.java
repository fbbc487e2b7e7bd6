/*
 * Adapter for an expandable list in which each group is a statement account and each child is an
 * attachment under that group. The group count comes from groupKeys, but group rows read accounts
 * at the same position, so the two lists must stay aligned index by index. Children are found by
 * taking a group's key and looking it up in childrenByGroup. An empty child list is shown as one
 * message row rather than as no rows. Views are recycled, so every bind resets both the text and
 * the colours.
 */
package app.statement.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.payments.model.message.Attachment;
import app.payments.model.message.StatementAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.util.StringUtils;

/**
 * Expandable list of statements, grouped by account.
 */
public class StatementListAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to get the LayoutInflater system service.
     */
    public final Context context;
    /**
     * Maps a group key to its attachments. An empty list is drawn as one no-statements row; a
     * missing key gives zero children.
     */
    public HashMap<String, List<Attachment>> childrenByGroup;
    public List<StatementAccount> accounts;
    /**
     * Indexed by group position, and its size is the group count, so each position also needs an
     * entry in accounts.
     */
    public List<String> groupKeys;

    /**
     * Starts with no groups: both groupKeys and childrenByGroup are empty here.
     */
    public StatementListAdapter(Context context, List<StatementAccount> accounts) {
        super();
        this.accounts = accounts;
        this.context = context;
        this.groupKeys = new ArrayList<>();
        this.childrenByGroup = new HashMap<>();
    }


    @Override
    public Attachment getChild(int groupPosition, int childPosititon) {
        // Needs a list for the group's key; a missing key throws NullPointerException, and a
        // position past the list's end throws IndexOutOfBoundsException.
        return this.childrenByGroup.get(this.groupKeys.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which is why hasStableIds reports false.
        return childPosition;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Inflate only when there is no recycled view to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.statement_list_item_child, null);
        }
        TextView lblListHeader = convertView.findViewById(com.dortevik.pioneer.R.id.lblListItem);
        String text;
        List<Attachment> children = childrenByGroup.get(this.groupKeys.get(groupPosition));
        // An empty list still reports one child, so position 0 shows the message instead of
        // calling getChild, which would throw on the empty list.
        if (children == null || children.isEmpty()) {
            text = ResourceProvider.instance.getText(R.string.alias_statements_no_statements_message_txt);
        } else {
            text = getChild(groupPosition, childPosition).name;
        }
        lblListHeader.setText(text);

        // Colours are set on every bind because a recycled view may come from another row.
        StringUtils.applyTextColor(
                ResourceProvider.instance, R.string.alias_io_form_label_text_color_txt,
                lblListHeader);
        StringUtils.applyBackgroundColor(
                ResourceProvider.instance, R.string.alias_global_primarycellbackgroundcolor_txt,
                convertView);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The size check short-circuits, so groupKeys is not touched while the map is empty. A key
        // with no list counts as 0 children; an empty list counts as 1, the no-statements row.
        if (childrenByGroup.size() > 0 && childrenByGroup.get(this.groupKeys.get(groupPosition)) != null) {
            return Math.max(1, this.childrenByGroup.get(this.groupKeys.get(groupPosition)).size());
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {

        // Reads accounts rather than groupKeys, so both lists must match at every position below
        // getGroupCount.
        return accounts.get(groupPosition);

    }

    @Override
    public int getGroupCount() {
        return this.groupKeys.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // body fills the account-number field and subject fills the nickname field.
        String accountValue = accounts.get(groupPosition).body;
        String accountName = accounts.get(groupPosition).subject;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.statement_list_group_parent, null);
        }

        TextView nickname = convertView
                .findViewById(R.id.txt_statement_account_nickname);
        nickname.setText(accountName);

        TextView accountNumber = convertView
                .findViewById(R.id.txt_account_id_formatted);
        accountNumber.setText(accountValue);

        StringUtils.applyTextColor(
                ResourceProvider.instance, R.string.alias_io_form_label_text_color_txt,
                nickname);
        StringUtils.applyTextColor(
                ResourceProvider.instance, R.string.alias_io_form_label_text_color_txt,
                accountNumber);
        StringUtils.applyBackgroundColor(
                ResourceProvider.instance, R.string.alias_global_primarycellbackgroundcolor_txt,
                convertView);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The no-statements row has no statement to open.
        return !childrenByGroup.get(this.groupKeys.get(groupPosition)).isEmpty();
    }

}
