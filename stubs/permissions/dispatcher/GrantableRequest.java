/*
 * Stand-in for PermissionsDispatcher's GrantableRequest (permissions.dispatcher): an action kept
 * while the system permission dialog is open and run once the permission is granted. The app's
 * callers only ever grant, so that is the one member.
 */
package permissions.dispatcher;

public interface GrantableRequest {
    void grant();
}
