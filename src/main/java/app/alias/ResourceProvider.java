/*
 * Looks up booleans, colors, integers, strings, drawables and URIs, preferring values in
 * samiResources and otherwise reading app resources through a context set to the Analytics locale.
 * Most int-ID methods first read that ID's string text as the key, then query samiResources by
 * key, then find a resource ID by type and key through Analytics.getResourceId, where 0 means not
 * found. The single instance registers itself in SessionConfig when created. resolveUri joins
 * names onto the base URI fields, and the prefetch methods batch web-sourced images into
 * samiResources.loadDrawables. getUri, getDrawable(String, boolean), getResourceKind and both
 * prefetch methods need samiResources to be set first.
 */
package app.alias;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import app.core.AppGlobals;
import app.marker.Marker2;
import app.net.DeviceSettings;
import app.res.Analytics;
import app.res.AnalyticsTracker;
import app.res.SessionConfig;
import image.ImageKind;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers access to application resources and gives clients the option to use SAMI resource
 * definitions. Most lookups prefer a value from the SAMI resources, when set, and otherwise
 * fall back to the app's own resources.
 */
public class ResourceProvider implements Marker2, ImageTarget {

    /**
     * Built when the class loads, so SessionConfig must already hold a context by the first use of
     * ResourceProvider.
     */
    @SuppressLint("StaticFieldLeak")
	public static final ResourceProvider instance = new ResourceProvider();
    public static final Pattern placeholderPattern = Pattern.compile("%@");
    /**
     * Matches a dollar sign with no backslash right before it; replacePlaceholders escapes these.
     */
    public static final Pattern unescapedDollarPattern = Pattern.compile("(?<!\\\\)\\$");

    /**
     * Holds the SAMI resource definitions, if any have been set.
     */
    public AppConfig samiResources;

    /**
     * The base URI set through setBaseUri.
     */
    public Uri baseUri;

    /**
     * Locale-adjusted context used for every key and resource lookup here.
     */
    public Context context;
	public Uri assetUri;
	/**
	 * fileUri, stringUri, imageUri and fontUri are the bases that getFileUri, getStringUri,
	 * getImageUri and getFontUri pass to resolveUri; jsonBaseUri is used only by getJsonUri.
	 */
	public Uri fileUri;
	public Uri stringUri;
	public Uri imageUri;
	public Uri fontUri;
	public Uri jsonBaseUri;
	public DeviceSettings config;

	public ResourceProvider() {
        Context context = SessionConfig.getInstance().getContext();

        // The configuration is copied so that setting the locale leaves the app context's own
        // configuration unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Analytics.getLocale());
        this.context = context.createConfigurationContext(configuration);

        // Publishes this instance through SessionConfig.settings during construction.
        SessionConfig.getInstance().settings = this;
	}

	/**
	 * Fetches a boolean value with the given resource ID, assuming
	 * a type of "bool".
	 * @param name The ID of the string resource naming the value.
	 * @return the boolean value, or null if none was found
	 */
    public Boolean getBoolean(int name) {
        String key = this.context.getString(name);

        Boolean value;
        // A SAMI value wins even when it is false; only a missing entry falls through to the bool
        // resource, and null is returned when neither exists.
        if (this.samiResources != null && (value = this.samiResources.booleans.get(key)) != null)
            return value;

        return findBooleanByName(key);
    }

    public Integer getColor(int name) {
        String key = this.context.getString(name);

        Integer value;
        if (this.samiResources != null && (value = this.samiResources.getColor(key)) != null)
            return value;

        int id = Analytics.getResourceId(this.context, "color", key);
        // Returns null when no color resource matches the key.
        return id != 0 ? context.getResources().getColor(id) : null;
    }

    public Integer getInteger(int resId) {
        final String key = this.context.getString(resId);

        Integer result;
        if (this.samiResources != null && (result = this.samiResources.getInteger(key)) != null)
            return result;

        int id;
        if ((id = Analytics.getResourceId(this.context, "integer", key)) != 0)
            return context.getResources().getInteger(id);

        return null;
    }

    public String getString(int resId) {
        // Unlike getString(String), this skips SAMI strings and reads only app resources.
        return findString(this.context.getString(resId), null);
	}

    /**
     * Takes the SAMI or app string for the key and resolves that text against stringUri; a missing
     * string gives Uri.EMPTY through resolveUri.
     */
    public String getRichText(int resId) {
        return getStringUri(getString(context.getString(resId))).toString();
	}

    /**
     * Same chain as getRichText, but the base is imageUri.
     */
    public String getLocalizedText(int resId) {
        return getImageUri(getString(context.getString(resId))).toString();
    }

    /**
     * Same chain as getRichText, but the base is fontUri.
     */
    public String getPlainText(int resId) {
        return getFontUri(getString(context.getString(resId))).toString();
    }

