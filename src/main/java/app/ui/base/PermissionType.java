/*
 * Seven kinds of permission, one of which pairs camera with storage.
 */
package app.ui.base;

public enum PermissionType {
    CAMERA, CONTACTS, LOCATION, PHONE, STORAGE, NOTIFICATIONS, CAMERA_AND_STORAGE
}
