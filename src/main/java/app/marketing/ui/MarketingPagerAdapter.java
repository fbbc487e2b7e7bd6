/*
 * Supplies one MarketingMessageFragment page per alert in the list, building each page new with
 * its alert passed as a serializable argument.
 */
package app.marketing.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.payments.model.alerts.Alert;

import java.util.List;

public class MarketingPagerAdapter extends FragmentStatePagerAdapter {
    public final List<Alert> messages;

    public MarketingPagerAdapter(FragmentManager fm, List<Alert> messages) {
        super(fm);

        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * Returns a page showing the message at the given position.
     */
    @Override
    public Fragment getItem(int position) {
        final Bundle arguments = new Bundle();
        // This key must match the one MarketingMessageFragment.onCreate reads, or the page gets a
        // null alert.
        arguments.putSerializable("marketingmessage", messages.get(position));
        final MarketingMessageFragment fragment = new MarketingMessageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
