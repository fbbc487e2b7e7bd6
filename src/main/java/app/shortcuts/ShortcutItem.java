/*
 * Builds the short list of shortcut items. filterAndSort keeps the available static items that
 * have a position, orders them by position and keeps at most 4. buildShortcuts then lets
 * transactions with an available balance take the trailing slots, or replaces the statics entirely
 * when there are at least as many transfers. fromTransfer turns one transaction into an item whose
 * label joins a shortened name and a compact amount.
 */
package app.shortcuts;

import com.dortevik.pioneer.R;

import app.accountdetails.transactions.AccountDetailsFragment;
import app.account.model.Transaction;
import app.alias.ResourceProvider;

import app.util.StringUtils;

import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShortcutItem {
    final public boolean visible;
    final public int iconResId;
    final public boolean available;
    final public String label;
    final public String targetClass;
    final public int position;
    final public boolean showBalance;

    /**
     * Resolves availability, label and position from resources at construction time. fastTrack is
     * stored as visible.
     */
    public ShortcutItem(boolean fastTrack, int iconResId, int availability, int textResId, String targetClass, int positionResId, boolean showBalance) {
        this.visible = fastTrack;
        this.iconResId = iconResId;
        this.available = ResourceProvider.instance.getBoolean(availability);
        ResourceProvider provider = ResourceProvider.instance;
        // The label comes from a second lookup keyed by the string text of textResId.
        this.label = provider.getString(provider.context.getString(textResId));
        this.targetClass = targetClass;
        // A position of -1 excludes the item in filterAndSort.
        this.position = ResourceProvider.instance.getInteger(positionResId);
        this.showBalance = showBalance;
    }

    public static ShortcutItem fromTransfer(Transaction t, int pos)
    {
        // Transactions without an available balance yield null, which callers skip.
        if(t.balanceMap.available != null) {
            // cut the display name accordingly
            String first = t.displayName.length() <= 8 ? t.displayName : t.displayName.substring(0, 5) + "...";

            // format amount
            BigDecimal amount = t.balanceMap.available.balance;
            String fullAmount = MoneyFormats.compactFormat.format(amount);
            // Expects the formatted amount to end in a one-digit exponent. That digit divided by 3
            // picks the suffix that replaces "E" and the digit, so exponent 6 selects index 2.
            String suffixAmount = fullAmount.replaceAll("E[0-9]", MoneyFormats.compactSuffixes[Character.getNumericValue(fullAmount.charAt(fullAmount.length() - 1)) / 3]);
            // Each pass drops the character just before the last one. With a one-letter suffix s,
            // "12.5s" becomes "12.s" and then "12s", which ends the loop.
            while (suffixAmount.length() > 8 || suffixAmount.matches("[0-9]+\\.[a-z]"))
                suffixAmount = suffixAmount.substring(0, suffixAmount.length() - 2) + suffixAmount.substring(suffixAmount.length() - 1);

            // now assemble this
            return new ShortcutItem(false, R.string.alias_app_shortcuts_accountsbutton_img, true, StringUtils.concat(first, " : ", suffixAmount), AccountDetailsFragment.class.getCanonicalName(), pos, true);
        }
        else
            return null;
    }

    /**
     * Sort shortcut items
     * Return the array sorted by position and can't be more than 4 elements
     * @param unsortedArray - array to sort
     * @return sorted array
     */
    public static List<ShortcutItem> filterAndSort(ShortcutItem[] unsortedArray)
    {
        // init data structure
        List<ShortcutItem> actionList = new ArrayList<>();
        // early prune
        for (ShortcutItem item : unsortedArray)
            if (item.available && item.position != -1)
                actionList.add(item);
        // sort elements
        Collections.sort(actionList, new Comparator()
            {
                public int compare(Object o1, Object o2) {
                    ShortcutItem s1 = (ShortcutItem) o1;
                    ShortcutItem s2 = (ShortcutItem) o2;
                    return s1.position - s2.position;
                }
            });

        // leave only first 4 elements
        if (actionList.size() > 4)
            return actionList.subList(0, 4);
        return actionList;
    }

    /**
     * Stores the values directly, with no resource lookups.
     */
    public ShortcutItem(boolean visible, int iconResId, boolean available, String label, String targetClass, int position, boolean showBalance) {
        this.visible = visible;
        this.iconResId = iconResId;
        this.available = available;
        this.label = label;
        this.targetClass = targetClass;
        this.position = position;
        this.showBalance = showBalance;
    }

    public static List<ShortcutItem> buildShortcuts(ShortcutItem[] statics, List<Transaction> transfers)
    {
        List<ShortcutItem> actions = filterAndSort(statics);
        // append transfers for data slots that are left unused
        if (actions.size() > transfers.size()) {
            int offset = 1;
            // Reverses the caller's list in place, so the last transfer goes to the last slot.
            Collections.reverse(transfers);
            for(Transaction t : transfers)
            {
                // Slots are taken from the end, and offset grows only for non-null items. For
                // example, 4 statics and transfers A, B put B in slot 3 and A in slot 2.
                ShortcutItem si = ShortcutItem.fromTransfer(t, actions.size() - offset);
                if(si != null) {
                    if(actions.size() - offset >= 0)
                        actions.set(actions.size() - offset, si);
                    offset++;
                }
                // At most three transfers are placed, and because statics outnumber transfers at
                // least the first static remains.
                if(offset >= 4)
                    break;
            }
        // fill all data slots with transfers and make sure only top 4 transfers get included
        } else {
            // The statics are dropped, and up to 4 transfers fill the list in their original
            // order, each positioned at its index. For example, 3 statics and 3 transfers land
            // here, so no static survives.
            actions.clear();
            for(Transaction t : transfers) {
                // A null from fromTransfer is skipped and does not count toward the 4.
                ShortcutItem si = ShortcutItem.fromTransfer(t, actions.size());
                if(si != null)
                    actions.add(si);
                if(actions.size() >= 4)
                    break;
            }
        }

        return actions;
    }

    public String getLabel() {
        return label;
    }
}
