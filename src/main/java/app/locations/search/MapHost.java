package app.locations.search;

/**
 * interface describing a host to {@link MapController}.
 **/
public interface MapHost {

}
