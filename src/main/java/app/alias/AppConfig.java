package app.alias;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Pair;
import android.util.Patterns;

import com.dortevik.pioneer.R;

import app.res.SessionConfig;
import app.res.Analytics;
import errors.EnumCaseError;

import app.payments.model.alerts.Alert;
import app.payments.model.alerts.AlertList;
import app.payments.model.alerts.AlertRepository;
import app.payments.model.alerts.AlertSettings;

import bank.payments.p2p.TransferOption;

import app.util.StringUtils;

import e.g.f.l.language.LanguageInfo;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to a configuration loaded from JSON
 */
public class AppConfig
{
	//#####################################################################//
	// Enums & Members
	//#####################################################################//

	public long lastUpdated;

	/**
	 * Enumerates where a resource is loaded from
	 */
	public enum ResourceSource
	{
		BAKED_IN,
		PRE_LOADED,
		WEB_RESOURCE,
		DEFAULT,
		NONE
	}

	/**
	 * Enumerates data type of values stored in an AppConfig
	 * <p/>
	 * Contains a set of standard values and a regex pattern to test whether a string corresponds to a data type
	 * #BOOLEAN "true", "false", "yes" and "no" for regardless of case
	 * #INTEGER a valid signed integer
	 * #COLOR three comma separated color components followed by an alpha between 0 and 1
	 * #STRING (fallback type) anything that doesn't match any of the other types
	 * #DRAWABLE
	 */
	public enum ValueType
	{
		BOOLEAN,
		INTEGER,
		COLOR,
		STRING,
		DRAWABLE
	}

	/**
	 * Defines the sections that a config file contains
	 */
	public enum ConfigSection
	{
		//#####################################################################//
		// Elements
		//#####################################################################//

		ASSET("appAssets"),
		SETTING("appSettings"),
		FEATURE("organizationfeatures"),
		;

		//#####################################################################//
		// Members
		//#####################################################################//

		public final String key;

		ConfigSection(String k)
		{
			key = k;
		}
	}

	// Base value collections
	public Map<String, String> strings = new HashMap<>();
	public Map<String, Integer> integers = new HashMap<>();
	public Map<String, Integer> colors = new HashMap<>();
	public Map<String, Boolean> booleans = new HashMap<>();
	public Map<String, Drawable> drawables = new HashMap<>();
	// Lookup collections
	public Map<String, Uri> uris = new HashMap<>();

	public String sourceName;
    public TransferOption  p2pOptions;

    public List<LanguageInfo> languages;
    public AlertRepository campaigns;

    public boolean isLanguagesEnabled(){
         if(Boolean.TRUE.equals(getBoolean(SessionConfig.getInstance().getContext().getString(R.string.alias_is_languages_enabled))) &&
			languages != null && !languages.isEmpty())
            return true;
        return false;
    }

	//#####################################################################//
	// Construction
	//#####################################################################//

	/**
	 * Constructs an {@link app.alias.AppConfig} from the asset and setting sections of {@code appDef}
	 */
	public AppConfig(JSONObject appDef) throws JSONException
	{
		this.load(appDef);
	}

    public List<LanguageInfo> getLanguages() {
        return languages;
    }

    /**
     * Parses the asset and setting sections of a configuration
     *
     * @param appDef the config json
     * @throws JSONException when {@code appDef} or members of {@code appDef} cannot be parsed or otherwise result in a JSONException
     */
    public void load(final JSONObject appDef)
            throws JSONException {
        // Uptime since boot, not wall-clock time, so values are only comparable within one boot.
        lastUpdated = SystemClock.uptimeMillis();

        // Parse base value sections
        for (final ConfigSection section : EnumSet.of(ConfigSection.ASSET, ConfigSection.SETTING)) {
            // isNull is true for a missing member or a JSON null, so either section may be absent.
            if (appDef.isNull(section.key)) continue;
            loadSection(appDef.getJSONObject(section.key), section);

        }
    }

