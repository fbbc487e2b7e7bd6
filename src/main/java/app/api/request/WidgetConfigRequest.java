/*
 * Fetches the widget layout from the widget_config endpoint and, on success, builds a SectionMap
 * of SectionGroups keyed by position, each holding SectionItems for its widgets. The "data" object
 * is first flattened into a string map, and each widget keeps only the data entries named in its
 * parameters_expected list. The finished map goes to the store on AppGlobals.hook, and the raw
 * response is returned whether or not it succeeded.
 */
package app.api.request;

import android.util.Pair;

import app.model.store.AccountDataStore;
import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.request.BaseRequest;
import app.request.EnrollRequest;
import app.service.request.config.RequestConfig;
import app.net.api.ApiClient;
import api.response.BaseResponse;
import app.data.section.SectionGroup;
import app.data.section.SectionItem;
import app.data.section.SectionMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WidgetConfigRequest extends SamiCall<BaseResponse> {
    public WidgetConfigRequest() {
        super(55555);
        this.timeout = 104;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new EnrollRequest(config);
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.osVersion);
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        BaseResponse result = new BaseResponse(ApiClient.sendJsonRequest("widget_config", params), false);

        try {
            // A failed response skips parsing, and the store is left unchanged.
            if (result.isSuccess()) {
                JSONObject json = new JSONObject(result.getMessage());

                SectionMap map = new SectionMap();
                // Flattens "data" into strings with optString, so a numeric 5 is stored as "5".
                // "data" must be present, or getJSONObject throws.
                final Map<String, String> keysAndValues = new HashMap<String, String>();
                JSONObject dataJson = json.getJSONObject("data");
                for (Iterator<String> i = dataJson.keys(); i.hasNext(); ) {
                    final String key = i.next();
                    final String value = dataJson.optString(key);
                    keysAndValues.put(key, value);
                }
                // widget_sections is required, and so are each section's widgets array and each
                // widget's parameters_expected and requires arrays.
                JSONArray sections = json.getJSONArray("widget_sections");

                HashMap<String, SectionGroup> groups = new HashMap<String, SectionGroup>();
                for (int i = 0; i < sections.length(); i++) {

                    JSONObject section = sections.getJSONObject(i);

                    SectionGroup group = new SectionGroup();

                    group.label = section.optString("name");
                    // position becomes the group code, which is also the key the group is stored
                    // under.
                    group.code = section.optString("position");
                    section.optBoolean("hideable");
                    section.optBoolean("scrollable");

                    // Parse the widgets
                    JSONArray widgets = section.getJSONArray("widgets");
                    List<SectionItem> sectionItems = new ArrayList<SectionItem>();
                    for (int k = 0; k < widgets.length(); k++) {
                        JSONObject widgetJson = widgets.getJSONObject(k);
                        SectionItem sectionItem = new SectionItem();
                        widgetJson.optString("name");
                        // The item title comes from aspect_ratio and the subtitle from widget_url.
                        sectionItem.title = widgetJson.optString("aspect_ratio");

                        JSONArray parametersExpected = widgetJson.getJSONArray("parameters_expected");
                        List<Pair<String, String>> keyValuePairs = new ArrayList<Pair<String, String>>();
                        for (int h = 0; h < parametersExpected.length(); h++) {
                            // Only expected names found in data are kept, in the order they are
                            // listed. For expected [a, b, c] and data {a: "1", c: "3"}, pairs is
                            // (a, "1"), (c, "3").
                            if (keysAndValues.containsKey(parametersExpected.getString(h))) {
                                keyValuePairs.add(new Pair<String, String>(parametersExpected.getString(h),
                                        keysAndValues.get(parametersExpected.getString(h))));
                            }
                        }
                        sectionItem.pairs = keyValuePairs;

                        JSONArray requirements = widgetJson.getJSONArray("requires");
                        List<String> requirementsList = new ArrayList<String>();
                        for (int l = 0; l < requirements.length(); l++) {
                            requirementsList.add(requirements.getString(l));
                        }

                        sectionItem.subtitle = widgetJson.optString("widget_url");

                        sectionItems.add(sectionItem);
                    }
                    group.items = sectionItems;

                    // Groups are keyed by code, so a later section with the same position replaces
                    // an earlier one.
                    groups.put(group.code, group);
                }

                map.sections = groups;
                ((AccountDataStore) AppGlobals.hook).setSmartDashboardSections(map);
            }
        } catch (JSONException e) {
            // Rethrows the JSONException unchecked, so one malformed section aborts the whole
            // parse and nothing is stored.
            throw sneakyThrow(e);
        }

        return result;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
