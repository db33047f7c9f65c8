package f.industries.fakemessagex;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import b.a.a_2;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Storage, audio and camera permission flow for ConversazioneActivity. Request codes 0 to 6 each
 * stand for one action, and handlePermissionResult must use the same code and permission array as
 * the method that issued the request.
 */
final class ConversazionePermissions {
    private static final String[] audioPermissions = {
            Manifest.permission.RECORD_AUDIO,
    };

    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Separate arrays with equal contents are kept per request, one for each code that uses them.
     */
    private static final String[] storageRequestPermissionsC = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static final String[] cameraPermissions = {
            Manifest.permission.CAMERA,
    };

    private static final String[] storageRequestPermissionsE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static final String[] storageRequestPermissionsG = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static final String[] storageRequestPermissionsI = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Pending actions for codes 4 to 6 keep the item position while the system dialog is open,
     * since the result callback carries only the request code.
     */
    private static a_2 pendingStorageRequest = null;

    private static a_2 pendingSecondStorageRequest = null;

    private static a_2 pendingThirdStorageRequest = null;

    static void requestAudioPermission(ConversazioneActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, audioPermissions)) {
            activity.recordAudio();
        } else ActivityCompat.requestPermissions(activity, audioPermissions, 0);
    }

    static void requestStorageForItem(ConversazioneActivity activity, int position) {
        if (PermissionUtils.hasSelfPermissions(activity, storageRequestPermissionsE)) activity.useStorageForItem(position);
        else {
            // Any earlier pending action for this code is replaced; only the latest request runs.
            pendingStorageRequest = new StorageItemRequestCallback(activity, position);
            ActivityCompat.requestPermissions(activity, storageRequestPermissionsE, 4);
        }
    }

    /**
     * With or without a rationale, a refusal leads to the same denied handler for each code.
     */
    static void handlePermissionResult(ConversazioneActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (PermissionUtils.verifyPermissions(grantResults)) activity.recordAudio();
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, audioPermissions)) activity.onAudioPermissionDenied();
                else activity.onAudioPermissionDenied();
                break;
            }
            case 1: {
                if (PermissionUtils.verifyPermissions(grantResults)) activity.readStorage();
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) activity.onStoragePermissionDenied();
                else activity.onStoragePermissionDenied();
                break;
            }
            case 2: {
                if (PermissionUtils.verifyPermissions(grantResults)) activity.accessStorage();
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storageRequestPermissionsC)) activity.onStoragePermissionDenied();
                else activity.onStoragePermissionDenied();
                break;
            }
            case 3: {
                if (PermissionUtils.verifyPermissions(grantResults)) activity.openCamera();
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraPermissions)) activity.onCameraPermissionDenied();
                else activity.onCameraPermissionDenied();
                break;
            }
            // The pending action is cleared after any outcome, so a later result cannot replay an
            // old position.
            case 4: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingStorageRequest != null) pendingStorageRequest.a();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storageRequestPermissionsE)) activity.onStoragePermissionDenied();
                else activity.onStoragePermissionDenied();
                pendingStorageRequest = null;
                break;
            }
            case 5: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingSecondStorageRequest != null) pendingSecondStorageRequest.a();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storageRequestPermissionsG)) activity.onStoragePermissionDenied();
                else activity.onStoragePermissionDenied();
                pendingSecondStorageRequest = null;
                break;
            }
            case 6: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingThirdStorageRequest != null) pendingThirdStorageRequest.a();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storageRequestPermissionsI)) activity.onStoragePermissionDenied();
                else activity.onStoragePermissionDenied();
                pendingThirdStorageRequest = null;
                break;
            }
        }
    }

    static void requestStorageForRead(ConversazioneActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) activity.readStorage();
        else ActivityCompat.requestPermissions(activity, storagePermissions, 1);
    }

    static void requestSecondStorageItem(ConversazioneActivity activity, int position) {
        if (PermissionUtils.hasSelfPermissions(activity, storageRequestPermissionsG)) activity.useStorageForSecondItem(position);
        else {
            pendingSecondStorageRequest = new SecondStorageRequestCallback(activity, position);
            ActivityCompat.requestPermissions(activity, storageRequestPermissionsG, 5);
        }
    }

    static void requestStorageAccess(ConversazioneActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, storageRequestPermissionsC)) activity.accessStorage();
        else ActivityCompat.requestPermissions(activity, storageRequestPermissionsC, 2);
    }

    static void requestThirdStorageItem(ConversazioneActivity activity, int position) {
        if (PermissionUtils.hasSelfPermissions(activity, storageRequestPermissionsI)) activity.useStorageForThirdItem(position);
        else {
            // The third item request runs through StorageRequestCallback, which calls
            // useStorageForThirdItem.
            pendingThirdStorageRequest = new StorageRequestCallback(activity, position);
            ActivityCompat.requestPermissions(activity, storageRequestPermissionsI, 6);
        }
    }

    static void requestCameraPermission(ConversazioneActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, cameraPermissions)) activity.openCamera();
        else ActivityCompat.requestPermissions(activity, cameraPermissions, 3);
    }

    /**
     * Pending callbacks sit in static fields, so the activity is held weakly; if it is gone when
     * the result arrives, nothing runs.
     */
    private static final class StorageRequestCallback implements a_2 {
        private final WeakReference<ConversazioneActivity> activityRef;
        /**
         * Holds the item position passed in, not a permission request code.
         */
        private final int requestCode;

        private StorageRequestCallback(ConversazioneActivity activity, int requestCode) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
        }

        @Override
        public void a() {
            final ConversazioneActivity activity = activityRef.get();
            if (activity == null) return;
            activity.useStorageForThirdItem(requestCode);
        }
    }

    private static final class SecondStorageRequestCallback implements a_2 {
        private final WeakReference<ConversazioneActivity> activityRef;
        private final int requestCode;

        private SecondStorageRequestCallback(ConversazioneActivity activity, int requestCode) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
        }

        @Override
        public void a() {
            final ConversazioneActivity activity = activityRef.get();
            if (activity == null) return;
            activity.useStorageForSecondItem(requestCode);
        }
    }

    private static final class StorageItemRequestCallback implements a_2 {
        private final WeakReference<ConversazioneActivity> activityRef;
        private final int requestCode;

        private StorageItemRequestCallback(ConversazioneActivity activity, int requestCode) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
        }

        @Override
        public void a() {
            final ConversazioneActivity activity = activityRef.get();
            if (activity == null) return;
            activity.useStorageForItem(requestCode);
        }
    }
}
