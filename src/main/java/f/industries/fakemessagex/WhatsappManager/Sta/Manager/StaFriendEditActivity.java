/*
 * Screen for managing the status images of one contact. It receives the conversation and its
 * status list through the Intent and shows them both as a preview row and as an editable list. On
 * every add, edit and delete it keeps StatusDatabase, the image files and the in-memory list in
 * step. New images come from the menu through a storage permission check, the crop library's
 * picker and its cropper, ending in addStatusFromUri. Leaving returns the conversation id, the
 * edited list and the read status to the caller.
 */
package f.industries.fakemessagex.WhatsappManager.Sta.Manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.vanniktech.emoji.EmojiManager;

import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;
import f.industries.fakemessagex.WhatsappManager.StatusDatabase;
import f.industries.fakemessagex.WhatsappManager.Sta.FullscreenStaActivity;
import f.industries.fakemessagex.WhatsappManager.Sta.StaItem;
import f.industries.fakemessagex.WhatsappManager.Sta.StatusRow;

import f.industries.fakemessagex.MainActivity;
import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class StaFriendEditActivity extends  AppCompatActivity{

    Conversation contact;
    StaListAdapter adapter;
    StatusDatabase storage;
    /**
     * Shared with the adapter and the preview row, so changes made here show after a refresh.
     */
    ArrayList<StaItem> statuses;
    boolean is24Hour;

    // Views
    @Bind(R.id.lstFriendSta) ListView lstFriendSta;
    @Bind(R.id.lytFriendSta) LinearLayout lytFriendSta;
    @Bind(R.id.lytNoSta) RelativeLayout lytNoSta;

    /**
     * Rebuilds the preview row from scratch each time, since the container is emptied first.
     * Tapping the row opens the full-screen viewer only when there is at least one status.
     */
    public void refreshStatuses()
    {
        lytFriendSta.removeAllViews();
        StatusRow row = new StatusRow(StaFriendEditActivity.this);
        row.bind(statuses,0, is24Hour, contact);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(statuses.size() > 0){
                    // The viewer receives statuses grouped by conversation id. A one-entry map is
                    // sent with that id under pos and a start index of 0 under con_pos.
                    HashMap<Integer, ArrayList<StaItem>> map = new HashMap<Integer, ArrayList<StaItem>>();
                    map.put(contact.conversationId, statuses);

                    Intent stas = new Intent(getApplicationContext(), FullscreenStaActivity.class);
                    stas.putExtra("pos", contact.conversationId);
                    stas.putExtra("con", map);
                    stas.putExtra("con_pos", 0);
                    startActivity(stas);
                }
            }
        });
        lytFriendSta.addView(row);
        updateEmptyState();
    }
    /**
     * Decodes the image, writes it as a JPEG at quality 80 into the app's image directory and
     * records it in the database. Any failure is logged and shown, and nothing is added; for
     * example, decodeStream returns null for an unreadable image and compress then throws.
     */
    public void addStatusFromUri(Uri uri) {

        try {
            final InputStream imageStream = getContentResolver().openInputStream(uri);
            final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
            imageStream.close();

            // Any add, edit or delete sets the read status to -1, and that value is returned to
            // the caller on back.
            contact.setReadStatus(-1);

            File dir = CommonUtils.getImagesDir(this);
            // A new file name each time, so no other status's image is overwritten.
            File filePath = File.createTempFile("img_", ".png", dir);

            FileOutputStream fos = new FileOutputStream(filePath);
            selectedImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();

            StaItem item = new StaItem();
            item.setPosition(contact.conversationId);
            item.setPath(filePath.getAbsolutePath());
            item.setTime(Calendar.getInstance());
            item.setContact(contact);

            storage.insertStatus(item);
            // The id is read as the database's last id right after the insert, so no other insert
            // may come between the two calls.
            item.setId(storage.getLastId(true));
            statuses.add(item);
            sortAndRefresh();
        } catch (Exception ex) {
            Log.d("IMG","Exception Save IMG: " + ex.getMessage());
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Saves an item whose time was already changed in place, then re-sorts, since the new time may
     * move it.
     */
    public void updateStatus(StaItem status) {
        contact.setReadStatus(-1);
        storage.updateStatus(status);
        sortAndRefresh();
    }
    /**
     * Sorts the shared list before redrawing, so the preview and the list show the same order.
     */
    public void sortAndRefresh() {
        StatusDatabase.sortStatuses(statuses);
        refreshStatuses();
    }
    /**
     * Removes the database row, then the image file on disk, then the item from memory. Removal
     * keeps the existing order, so no sort is needed.
     */
    public void deleteStatus(StaItem status) {
        contact.setReadStatus(-1);
        storage.deleteStatus(status.getId());
        CommonUtils.deleteMediaFile(status.getPath(),FakeMessage.MessageType.IMAGE);
        statuses.remove(status);
        refreshStatuses();
    }
    /**
     * Toggles the empty placeholder and notifies the list adapter, which reads the same statuses
     * list.
     */
    public void updateEmptyState() {

        if (statuses.size() > 0){
            lytNoSta.setVisibility(View.GONE);
        }else{
            lytNoSta.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();

    }
    public void startImagePicker(){
        CropImage.startPickImageActivity(this);
    }

    void requestStoragePermission()
    {
        MainActivity.showPermissionWarning(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result){

        // First stage: the picked image's Uri goes straight into the cropper, together with the
        // screen's width and height in pixels.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, result);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;

            CropImage
                    .activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setAspectRatio(screenWidth, screenHeight)
                    .setFixAspectRatio(true)
                    .start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Second stage: a successful crop is added as a status, and on
            // CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE the crop error is logged.
            CropImage.ActivityResult r = CropImage.getActivityResult(result);
            if (resultCode == RESULT_OK) {

                Uri imageUri = r.getUri();
                addStatusFromUri(imageUri);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = r.getError();
                Log.d("IMG",error.getMessage());
            }
        }

    }


    @Override
    public void onBackPressed() {
        Intent i = new Intent();

        // The caller receives the conversation id, the edited status list and the read status.
        i.putExtra("con",contact.conversationId);
        i.putExtra("con_pos",statuses);
        i.putExtra("readState", contact.getReadStatus());
        setResult(Activity.RESULT_OK, i);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sta_friend_edit);
    
        // Runs right after setContentView, so the bound views exist before refreshStatuses uses
        // them.
        ButterKnife.bind(this);

        EmojiManager.install(new com.vanniktech.emoji.one.EmojiOneProvider());
        
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }catch (Exception ex){}

        storage = StatusDatabase.getInstance(getApplicationContext());
        contact = (Conversation) getIntent().getSerializableExtra("con");
        statuses = (ArrayList<StaItem>) getIntent().getSerializableExtra("con_pos");
        is24Hour = DateFormat.is24HourFormat(StaFriendEditActivity.this);
        getSupportActionBar().setTitle(contact.getFriendName());

        // Passing null for the manager makes the adapter call back into this activity and hide its
        // seen button.
        adapter = new StaListAdapter(this,statuses,null,this);
        lstFriendSta.setAdapter(adapter);
        refreshStatuses();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sta_manager_friend, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, known or not, is reported as handled, since the method always returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.actionNewSta:
                // Starts the new-status image flow, subject to the storage permission check.
                StoragePermissions.requestStoragePermission(this);
                break;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the answer so a pending new-status request can continue.
        StoragePermissions.handlePermissionResult(this, requestCode, grantResults);
    }
}
