/*
 * Gates ConversazioneActivity's screenshot, chat export, video call, crop, image picker and audio
 * picker actions, plus an audio-permission check, behind the permissions each one needs. Every
 * xxxWithPermissionCheck method calls the activity action directly when the permissions are
 * already held; otherwise it asks the system, and the activity must forward the answer to
 * onRequestPermissionsResult. That method runs the action on success or hands the refusal to one
 * of the activity's request methods. The three per-item actions also park a callback in a static
 * field, so the item position survives until the answer arrives.
 */
package f.industries.fakemessagex;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Storage, audio and camera permission flow for ConversazioneActivity. Request codes 0 to 6 each
 * stand for one action, and onRequestPermissionsResult must use the same code and permission array as
 * the method that issued the request.
 */
final class ConversazionePermissions {
    /**
     * Only RECORD_AUDIO, checked and requested under code 0.
     */
    private static final String[] audioPermissions = {
            Manifest.permission.RECORD_AUDIO,
    };

    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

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
     * Callback waiting for the answer to code 4, set by startCropImageWithPermissionCheck. Being
     * static it holds one pending crop at a time, so a second call before the answer replaces the
     * first position. It is cleared once code 4 is answered, granted or not.
     */
    private static GrantableRequest pendingStorageRequest = null;

    /**
     * Same role for code 5 and startImagePickerWithPermissionCheck.
     */
    private static GrantableRequest pendingSecondStorageRequest = null;

    /**
     * Same role for code 6 and startAudioPickerWithPermissionCheck.
     */
    private static GrantableRequest pendingThirdStorageRequest = null;

