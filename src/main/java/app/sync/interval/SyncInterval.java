/*
 * Lists the sync frequency choices, each with a stored preference key, a display label and a
 * period in seconds. fromPreferences reads the saved key from the default shared preferences and
 * fromKey maps it back, falling back to DISABLED.
 */
package app.sync.interval;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

public enum SyncInterval {
  /**
   * -1 marks the disabled choice. The others are periods in seconds; for example, twelve hours
   * gives 43200.
   */
  DISABLED("disabled", R.string.alias_sync_option_disabled_txt, -1L),
  ONE_HOUR("hourly", R.string.alias_sync_option_hourly, TimeUnit.HOURS.toSeconds(1)),
  TWO_HOURS("two_hours", R.string.alias_sync_option_every_two_hours, TimeUnit.HOURS.toSeconds(2)),
  SIX_HOURS("six_hours", R.string.alias_sync_option_every_six_hours, TimeUnit.HOURS.toSeconds(6)),
  TWELVE_HOURS("twice_daily", R.string.alias_sync_option_twice_daily, TimeUnit.HOURS.toSeconds(12)),
  DAILY("daily", R.string.alias_sync_option_daily, TimeUnit.DAYS.toSeconds(1));

  public final String key;
  public final String label;
  public final long intervalSeconds;

  SyncInterval(final String key, final int labelAliasKey, final long intervalSeconds) {
    this.key = key;
    final ResourceProvider resProv = ResourceProvider.instance;
    // Labels resolve when the enum first initialises, so ResourceProvider.instance and its context
    // must be ready before any constant is used.
    this.label = resProv.getString(resProv.context.getString(labelAliasKey));
    this.intervalSeconds = intervalSeconds;
  }

  public static SyncInterval fromPreferences(final Context context) {
    return fromKey(PreferenceManager.getDefaultSharedPreferences(context)
            .getString(context.getString(R.string.preference_key_sync_interval), DISABLED.key));
  }

  public static SyncInterval fromKey(final String key) {
    for (final SyncInterval interval : EnumSet.allOf(SyncInterval.class)) {
      if (interval.key.equals(key)) {
        return interval;
      }
    }
    // Unknown keys land here, and so does a null key, since no constant's key equals null.
    return DISABLED;
  }

  @Override
  public String toString() {
    return label;
  }
}
