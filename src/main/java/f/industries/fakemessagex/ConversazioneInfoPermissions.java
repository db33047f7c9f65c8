/*
 * Asks for read and write external storage on behalf of ConversazioneInfoActivity:
 * requestStoragePermission calls onStoragePermissionGranted at once when both are held, otherwise
 * issues a system request with code 7, and the activity must pass the answer to
 * handlePermissionResult, which acts only on code 7.
 */
package f.industries.fakemessagex;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ConversazioneInfoPermissions {
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    static void requestStoragePermission(ConversazioneInfoActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) activity.onStoragePermissionGranted();
        else ActivityCompat.requestPermissions(activity, storagePermissions, 7);
    }

    static void handlePermissionResult(ConversazioneInfoActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 7: {
                // A grant calls onStoragePermissionGranted; a refusal ends in
                // onStoragePermissionDenied whichever answer the rationale check gives.
                if (PermissionUtils.verifyPermissions(grantResults)) activity.onStoragePermissionGranted();
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) activity.onStoragePermissionDenied();
                else activity.onStoragePermissionDenied();
                break;
            }
        }
    }
}
