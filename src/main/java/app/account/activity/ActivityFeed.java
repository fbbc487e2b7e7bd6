/*
 * Turns a feed of date groups, each with an "activityDate" and an "activities" array, into
 * Activity objects stamped with their group's date. Each activity goes into the flat activities
 * list and into its date's list in activitiesByDate, while dates keeps the groups in their order.
 */
package app.account.activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeed implements Serializable {

  public final HashMap<String, List<Activity>> activitiesByDate = new HashMap<String, List<Activity>>();

  public List<String> dates;

  public int activityCount = 0;

  public final List<Activity> activities;

  public List<String> getDates() {
    return this.dates;
  }

  public List<Activity> getActivities(final String date) {
    return this.activitiesByDate.get(date);
  }

  public ActivityFeed(final JSONObject json) throws JSONException {

    // Without this key the feed is empty: activityCount stays 0 and dates stays null.
    if (!json.has("activities")) {
      this.activities = new ArrayList<>(0);
    } else {

      JSONArray groups = ((JSONObject) json.get("activities")).getJSONArray("groups");

      // A first pass only counts, so groups of 2 and 3 activities give activityCount 5, which
      // sizes the flat list.
      for (int i = 0; i < groups.length(); i++) {
        JSONArray group = ((JSONObject) groups.get(i)).getJSONArray("activities");

        this.activityCount += group.length();
      }

      this.activities = new ArrayList<>(this.activityCount);
      this.dates = new ArrayList<>(groups.length());


      for (int i = 0; i < groups.length(); i++) {
        JSONObject group         = (JSONObject) groups.get(i);
        String     activityDate  = group.getString("activityDate");

        this.dates.add(activityDate);


        JSONArray  groupActivities = group.getJSONArray("activities");
        List<Activity> activityList = new ArrayList<>(groupActivities.length());

        for (int j = 0; j < groupActivities.length(); j++) {
          Activity activity = new Activity(groupActivities.getJSONObject(j));

          activity.setDate(activityDate);

          this.activities.add(activity);
          activityList.add(activity);
        }

        // A repeated activityDate appears twice in dates, and this put replaces the earlier
        // group's list, though activities keeps both groups.
        this.activitiesByDate.put(activityDate, activityList);
      }

    }

  }

}
