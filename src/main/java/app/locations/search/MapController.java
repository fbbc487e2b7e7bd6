package app.locations.search;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dortevik.pioneer.R;

import d.y.AppUtils;

import app.alias.AppConfig;
import app.alias.ResourceProvider;
import app.location.map.LocationMapFragment;
import app.locator.Branch;
import app.res.Analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object to handle map interactions and drawing for the location search
 * interface.
 **/
public class MapController implements
    GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraIdleListener,
    OnMapReadyCallback {
    /**
     * The current GoogleMap instance
     **/
    public GoogleMap map;

    /**
     * The currently visible region of the map as a LatLngBounds
     **/
    public LatLngBounds cameraBounds;

    /**
     * The requested region of the map as a LatlngBounds
     **/
    public LatLngBounds requestedBounds;

    /**
     * the center of the map
     **/
    public LatLng center;

    /**
     * the last camera move event cause ID
     **/
    public int cameraReason;

    /**
     * a link to the host of this controller
     **/
    public final MapHost host;

    /**
     * the current location actions to apply to this map
     **/
    public final LocationActionListener actions;

    /**
     * the map callbacks for information about state changes
     **/
    public final MapCallbacks callbacks;

    /**
     * Cache the markers for this map
     **/
    public final Map<Branch, Marker> markers = new HashMap<>();

    /**
     * Refresh asks for results to be filtered again. User move fires on gestures and API
     * animations. Stable fires when the camera settles without needing a refresh.
     */
    public interface MapCallbacks {
        void onMapRefresh();

        void onUserMove();

        void onMapStable();

    }

    /**
     * Constructs the map controller
     *
     * @param location initial location to center on, may be null
     * @param host     the host of this controller
     * @param callbacks map callbacks impl for various events
     * @param actions  actions to apply to a map item
     **/
    public MapController(Location location, MapHost host,
                         MapCallbacks callbacks,
                         LocationActionListener actions) {
        this.host = host;
        this.callbacks = callbacks;
        this.actions = actions;
        // A null location leaves center null, so onMapReady will not move the camera.
        if (location != null) {
            center = new LatLng(location.getLatitude(),
                                location.getLongitude());
        }
    }

    /**
     * @param bounds place the map over the provided bounds
     **/
    public final void fitBounds(LatLngBounds bounds) {
        // center and requestedBounds are stored even before the map is ready; only the animation
        // is skipped.
        final LatLngBounds target = bounds;
        center = target.getCenter();
        requestedBounds = target;
        if (map != null) {
            // The padding of 100 is in pixels around the bounds.
            final CameraUpdate newCamera =
                CameraUpdateFactory
                    .newLatLngBounds(target, 100);
            map.animateCamera(newCamera);
        }
    }

    /**
     * center the map on the provided location and give it a 10k zoom area
     *
     * @param location the location to show
     **/
    public void centerOnLocation(Location location) {
        // 10000 equals ZOOM_RADIUS_METERS_STANDARD.
        zoomAround(new LatLng(location.getLatitude(), location.getLongitude()),
                   10000);
    }

    /**
     * zooms the map around a specified location
     *
     * @param target the target location
     * @param radius the area to zoom around
     **/
    public final void zoomAround(LatLng target, float radius) {
        LatLngBounds targetBounds = (new LatLngBounds.Builder()).
            include(AppUtils.computeOffset(target,
                                       (double) radius,
                                       0d)).
            include(AppUtils.computeOffset(target,
                                       (double) radius,
                                       90d)).
            include(AppUtils.computeOffset(target,
                                       (double) radius,
                                       180d)).
            include(AppUtils.computeOffset(target,
                                       (double) radius,
                                       270d)).
            build();
        fitBounds(targetBounds);
    }

    /**
     * draw locations onto the map
     *
     * @param locations the location to create markers for
     **/
    public final void showLocations(List<Branch> locations) {
        // Before onMapReady nothing is drawn; onMapReady calls this again with the host's
        // locations.
        if (map == null)
            return;

        // Both are cleared together so the marker cache matches what is on the map.
        map.clear();
        markers.clear();

        // Returning true consumes the tap, so the default info window and camera centering do not
        // happen.
        map.setOnMarkerClickListener(marker -> {
            Branch branch = (Branch) marker.getTag();
            if (branch != null) {
                Marker cached = markers.get(branch);
                if (cached != null) {
                    zoomAround(cached.getPosition(),
                               ZOOM_RADIUS_METERS_FOCUSED);
                }
                actions.onLocationSelected(branch);
            }
            return true;
        });

        // Null locations leave an empty map that still has the click listener.
        if (locations == null)
            return;

        for (Branch branch : locations) {
            // Same icon rule as LocationAdapter: featured first, then ATM, else branch.
            int img = (branch.featured
                ? R.string.alias_favorite_btn_img
                : (branch.type == Branch.BranchType.ATM
                    ? R.string.alias_locations_atm_img
                    : R.string.alias_locations_branch_img));

            Drawable rawIcon = ResourceProvider.instance.getDrawable(img);
            BitmapDescriptor icon = null;
            // A missing drawable leaves icon null, so the marker uses the default pin.
            if (rawIcon != null) {
                boolean favorite = branch.featured;
                // The icon resource must be a BitmapDrawable, or this cast throws.
                Bitmap drawableBitmap = ((BitmapDrawable) rawIcon)
                    .getBitmap();
                // Favorite icons are copied to a mutable ARGB_8888 bitmap, so the canvas can draw
                // on it and the resource's bitmap stays unchanged.
                if (favorite) {
                    //decorate favorite locations
                    drawableBitmap = drawableBitmap
                        .copy(Bitmap.Config.ARGB_8888, true);
                    Paint paint = new Paint();
                    ResourceProvider resources = ResourceProvider.instance;
                    String colorName = resources.context.getString(
                        R.string.alias_locations_favorite_btn_active_color);
                    AppConfig config = resources.samiResources;
                    Integer configuredColor;
                    int activeColor;
                    // The app config color comes first. It is looked up again for every favorite
                    // marker.
                    if (config != null
                            && (configuredColor = config.getColor(colorName)) != null) {
                        activeColor = configuredColor;
                    } else {
                        //fall back to the color resource of that name, or red
                        int colorId = Analytics.getResourceId(resources.context,
                                                              "color", colorName);
                        activeColor = colorId != 0
                            ? resources.context.getResources().getColor(colorId)
                            : Color.RED;
                    }
                    // SRC_IN keeps the icon's alpha and replaces its color, so drawing the bitmap
                    // onto itself tints its opaque pixels.
                    paint.setColorFilter(new PorterDuffColorFilter(
                        activeColor,
                        PorterDuff.Mode.SRC_IN));
                    Canvas canvas = new Canvas(drawableBitmap);
                    canvas.drawBitmap(drawableBitmap, 0, 0, paint);
                }
                icon = BitmapDescriptorFactory.fromBitmap(drawableBitmap);
            }
            LatLng loc = branch.toLatLng();
            Marker marker = map.addMarker(
                new MarkerOptions().position(loc)
                    .title(branch.name.toString()).icon(icon));

            // The tag lets the click listener map a marker back to its Branch. The cache is keyed
            // by Branch, so a later equal branch replaces the entry while both markers stay drawn.
            marker.setTag(branch);
            markers.put(branch, marker);
        }
    }

    /**
     * focus on a map marker and zoom in to the standard focus zoom distance
     *
     * @param branch the branch to focus
     **/
    public void focusLocation(Branch branch) {
        // Markers exist only after showLocations ran with a map; otherwise nothing happens.
        Marker marker = markers.get(branch);
        if (marker != null) {
            zoomAround(marker.getPosition(), ZOOM_RADIUS_METERS_FOCUSED);
        }
    }

    /**
     * Radii are in meters: 800 for a focused marker, 10000 for the standard view.
     */
    final static int ZOOM_RADIUS_METERS_FOCUSED = 800;

    final static int ZOOM_RADIUS_METERS_STANDARD = 10000;

    @Override
    public void onCameraIdle() {
        //get the area over which we should perform filtering
        if (cameraBounds != null) {
            LatLngBounds currentBounds = map.getProjection().getVisibleRegion().latLngBounds;
            LatLngBounds regionToFilter = cameraBounds;
            LatLng originalCenter = regionToFilter.getCenter();
            LatLng currentCenter = currentBounds.getCenter();

            float centerDist = AppUtils.distanceBetween(originalCenter,
                                               currentCenter);

            float originalHalfDiagonal = AppUtils.distanceBetween(originalCenter,
                                                         regionToFilter.northeast);

            // True when the center moved no more than the original region's half diagonal.
            boolean requestedRefresh = centerDist <= originalHalfDiagonal;

            if (requestedRefresh) {
                // A developer animation that stays within that range never triggers a refresh.
                if (cameraReason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
                    callbacks.onMapStable();
                    return;
                } else {
                    // renderedRegion is cameraBounds again, so the same region as regionToFilter.
                    LatLngBounds renderedRegion = cameraBounds;
                    LatLngBounds renderedBounds = map.getProjection()
                        .getVisibleRegion().latLngBounds;
                    float renderedHalfDiagonal = AppUtils.distanceBetween(
                        renderedRegion.getCenter(),
                        renderedRegion.northeast);

                    float radiusDiff =
                        Math.abs(
                            AppUtils.distanceBetween(
                                renderedBounds.getCenter(),
                                renderedBounds.northeast) - renderedHalfDiagonal);

                    //zoom threshold controls whether we refresh,
                    //how much the visible radius must change before we refresh
                    float zoomThreshold = 10000F;
                    // Only a change over 10000 refreshes: 12000 to 25000 gives 13000 and
                    // refreshes, while 12000 to 15000 gives 3000 and stays stable.
                    if (!(radiusDiff > zoomThreshold)) {
                        callbacks.onMapStable();
                        return;
                    }
                }

            }
            // Reached when the center left the original half diagonal or the radius changed
            // enough. cameraBounds is not updated here.
            callbacks.onMapRefresh();
        } else if (requestedBounds != null) {
            // Only after a requested fit does the first idle set cameraBounds; before that, idles
            // do nothing.
            cameraBounds = map.getProjection().getVisibleRegion().latLngBounds;
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Stored so onCameraIdle can tell developer animations apart.
        cameraReason = reason;
        // Developer animations, such as fitBounds and onMapReady, don't count as user moves;
        // gestures and API animations do.
        if (cameraReason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            //no op
        } else if
        (cameraReason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            callbacks.onUserMove();
        } else if
        (cameraReason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            callbacks.onUserMove();
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Location permission must already be granted, or this throws SecurityException.
        map.setMyLocationEnabled(true);
        map.setOnCameraMoveStartedListener(this);
        map.setOnCameraIdleListener(this);
        // The host must be a LocationMapFragment, or this cast throws.
        showLocations(((LocationMapFragment) host).getLocations());
        // center comes from the constructor's location or from a fitBounds made before the map was
        // ready.
        if (center != null) {
            zoomAround(center, ZOOM_RADIUS_METERS_STANDARD);

        }
    }

}
