/*
 * Runs the settings screen: a profile picture, a dots switch with a matching icon, two feature
 * switches and a fake app name, all kept in the private "PREF" preferences, some under keys that
 * ConversazioneActivity defines. The switches write their value as soon as they change, while the
 * name is written only in onBackPressed, which the save button and both menu items also reach. A
 * new picture goes through SettingsPermissions, then the library's image chooser, then its oval
 * crop screen, and finally saveCroppedImage, each step started from the result of the one before.
 */
package f.industries.fakemessagex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import f.industries.fakemessagex.Utils.CommonUtils;
import f.industries.fakemessagex.Utils.SettingsSwitch;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SettingsActivity extends AppCompatActivity {


    //region Views
    @Bind(R.id.btnSettingsEditProfileImage)
    Button btnEditProfileImage;

    @Bind(R.id.btnSettingsRemoveProfileImage)
    Button btnRemoveProfileImage;

    @Bind(R.id.imgSettingsProfile)
    ImageView imgProfile;

    @Bind(R.id.imgShowDots)
    ImageView imgShowDots;

    @Bind(R.id.switchShowDots)
    SwitchCompat switchShowDots;

    @Bind(R.id.txtFakeAppName)
    EditText txtFakeAppName;

    @Bind(R.id.btnSaveSettings)
    Button btnSaveSettings;

    @Bind(R.id.swEnableAudio)
    SettingsSwitch ssEnableAudio;

    @Bind(R.id.swEnablePhotoEditor)
    SettingsSwitch ssEnablePhotoEditor;

    //endregion

    SharedPreferences preferences;

    /**
     * The only place the typed app name is saved; the value is stored before super closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        preferences.edit().putString("fkappname", txtFakeAppName.getText().toString()).apply();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        EmojiManager.install(new EmojiOneProvider());
        setTitle(getString(R.string.action_settings));
        // getSupportActionBar returns null when the theme has no action bar; the catch lets the
        // screen open without the up button in that case.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception ignore) {

        }

        preferences = getSharedPreferences("PREF", Context.MODE_PRIVATE);

        // No stored path, or a path whose file is gone, falls through to the bundled avatar.
        File imgFile = new File(preferences.getString("PROFILE_IMAGE", ""));
        if (imgFile.exists() && imgFile.isFile()) {
            Glide.with(SettingsActivity.this).load(imgFile).placeholder(R.drawable.avatar).into(imgProfile);
        } else
            Glide.with(SettingsActivity.this).load(R.drawable.avatar).into(imgProfile);


        btnEditProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight to the image chooser when storage access is held, else asks with
                // request code 8 and resumes in onRequestPermissionsResult.
                SettingsPermissions.requestStoragePermission(SettingsActivity.this);
            }
        });

        btnRemoveProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the stored file, then empties the key so later loads take the avatar
                // branch in onCreate.
                CommonUtils.deleteMediaFile(preferences.getString("PROFILE_IMAGE", ""), FakeMessage.MessageType.IMAGE);
                preferences.edit().putString("PROFILE_IMAGE", "").apply();
                Glide.with(SettingsActivity.this).load(R.drawable.avatar).into(imgProfile);
            }
        });


        // setChecked runs before the listener is attached, so loading the saved value does not
        // trigger a write; with nothing saved, the switch starts on.
        switchShowDots.setChecked(preferences.getBoolean(ConversazioneActivity.SHOW_DOTS_KEY, true));
        switchShowDots.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateShowDotsState();
            }
        });

        // The click listeners read isChecked after the toggle, so the stored value is the new
        // state. Audio defaults to on and the photo editor to off.
        ssEnableAudio.setChecked(preferences.getBoolean(ConversazioneActivity.ENABLE_AUDIO_KEY, true));
        ssEnableAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putBoolean(ConversazioneActivity.ENABLE_AUDIO_KEY, ssEnableAudio.isChecked()).apply();
            }
        });

        ssEnablePhotoEditor.setChecked(preferences.getBoolean(ConversazioneActivity.ENABLE_PHOTO_EDITOR_KEY, false));
        ssEnablePhotoEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putBoolean(ConversazioneActivity.ENABLE_PHOTO_EDITOR_KEY, ssEnablePhotoEditor.isChecked()).apply();
            }
        });
        // Saving is the same as going back: onBackPressed stores the name and closes the screen.
        btnSaveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        txtFakeAppName.setText(preferences.getString("fkappname", ""));
        // Sets the icon to the loaded switch state, since the change listener only reacts to later
        // toggles; it also writes the same value back.
        updateShowDotsState();

    }

    /**
     * Example: with the switch off this shows the dots_disabled icon and stores false under
     * SHOW_DOTS_KEY.
     */
    private void updateShowDotsState() {
        if (switchShowDots.isChecked())
            imgShowDots.setImageResource(R.drawable.dots_enabled);
        else
            imgShowDots.setImageResource(R.drawable.dots_disabled);

        preferences.edit().putBoolean(ConversazioneActivity.SHOW_DOTS_KEY, switchShowDots.isChecked()).apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_impostazioni, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both the save action and the up arrow go through onBackPressed, so the name is saved before
     * leaving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.actionSave:
                onBackPressed();
                handled = true;
                break;
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    /**
     * Reached when storage permission is refused; the denial is handed to
     * MainActivity.showPermissionWarning rather than a new system request being made.
     */
    void requestStoragePermission() {
        MainActivity.showPermissionWarning(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 8 is acted on; other codes pass through with no effect.
        SettingsPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    public void startImageCrop() {
        // The chooser answers in onActivityResult with PICK_IMAGE_CHOOSER_REQUEST_CODE.
        CropImage.startPickImageActivity(this);
    }

    /**
     * Re-encodes the cropped image as a JPEG at quality 80 in the images directory, then swaps it
     * in as the profile picture. Any failure is only logged. Because the old file and the
     * preference are touched only after the new file is written, a failure before that point
     * leaves the previous picture in place.
     */
    public void saveCroppedImage(Uri imageUri) {
        Log.d("IMG", "Crop Uri: " + imageUri.getPath());
        try {
            InputStream source = getContentResolver().openInputStream(imageUri);
            Bitmap decoded = BitmapFactory.decodeStream(source);
            source.close();

            // A new file name each time, so the stored image is never overwritten.
            String imagePath = File.createTempFile("img_", ".jpg", CommonUtils.getImagesDir(this)).getAbsolutePath();

            FileOutputStream out = new FileOutputStream(imagePath);
            decoded.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            CommonUtils.deleteMediaFile(preferences.getString("PROFILE_IMAGE", ""), FakeMessage.MessageType.IMAGE);
            preferences.edit().putString("PROFILE_IMAGE", imagePath).apply();
            Glide.with(SettingsActivity.this).load(imagePath).placeholder(R.drawable.avatar).into(imgProfile);
        } catch (Exception e) {
            Log.d("IMG", "Exception Save IMG: " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Step one: a picked image opens the crop screen with guidelines, an oval shape and a
        // fixed 1:1 ratio, so the result is square.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri selectedImageUri = CropImage.getPickImageResultUri(SettingsActivity.this, data);

            CropImage.ActivityBuilder builder = CropImage
                    .activity(selectedImageUri)
                    .setGuidelines(CropImageView.Guidelines.ON).setCropShape(CropImageView.CropShape.OVAL).setAspectRatio(1, 1);
            builder.setFixAspectRatio(true);
            builder.start(SettingsActivity.this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            // A cancelled crop matches neither branch and changes nothing.
            if (resultCode == RESULT_OK)
                saveCroppedImage(result.getUri());
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                Log.d("IMG", result.getError().getMessage());

        }
    }


}
