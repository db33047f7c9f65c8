/*
 * Gates the image picker of a StaManagerActivity behind storage read and write permissions.
 * checkStoragePermission either starts the picker at once or asks the system for them, and
 * handlePermissionResult finishes the flow when the answer arrives for request code 10.
 */
package f.industries.fakemessagex.WhatsappManager.Sta;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissions {

    /**
     * Both permissions are checked and requested together as one set.
     */
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void checkStoragePermission(StaManagerActivity activity) {

        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.startImagePicker();
        } else {
            // The answer arrives later through the activity's permission callback, which has to
            // forward it to handlePermissionResult with the same code 10.
            ActivityCompat.requestPermissions(activity,storagePermissions, 10);
        }

    }

    static void handlePermissionResult(StaManagerActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // Any refusal ends in requestStoragePermission, whether or not the permissions
                // are still missing. Other request codes are ignored.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.startImagePicker();
                } else {
                    if(!PermissionUtils.hasSelfPermissions(activity,storagePermissions)){
                        activity.requestStoragePermission();
                    }else
                        activity.requestStoragePermission();
                }
                break;
            }
        }
    }

}