    /**
     * Parses the feature section, the languages, the P2P options, the messages and the campaigns of a configuration
     *
     * @param appDef the config json
     */
    @SneakyThrows
    public void loadFeatures(final JSONObject appDef) {
        lastUpdated = SystemClock.uptimeMillis();

        // Parse feature section
        JSONObject jsonObject = appDef.getJSONObject(ConfigSection.FEATURE.key);
        // The feature section and "appLanguages" are required. A missing one throws JSONException,
        // which @SneakyThrows passes on without a throws clause.
        loadSection(jsonObject, ConfigSection.FEATURE);

        //parse languages
        JSONArray languagesJson = appDef.getJSONArray("appLanguages");
        try {

            List<LanguageInfo> arr = new ArrayList<>(languagesJson.length());

            for (int i = 0; i < languagesJson.length(); i++) {
                LanguageInfo info = new LanguageInfo(languagesJson.getJSONObject(i).getJSONObject("language"));
                arr.add(info);
            }
            // Assigned only after every entry has parsed, so a failure keeps the previous language
            // list.
            languages = arr;
        } catch (JSONException e) {
            throw e;
        }catch (Exception e) {
            throw e;
        }

        //parse P2P options
        JSONObject p2pOptionsObj;
       // Keys in strings were trimmed and lower-cased by loadSection, so this alias must be
       // lower-case to be found here.
       if(!strings.containsKey(SessionConfig.getInstance().getContext().getString(R.string.alias_p2poptions))){
           p2pOptionsObj = new JSONObject(ResourceProvider.instance.getText(R.string.alias_p2poptions));
       }
         else {
            p2pOptionsObj = new JSONObject(strings.get(SessionConfig.getInstance().getContext().getString(R.string.alias_p2poptions)));
        }
        // Only one member is read and the rest are ignored. An empty object makes next() throw
        // NoSuchElementException.
        String type = p2pOptionsObj.keys().next();
        p2pOptions =  new TransferOption(type,p2pOptionsObj.getJSONObject(type));

        //parse messages
        List<AlertSettings> messageSettings;
         // A missing or null "messages" member yields an empty list rather than an error.
         if(appDef.isNull("messages")) {
            messageSettings = new ArrayList<>(0);
         }
         else {
            JSONArray messagesArray = appDef.getJSONArray("messages");
            messageSettings = new ArrayList<>(messagesArray.length());
            for(int i = 0; i < messagesArray.length(); i++) {
            JSONObject message = messagesArray.getJSONObject(i);
            AlertSettings newSettings = new AlertSettings();
            Analytics.optStringOrNull(message, "survey_id");
            messageSettings.add(newSettings);
            }

        }

        //parse campaigns
        if (appDef.isNull("campaign_marketingmessages")) {
             // Without campaigns in this config the previous repository is kept. An empty one is
             // created only if none exists yet.
             if(campaigns == null){
                 campaigns = new AlertRepository();
             }
        }
        else {
            // When campaigns are present, the whole repository is replaced rather than merged.
            campaigns = new AlertRepository();
            JSONArray areas = appDef.getJSONArray("campaign_marketingmessages");

            List<AlertList> campaignsList = new ArrayList<>(areas.length());
            for (int i = 0; i < areas.length(); i++) {
                JSONObject area = areas.getJSONObject(i);

                AlertList alertList = new AlertList();
                Analytics.optStringOrNull(area, "campaign_external_id");
                JSONArray alerts = area.getJSONArray("marketingmessages");

                List<Alert> alertsArray = new ArrayList<>(alerts.length());
                for (int j = 0; j < alerts.length(); j++) {
                    JSONObject alert = alerts.getJSONObject(j);
                    Alert newAlert = new Alert();
                    // getString throws when "filename_link" is missing, which aborts the rest of
                    // loadFeatures.
                    newAlert.title = alert.getString("filename_link");
                    newAlert.type = Analytics.optStringOrNull(alert, "filename_url");
                    newAlert.body = Analytics.optStringOrNull(alert, "screen_reader_text");
                    // Missing members default to false and 0.
                    newAlert.read = alert.optBoolean("is_closable");
                    newAlert.messageId = alert.optInt("message_id");
                    alert.optBoolean("use_images_url");
                    String placement = Analytics.optStringOrNull(alert, "placement");

                    Alert.Screen screen;
                    // Matching is exact and case-sensitive. Any other text, including different
                    // casing, gives UNKNOWN.
                    switch(placement == null ? "" : placement){
                        case "Sidebar":
                            screen = Alert.Screen.SIDEBAR;
                            break;
                        case "PreLogin":
                            screen = Alert.Screen.PRE_LOGIN;
                            break;
                        case "Feature Specific":
                            screen = Alert.Screen.FEATURE_SPECIFIC;
                            break;
                        default:
                            screen = Alert.Screen.UNKNOWN;
                            break;
                    }

                    String feature = Analytics.optStringOrNull(alert, "feature");

                    Alert.Placement enumFeature;
                    // Exact, case-sensitive match. "P2P" is upper-case while the other feature
                    // names are lower-case, and unmatched values give UNKNOWN.
                    switch(feature == null ? "" : feature) {
                        case "banner":
                            enumFeature = Alert.Placement.BANNER;
                            break;
                        case "mainoptions":
                            enumFeature = Alert.Placement.MAIN_OPTIONS;
                            break;
                        case "sidebar":
                            enumFeature = Alert.Placement.SIDEBAR;
                            break;
                        case "remotedeposit":
                            enumFeature = Alert.Placement.RDC;
                            break;
                        case "approvals":
                            enumFeature = Alert.Placement.APPROVALS;
                            break;
                        case "P2P":
                            enumFeature = Alert.Placement.FULL_P2P;
                            break;
                        case "transfer":
                            enumFeature = Alert.Placement.TRANSFERS;
                            break;
                        case "billpay":
                            enumFeature = Alert.Placement.BILL_PAY;
                            break;
                        case "picturepay":
                            enumFeature = Alert.Placement.PICTURE_PAY;
                            break;
                        case "accounts":
                            enumFeature = Alert.Placement.ACCOUNTS;
                            break;
                        case "ip2p":
                            enumFeature = Alert.Placement.INTERNALP2P;
                            break;
                        case "cards":
                            enumFeature = Alert.Placement.CARDS;
                            break;
                        case "c2c":
                            enumFeature = Alert.Placement.C2C;
                            break;
                        case "businesspayments":
                            enumFeature = Alert.Placement.BUSINESS;
                            break;
                        case "a2a":
                            enumFeature = Alert.Placement.A2A;
                            break;
                        default:
                            enumFeature = Alert.Placement.UNKNOWN;
                            break;
                    }
                    newAlert.placement = enumFeature;
                    alertsArray.add(newAlert);
                }
                alertList.alerts = alertsArray;
                campaignsList.add(alertList);
            }
            campaigns.alertList = campaignsList;
        }
    }

