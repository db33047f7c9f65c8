/*
 * Guards SettingsActivity's profile picture picker behind read and write storage access.
 * requestStoragePermission calls startImageCrop at once when both are held, otherwise asks with
 * code 8. The activity passes the answer to handlePermissionResult, where a grant calls
 * startImageCrop and a refusal calls the activity's requestStoragePermission, which shows
 * MainActivity's warning.
 */
package f.industries.fakemessagex;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SettingsPermissions {
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    static void requestStoragePermission(SettingsActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) activity.startImageCrop();
        else ActivityCompat.requestPermissions(activity, storagePermissions, 8);
    }

    static void handlePermissionResult(SettingsActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 8: {
                if (PermissionUtils.verifyPermissions(grantResults)) activity.startImageCrop();
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) activity.requestStoragePermission();
                else activity.requestStoragePermission();
                break;
            }
        }
    }
}