	public boolean getBoolean(int name, boolean defaultValue) {
        final String key = this.context.getString(name);

        if (this.samiResources != null) {
            Boolean result;
            if ((result = this.samiResources.booleans.get(key)) != null)
                return result;
        }

        Integer id;
        if ((id = Analytics.getResourceId(this.context, "bool", key)) != 0)
            return this.context.getResources().getBoolean(id);

        return defaultValue;
	}

	/**
	 * The SAMI URI wins; otherwise a drawable resource URI is returned only when allowDrawable is
	 * true and the resource exists, else Uri.EMPTY, so the result is never null.
	 */
	public Uri getUri(String name, boolean allowDrawable) {
		Uri uri = this.samiResources.uris.get(name);

        int id = Analytics.getResourceId(this.context, "drawable", name);
		if ( uri == null ) {
			if ( id != 0 && allowDrawable )
				uri = Analytics.getResourceUri(this.context, id);
			else {
				uri = Uri.EMPTY;
			}
		}
		return uri;
	}

    public final Boolean findBooleanByName(String name) {
        int id = Analytics.getResourceId(this.context, "bool", name);
        if ( id != 0 ) {
            return context.getResources().getBoolean(id);
        } else {
            return null;
        }
    }

	/**
	 * Order: drawable already held by samiResources, then, if allowed, a non-web SAMI URI opened
	 * through the ContentResolver, then a drawable resource. Once the stream opens, its decode
	 * result is returned as is, even null. Exceptions are ignored and fall through to the resource
	 * lookup.
	 */
	public Drawable getDrawable(String name, boolean allowDrawable) {
		Drawable drawable = this.samiResources.drawables.get(name);

		if (drawable == null) {
			if (allowDrawable) {
				Uri uri = this.samiResources.uris.get(name);
				if (uri != null && !Patterns.WEB_URL.matcher(uri.toString()).matches()) {
					try {
						InputStream in = this.context.getContentResolver().openInputStream(uri);
						if (in != null) {
                            try {
                                return Drawable.createFromResourceStream(
                                        SessionConfig.getInstance().getContext().getResources(),
                                        null,
                                        in,
                                        null
                                );
                            } finally {
                                // Closes the stream even when decoding throws.
                                in.close();
                            }
                        }
					} catch (Exception e) {
					}
				}
				int id = Analytics.getResourceId(this.context, "drawable", name);
				if (id != 0) {
					drawable = this.context.getResources().getDrawable(id);
				}
			}
		}

		return drawable;
	}

    public int getInteger(int resId, int defaultInt) {
        final String key = this.context.getString(resId);

        Integer result;
        if (this.samiResources != null && (result = this.samiResources.getInteger(key)) != null)
            return result;

        int id;
        if ((id = Analytics.getResourceId(this.context, "integer", key)) != 0)
            return this.context.getResources().getInteger(id);

        return defaultInt;
    }

    /**
     * Unlike getString(int), this consults samiResources.getString before app strings and returns
     * defaultStr when neither has the key.
     */
    public String getString(int resId, String defaultStr) {
        final String key = this.context.getString(resId);

        String result;
        if (this.samiResources != null && (result = this.samiResources.getString(key)) != null)
            return result;

        result = findString(key, defaultStr);
        return result;
	}

    /**
     * Reads the SAMI strings map by name directly, so no ID-to-key step happens here.
     */
    public String getString(String name) {
        if (this.samiResources != null) {
            String result;
            if ((result = this.samiResources.strings.get(name)) != null)
                return result;
        }

        return findString(name, null);
    }

    public final String findString(String name, String defaultStr) {
        int resId = Analytics.getResourceId(this.context, "string", name);
        if (resId != 0)
            return this.context.getResources().getString(resId);

        return defaultStr;
    }

	public void setBaseUri(Uri uri) {
		// Also publishes the base as a string in AppGlobals.config.contentPrefix.
		AppGlobals.config.contentPrefix = uri.toString();
		this.baseUri = uri;
	}

	public synchronized void setSamiResources (AppConfig resources) {
		// Logs whether a non-null set was supplied; passing null clears the SAMI layer.
		AnalyticsTracker.instance.logEvent(
                "sami_resources_initialized",
                "valid_sami_resources",
                String.valueOf(resources != null)
		);
		samiResources = resources;
	}

    public synchronized void loadFromJson(JSONObject config) throws JSONException {
        // If AppConfig construction throws JSONException, the previous samiResources are kept.
        setSamiResources(new AppConfig(config));
    }