    /**
     * Strips the extension from a raw image resource name and prefixes it with "hash_".  A trailing ".9.png" is
     * removed whole; otherwise the last extension is removed unless it lies before a path separator.
     *
     * @param name the resource name to convert
     * @return the prefixed name without its extension
     */
    public final String toCacheKey(String name) {
        // Strip the nine-patch extension
        if(name.endsWith(".9.png")) {
            // endsWith guarantees lastIndexOf finds the suffix itself, e.g. "btn.9.png" becomes
            // "btn".
            name = name.substring(0, name.lastIndexOf(".9.png"));
        }else {
            // Strip any extension of the last path segment
            int lastLineTerminator = name.lastIndexOf('.');
            // A dot before the last '/' or '\' belongs to a directory, not the file. For example,
            // "a.b.png" becomes "a.b", while "dir.v2/file" stays unchanged.
            lastLineTerminator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) > lastLineTerminator ? -1 : lastLineTerminator;

            if(lastLineTerminator != -1) {
                name = name.substring(0, lastLineTerminator);
            }
        }

        return StringUtils.concat(
                "hash_",
                name
        );
    }

	//#####################################################################//
	// Methods
	//#####################################################################//

	@SafeVarargs
	public final void loadDrawables(Pair<String, ImageSource>... keys) throws InterruptedException, ExecutionException
	{
		// Pull out remote images
		// Keep a thread each busy as long as there are items to process, but never exceed 8 threads or fewer than 1

		final ExecutorService downloadService = Executors.newFixedThreadPool(
				Math.max(
						1,
						Math.min(8, keys.length)
				)
		);

		// Build a list of the drawables to retrieve and submit them for execution
		final int densityDpi = SessionConfig.getInstance().getContext().getResources().getDisplayMetrics().densityDpi;
		// Pool size examples: 0 keys give 1 thread, 3 keys give 3, and 20 keys give 8.
		final List<Future<Pair<String, Drawable>>> drawables = new ArrayList<>();

		try
		{
			for(final Pair<String, ImageSource> key : keys) {
				drawables.add(
						downloadService.submit(
								new DrawableDecodeTask(
										key.first,
										key.second.uri,
										densityDpi,
										key.second.format
								)
						)
				);
			}

			// Iterate through the queued results and store them
			for(Future<Pair<String, Drawable>> drawable : drawables) {
				// Results are collected in submission order, and get() blocks until each is done.
				// The first failed task throws ExecutionException and leaves later results
				// unstored. A repeated name overwrites the earlier drawable.
				this.drawables.put(drawable.get().first, drawable.get().second);
			}
		}finally
		{
			// Stop the service
			downloadService.shutdown();
		}
	}

	/**
	 * Stores every value of a config section in the collection matching its detected type.
	 * <p/>
	 * In the asset section, keys ending in "_img" are stored as image uris and keys ending in "color_txt" or "_col"
	 * as colors; invalid colors are skipped.
	 *
	 * @param section     the JSON object of the section
	 * @param sectionType the kind of section
	 * @see #strings
	 * @see #integers
	 * @see #colors
	 * @see #booleans
	 * @see #uris
	 */
	public void loadSection(final JSONObject section, final ConfigSection sectionType) {
		// get type hint pattern
		final ValueParser valueParser = new ValueParser();
		// The method reference calls section.keys() again for each loop, giving a fresh iterator.
		final Iterable<String> keys = section::keys;

		switch(sectionType) {
			case FEATURE:
			case SETTING:
				for(final String key : keys) {
					// For each object in the section, attempt to store it's name and value
					final String value = Analytics.optStringOrNull(section, key);
					// Locale.US keeps lower-casing independent of the device locale. Two raw keys
					// that normalize to the same string overwrite each other, and the later one
					// wins.
					final String cleanKey = key.trim().toLowerCase(Locale.US);

					if(value == null) continue;

					storeValue(cleanKey, value, valueParser);
				}
				break;
			case ASSET:
				// Get the Context from the SessionConfig for resource lookup
				final Context context = SessionConfig.getInstance().getContext();
				final Pattern imagePattern = Pattern.compile(".*_img", Pattern.CASE_INSENSITIVE);
				final Pattern colorPattern = Pattern.compile(".*(?:color_txt|_col)", Pattern.CASE_INSENSITIVE);

				final ExecutorService executor = Executors.newFixedThreadPool(8);

				try {
					for(final String key : keys) {
						final String value = Analytics.optStringOrNull(section, key);
						final String cleanKey = key.trim().toLowerCase(Locale.US);

						if(value == null) continue;

						final Object loadedValue;
						final Map storageLocation;

						// cleanKey is already lower-case. matches() requires the whole key to end
						// in "_img".
						if(imagePattern.matcher(cleanKey).matches()) {
							String resourceName = toCacheKey(value);

							// First check in the current package, otherwise resolve where to download it from
							int localResourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
							// getIdentifier returns 0 when no drawable with that name exists in
							// the package, and only then is the remote image uri looked up.
							loadedValue = localResourceId == 0
									? ResourceProvider.resolveUri(ResourceProvider.instance.imageUri, value)
									: Analytics.getResourceUri(context, localResourceId);
							storageLocation = uris;
						}else {
							if(!colorPattern.matcher(cleanKey).matches()) {
								// Just cram it in
								storeValue(cleanKey, value, valueParser);
								continue;
							}
							if(!valueParser.typePatterns.get(ValueType.COLOR).matcher(value).matches()) {
								final String message = "encountered invalid color value " + value + " for key " + cleanKey;
								continue;
							}
							// store colors as packed ARGB values
							storageLocation = colors;
							loadedValue = ValueParser.parseColor(value);
						}
						// The map is raw, so loadedValue must fit it: a Uri for uris, an Integer
						// for colors.
						storageLocation.put(cleanKey, loadedValue);
					}
				}finally {
					executor.shutdown();
				}
				break;

			default:
				throw new EnumCaseError(sectionType);
		}
	}

	public final void storeValue(final String key, final String value, final ValueParser valueParser) {
		final Object loadedValue;
		final Map storageLocation;
		// detectType never returns DRAWABLE because no pattern exists for it, so that case only
		// guards.
		switch(valueParser.detectType(value)) {
			case BOOLEAN:
				storageLocation = booleans;
				loadedValue = valueParser.truePattern.matcher(value).matches();
				break;

			case INTEGER:
				storageLocation = integers;
				// The integer pattern has no length limit, so digits beyond the int range throw
				// NumberFormatException.
				loadedValue = Integer.parseInt(value);
				break;
			case COLOR:
				storageLocation = colors;
				loadedValue = ValueParser.parseColor(value);
				break;

			case STRING:
				storageLocation = strings;
				loadedValue = value;
				break;
			case DRAWABLE:
				throw new AssertionError("can't parse drawables directly from url value");
			default:
				throw new EnumCaseError(valueParser.detectType(value));
		}
		// Each call writes one map only. Reloading a key whose value changed type leaves its old
		// entry in the other map.
		storageLocation.put(key, loadedValue);
	}

	// Lookup methods

	public Boolean getBoolean(final String key) {
		return booleans.get(key);
	}

	public Integer getColor(final String key) {
		return colors.get(key);
	}

	public ResourceSource getResourceSource(final String key) {
		final Uri handle = uris.get(key);

		// Check order decides the result. A preloaded drawable wins over any uri, then a web uri,
		// then any other uri.
		if(drawables.get(key) != null) {
			return ResourceSource.PRE_LOADED;
		}else if(handle != null && Patterns.WEB_URL.matcher(handle.toString()).matches() && drawables.get(key) == null) {
			return ResourceSource.WEB_RESOURCE;
		}else if(handle != null && !Patterns.WEB_URL.matcher(handle.toString()).matches()) {
			return ResourceSource.BAKED_IN;
		}else if(handle == null && !(key == null || key.isEmpty())) {
			return ResourceSource.DEFAULT;
		}else {
			return ResourceSource.NONE;
		}
	}

	public Uri getUri(String key) {
		return uris.get(key);
	}

	public Integer getInteger(final String key) {
		return integers.get(key);
	}

	public String getString(final String key) {
		return strings.get(key);
	}

}
