// Stand-in for Google Play services' map renderer, which SupportMapFragment loads from the Play services app and
// Robolectric lacks: maps whose camera shows Springfield, IL, and markers that keep the positions they were added at.
package com.dortevik;

import com.google.android.gms.maps.model.LatLng;

import org.robolectric.util.ReflectionHelpers;

final class PlayMapServices {

    private PlayMapServices() {
    }

    /** Puts the renderer where SupportMapFragment looks for Play services' one; call it before a screen with a map opens. */
    static void install() {
        ReflectionHelpers.setStaticField(com.google.android.gms.maps.internal.zzbz.class, "zzcl", playServices(com.google.android.gms.maps.internal.zze.class, null));
    }

    private static Object playServices(Class<?> type, LatLng position) {
        com.google.android.gms.maps.model.LatLngBounds shown = new com.google.android.gms.maps.model.LatLngBounds(new LatLng(39.70, -89.75), new LatLng(39.90, -89.55));
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Class<?> answer = method.getReturnType();
            switch (method.getName()) {
                case "onCreateView": return com.google.android.gms.dynamic.ObjectWrapper.wrap(new android.widget.FrameLayout(App.instance));
                case "getMapAsync": ((com.google.android.gms.maps.internal.zzap) args[0]).zza((com.google.android.gms.maps.internal.IGoogleMapDelegate)
                        playServices(com.google.android.gms.maps.internal.IGoogleMapDelegate.class, null)); return null;
                case "getCameraPosition": return com.google.android.gms.maps.model.CameraPosition.fromLatLngZoom(shown.getCenter(), 12);
                case "getVisibleRegion": return new com.google.android.gms.maps.model.VisibleRegion(shown.southwest, shown.southwest, shown.northeast, shown.northeast, shown);
                case "addMarker": return playServices(answer, ((com.google.android.gms.maps.model.MarkerOptions) args[0]).getPosition());
                case "getPosition": return position;
                case "equals": return self == args[0];
                case "hashCode": return System.identityHashCode(self);
            }
            if (answer == com.google.android.gms.dynamic.IObjectWrapper.class) return com.google.android.gms.dynamic.ObjectWrapper.wrap(null);
            if (android.os.IInterface.class.isAssignableFrom(answer)) return playServices(answer, null);
            return answer == boolean.class ? (Object) false : answer == int.class ? (Object) 0 : answer == float.class ? (Object) 0f : null;
        });
    }
}