    public static Uri resolveUri(Uri base, String resource) {
        if ( TextUtils.isEmpty(resource) ) {
            return Uri.EMPTY;
        }

        Uri resourceUri = Uri.parse(resource);
        if (resourceUri.isAbsolute()) {
            return resourceUri;
        }

        String path = resourceUri.getEncodedPath();
        String query = resourceUri.getEncodedQuery();
        String authority = resourceUri.getEncodedAuthority();

        Uri.Builder uriBuilder = base.buildUpon();

        if ( !TextUtils.isEmpty(authority) ) {
            // A network-path reference such as //cdn/x keeps the base scheme but replaces the
            // authority, path and query.
            uriBuilder
                    .encodedAuthority(authority)
                    .encodedPath(path)
                    .encodedQuery(query);

        } else if ( TextUtils.isEmpty(path) ) {   // Null or Empty

            if ( !TextUtils.isEmpty(query) ) {
                uriBuilder.encodedQuery(query);
            }

        } else {

            if (path.startsWith("/")) {
                uriBuilder.encodedPath(path);
            } else {
                LinkedList<String> segmentsOut = new LinkedList<>(base.getPathSegments());

                // A base path that does not end in "/" has its last segment dropped, so b.html is
                // removed in the example above.
                if (!base.getPath().endsWith("/") && segmentsOut.size() > 0) {
                    segmentsOut.removeLast();
                }

                segmentsOut.addAll(resourceUri.getPathSegments());
                // Clears the base path before rebuilding it from decoded segments, which
                // appendPath encodes again.
                uriBuilder.path(null);
                for (String component : segmentsOut) {
                    uriBuilder.appendPath(component);
                }
            }

            // The resource query replaces the base query even when it is null, which removes the
            // base query.
            uriBuilder.encodedQuery(query);
        }

        return uriBuilder
                .encodedFragment(resourceUri.getEncodedFragment())
                .build();
    }

	public static ResourceProvider getInstance() {
		return instance;
	}

	public Drawable getDrawable(int name) {
		String samiKey = this.context.getString(name);
		return this.getDrawable(samiKey, true);
	}

	public Uri getStringUri(String name) {
		return resolveUri(stringUri, name);
	}

    public AppConfig.ResourceSource getResourceKind(String resourceName) {
        return this.samiResources.getResourceSource(resourceName);
    }

	public Uri getImageUri(String name) {
		return resolveUri(imageUri, name);
	}

    public String getText(int key) {
        return getString(context.getString(key));
    }

	public Uri getJsonUri(String name) {
		// The name plus .json is appended as an already encoded segment: base …/cfg and "home"
		// give …/cfg/home.json.
		return Uri.withAppendedPath(jsonBaseUri, name + ".json");
	}

    /**
     * Reads app bool resources only and ignores SAMI values.
     */
    public Boolean getBooleanByKey(int resId) {
        return findBooleanByName(context.getString(resId));
    }

	public Uri getFileUri(String name) {
		// A null name returns fileUri itself, but an empty name gives Uri.EMPTY through
		// resolveUri.
		return name == null ? fileUri : resolveUri(fileUri, name);
	}

	public Uri getFontUri(String name) {
		return resolveUri(fontUri, name);
	}

    /**
     * Replaces only the first %@ in the input. The fill's unescaped dollar signs become \$ so that
     * replaceFirst inserts them literally: "Fee: %@" with "$5" gives "Fee: $5".
     */
    public static CharSequence replacePlaceholders(CharSequence in, CharSequence fill) {
        Matcher marker = placeholderPattern.matcher(in);
        Matcher safeReplacement = unescapedDollarPattern.matcher(fill);
        String escapedFill = safeReplacement.replaceAll("\\\\\\$");
        return marker.replaceFirst(escapedFill);
    }

    /**
     * Only keys whose SAMI source is WEB_RESOURCE are queued, with the image kind guessed from the
     * URI's last path segment. Load failures or interruption are swallowed, so the method returns
     * normally.
     */
    public void prefetchResources(List<Integer> resIds) {

        List<Pair<String, ImageSource>> sources = new ArrayList<>();
        AppConfig.ResourceSource sourceKind;
        for (int resId : resIds) {
            String key = this.context.getString(resId);
            if ((sourceKind = this.samiResources.getResourceSource(key)) == AppConfig.ResourceSource.WEB_RESOURCE) {
                Uri uri = this.samiResources.getUri(key);
                ImageKind format = Analytics.detectImageKind(uri.getLastPathSegment());
                sources.add(Pair.create(key, new ImageSource(uri, format)));
            }
        }

        Pair<String, ImageSource>[] sourceArray = sources.toArray(new Pair[sources.size()]);
        try {
            this.samiResources.loadDrawables(sourceArray);
        } catch (ExecutionException | InterruptedException e) {
        }
    }

    /**
     * Same as prefetchResources, but takes resource names directly instead of string IDs.
     */
    public void prefetchWebResources(List<String> resourceNames) {

        List<Pair<String, ImageSource>> sources = new ArrayList<>();
        for (String name : resourceNames) {
            if (this.samiResources.getResourceSource(name) == AppConfig.ResourceSource.WEB_RESOURCE) {
                Uri uri = this.samiResources.getUri(name);
                ImageKind format = Analytics.detectImageKind(uri.getLastPathSegment());
                sources.add(Pair.create(name, new ImageSource(uri, format)));
            }
        }

        Pair<String, ImageSource>[] sourceArray = sources.toArray(new Pair[sources.size()]);
        try {
            this.samiResources.loadDrawables(sourceArray);
        } catch (ExecutionException | InterruptedException e) {
        }
    }
}
