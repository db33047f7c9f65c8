/*
 * Gates the image picker of StaFriendEditActivity behind the read and write external storage
 * permissions. requestStoragePermission either starts the picker at once or raises a system
 * request with code 9. handlePermissionResult, fed the outcome of that request, then starts the
 * picker or calls back into the activity to ask again.
 */
package f.industries.fakemessagex.WhatsappManager.Sta.Manager;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissions {

  private static final String[] storagePermissions = {
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  static void requestStoragePermission(StaFriendEditActivity activity) {
    if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
      activity.startImagePicker();
    } else {
      ActivityCompat.requestPermissions(
        activity,
        storagePermissions,
        9
      );
    }
  }

  static void handlePermissionResult(
    StaFriendEditActivity activity,
    int requestCode,
    int[] grantResults
  ) {
    switch (requestCode) {
      case 9:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          activity.startImagePicker();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
          activity.requestStoragePermission();
        } else {
          activity.requestStoragePermission();
        }
        break;
    }
  }
}