    static void recordAudioWithPermissionCheck(ConversazioneActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, audioPermissions)) {
            // When RECORD_AUDIO is already held, the activity's doNothing is called; a later grant
            // under code 0 ends in the same method.
            activity.doNothing();
        } else ActivityCompat.requestPermissions(activity, audioPermissions, 0);
    }

    static void startCropImageWithPermissionCheck(ConversazioneActivity activity, int position) {
        if (PermissionUtils.hasSelfPermissions(activity, storageRequestPermissionsE)) activity.startCropImage(position);
        else {
            // Example: position 3 without storage access stores a StorageItemRequestCallback
            // holding 3, and when code 4 is granted its grant() calls startCropImage(3).
            pendingStorageRequest = new StorageItemRequestCallback(activity, position);
            ActivityCompat.requestPermissions(activity, storageRequestPermissionsE, 4);
        }
    }

    /**
     * Codes outside 0 to 6 match no case and do nothing. PermissionUtils.verifyPermissions is true
     * when every entry in grantResults is granted.
     */
    static void onRequestPermissionsResult(ConversazioneActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // In each case both branches of the rationale test call the same activity method,
                // so a refusal is handled alike whether or not the system would show a rationale.
                if (PermissionUtils.verifyPermissions(grantResults)) activity.doNothing();
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, audioPermissions)) activity.requestRecordAudioPermission();
                else activity.requestRecordAudioPermission();
                break;
            }
            case 1: {
                if (PermissionUtils.verifyPermissions(grantResults)) activity.takeScreenshot();
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) activity.requestReadStoragePermission();
                else activity.requestReadStoragePermission();
                break;
            }
            case 2: {
                if (PermissionUtils.verifyPermissions(grantResults)) activity.exportChatAsText();
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storageRequestPermissionsC)) activity.requestReadStoragePermission();
                else activity.requestReadStoragePermission();
                break;
            }
            case 3: {
                if (PermissionUtils.verifyPermissions(grantResults)) activity.startVideoCall();
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraPermissions)) activity.requestCameraPermission();
                else activity.requestCameraPermission();
                break;
            }
            case 4: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // The null check covers a code 4 answer with no callback stored, such as one
                    // arriving after the static field was reset.
                    if (pendingStorageRequest != null) pendingStorageRequest.grant();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storageRequestPermissionsE)) activity.requestReadStoragePermission();
                else activity.requestReadStoragePermission();
                // Cleared on every outcome so a later answer cannot rerun an old position.
                pendingStorageRequest = null;
                break;
            }
            case 5: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingSecondStorageRequest != null) pendingSecondStorageRequest.grant();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storageRequestPermissionsG)) activity.requestReadStoragePermission();
                else activity.requestReadStoragePermission();
                pendingSecondStorageRequest = null;
                break;
            }
            case 6: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingThirdStorageRequest != null) pendingThirdStorageRequest.grant();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storageRequestPermissionsI)) activity.requestReadStoragePermission();
                else activity.requestReadStoragePermission();
                pendingThirdStorageRequest = null;
                break;
            }
        }
    }

    static void takeScreenshotWithPermissionCheck(ConversazioneActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) activity.takeScreenshot();
        else ActivityCompat.requestPermissions(activity, storagePermissions, 1);
    }

    static void startImagePickerWithPermissionCheck(ConversazioneActivity activity, int position) {
        if (PermissionUtils.hasSelfPermissions(activity, storageRequestPermissionsG)) activity.startImagePicker(position);
        else {
            // Same pattern as the crop path: the position rides in a SecondStorageRequestCallback
            // until code 5 is answered.
            pendingSecondStorageRequest = new SecondStorageRequestCallback(activity, position);
            ActivityCompat.requestPermissions(activity, storageRequestPermissionsG, 5);
        }
    }

    static void exportChatAsTextWithPermissionCheck(ConversazioneActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, storageRequestPermissionsC)) activity.exportChatAsText();
        else ActivityCompat.requestPermissions(activity, storageRequestPermissionsC, 2);
    }

    static void startAudioPickerWithPermissionCheck(ConversazioneActivity activity, int position) {
        if (PermissionUtils.hasSelfPermissions(activity, storageRequestPermissionsI)) activity.startAudioPicker(position);
        else {
            // The third item request runs through StorageRequestCallback, which calls
            // startAudioPicker.
            pendingThirdStorageRequest = new StorageRequestCallback(activity, position);
            ActivityCompat.requestPermissions(activity, storageRequestPermissionsI, 6);
        }
    }

    static void startVideoCallWithPermissionCheck(ConversazioneActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, cameraPermissions)) activity.startVideoCall();
        else ActivityCompat.requestPermissions(activity, cameraPermissions, 3);
    }

    /**
     * Holds the activity only weakly, so a pending request does not keep a finished activity
     * alive, and grant() does nothing once it has been collected. The requestCode field holds the
     * item position passed by startAudioPickerWithPermissionCheck.
     */
    private static final class StorageRequestCallback implements GrantableRequest {
        private final WeakReference<ConversazioneActivity> activityRef;
        private final int requestCode;

        private StorageRequestCallback(ConversazioneActivity activity, int requestCode) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
        }

        @Override
        public void grant() {
            final ConversazioneActivity activity = activityRef.get();
            if (activity == null) return;
            activity.startAudioPicker(requestCode);
        }
    }

    /**
     * Same shape, forwarding the stored position to startImagePicker for code 5.
     */
    private static final class SecondStorageRequestCallback implements GrantableRequest {
        private final WeakReference<ConversazioneActivity> activityRef;
        private final int requestCode;

        private SecondStorageRequestCallback(ConversazioneActivity activity, int requestCode) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
        }

        @Override
        public void grant() {
            final ConversazioneActivity activity = activityRef.get();
            if (activity == null) return;
            activity.startImagePicker(requestCode);
        }
    }

    /**
     * Same shape, forwarding the stored position to startCropImage for code 4.
     */
    private static final class StorageItemRequestCallback implements GrantableRequest {
        private final WeakReference<ConversazioneActivity> activityRef;
        private final int requestCode;

        private StorageItemRequestCallback(ConversazioneActivity activity, int requestCode) {
            activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
        }

        @Override
        public void grant() {
            final ConversazioneActivity activity = activityRef.get();
            if (activity == null) return;
            activity.startCropImage(requestCode);
        }
    }
}
