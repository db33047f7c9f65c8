/*
 * Edits the user's own statuses and those of friends. The intent delivers a conversation list and
 * a map from conversation id to status lists, where key -1 holds the user's own statuses. The Me
 * tab's list adapter works on that same list object. New own statuses come from the image picker,
 * then the cropper, then saveStatusImage, which writes the file and a database row. Friend lists
 * and seen-by lists are edited in other activities and merged back in onActivityResult. The map
 * and the database are changed together, and the map is returned on back.
 */
package f.industries.fakemessagex.WhatsappManager.Sta;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.vanniktech.emoji.EmojiManager;

import f.industries.fakemessagex.MainActivity;
import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.CommonUtils;
import f.industries.fakemessagex.adapter.ChatListAdapter;
import f.industries.fakemessagex.WhatsappManager.Sta.Manager.MyStaSeenByEditActivity;
import f.industries.fakemessagex.WhatsappManager.Sta.Manager.StaFriendEditActivity;
import f.industries.fakemessagex.WhatsappManager.Sta.Manager.StaListAdapter;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;
import f.industries.fakemessagex.WhatsappManager.StatusDatabase;
import f.industries.fakemessagex.WhatsappManager.Conversation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Manage the Statuses of both "Me" and friends
 */
public class StaManagerActivity extends AppCompatActivity {

    @Bind(R.id.staManNavigation)
    BottomNavigationView staManNavigation;
    @Bind(R.id.lytMe)
    RelativeLayout lytMe;
    @Bind(R.id.lytNoStatusMe)
    RelativeLayout lytNoStatusMe;
    @Bind(R.id.lytFriend)
    RelativeLayout lytFriend;
    @Bind(R.id.lytNoStatusFriends)
    RelativeLayout lytNoStatusFriends;
    @Bind(R.id.lytFriendSta)
    LinearLayout lytFriendSta;
    @Bind(R.id.lytSettings)
    ScrollView lytSettings;
    @Bind(R.id.lstMySta)
    ListView lstMySta;
    @Bind(R.id.btnClearAllSta)
    Button btnClearAllSta;

    /**
     * Once any own status exists, this is the very list stored under key -1, so edits through
     * either reference show in both. Before that it is a detached empty list.
     */
    ArrayList<StaItem> myStatuses;
    /**
     * Keyed by conversation id. Key -1 holds the user's own statuses.
     */
    HashMap<Integer, ArrayList<StaItem>> friendStatuses;
    /**
     * Tab flags kept by the navigation listener and read by the options menu and by the crop
     * result.
     */
    boolean showMeTab = true;
    boolean showSettingsTab = false;
    /**
     * Index in myStatuses of the status sent to the seen-by editor, used again when its result
     * comes back.
     */
    int selectedIndex = 0;

    StaListAdapter meAdapter;

    boolean is24HourFormat;

    StatusDatabase statusStore;

    ArrayList<Conversation> conversations;

    @Override
    public void onBackPressed(){

        // put my statuses back into the status map
        if (friendStatuses.containsKey(-1)) friendStatuses.remove(-1);
        // The -1 entry is rebuilt from myStatuses. An empty own list leaves no -1 key in the
        // returned map.
        if (myStatuses.size() > 0 ) friendStatuses.put(-1, myStatuses);

        Intent intent = new Intent();
        intent.putExtra("con", friendStatuses);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sta_manager);
        ButterKnife.bind(this);
        EmojiManager.install(new com.vanniktech.emoji.one.EmojiOneProvider());

        // Show the Up button in the action bar.
        try {
            // The empty catch ignores a missing action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception e) { }

        is24HourFormat = DateFormat.is24HourFormat(StaManagerActivity.this);

        statusStore = StatusDatabase.getInstance(getApplicationContext());

        // Both extras must be present. The code reads the conversation list as "con" and the
        // status map as "con_pos".
        conversations = (ArrayList<Conversation>) getIntent().getSerializableExtra("con");
        friendStatuses = (HashMap<Integer, ArrayList<StaItem>>) getIntent().getSerializableExtra("con_pos");

        staManNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {


                if (item.getItemId() == R.id.action_sta_me) {

                    lytMe.setVisibility(View.VISIBLE);
                    lytFriend.setVisibility(View.GONE);
                    lytSettings.setVisibility(View.GONE);
                    showMeTab = true;
                    showSettingsTab = false;

                } else if (item.getItemId() == R.id.action_sta_friends) {

                    lytMe.setVisibility(View.GONE);
                    lytFriend.setVisibility(View.VISIBLE);
                    lytSettings.setVisibility(View.GONE);
                    showMeTab = false;
                    showSettingsTab = false;

                } else if (item.getItemId() == R.id.action_sta_settings) {

                    lytMe.setVisibility(View.GONE);
                    lytFriend.setVisibility(View.GONE);
                    lytSettings.setVisibility(View.VISIBLE);
                    showMeTab = false;
                    showSettingsTab = true;

                }

                // Rebuilds the options menu so onCreateOptionsMenu can hide items on the settings
                // tab. Returning true marks the tapped item as selected.
                invalidateOptionsMenu();
                return true;
            }
        });

        //region ME Tab
        myStatuses = new ArrayList<>();
        // Reuses the map's own list object instead of copying it, so the adapter and the map stay
        // in step.
        if (friendStatuses.containsKey(-1)) myStatuses = friendStatuses.get(-1);
        meAdapter = new StaListAdapter(this, myStatuses, this, null);
        lstMySta.setAdapter(meAdapter);
        lstMySta.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // A row click opens the seen-by editor for that status.
                editMyStatus(position);
            }
        });
        //endregion


        btnClearAllSta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialStyledDialog.Builder(StaManagerActivity.this)
                        .setIcon(R.drawable.warning_icon)
                        .setHeaderColor(R.color.warning_color)
                        .setTitle(getResources().getString(R.string.warning))
                        .setDescription(getResources().getString(R.string.sure_to_delete))
                        .setCancelable(true)
                        .setPositive(getResources().getString(android.R.string.yes), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Runs only after the user confirms, since it wipes memory and
                                // database alike.
                                clearAllStatuses();
                                dialog.dismiss();
                            }
                        })
                        .setNegative(getResources().getString(android.R.string.no), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .build().show();
            }
        });

        refreshAll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sta_manager, menu);

        // On the settings tab every menu item is hidden, including the new-status action.
        if (showSettingsTab) {
            for (int i=0; i<menu.size(); i++) {
                MenuItem mi = menu.getItem(i);
                mi.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up behaves like back, so the map is still returned as the result.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.actionNewSta) {
            // On the Me tab, a new status starts with the storage permission check before the
            // image picker.
            if (showMeTab) {
                StoragePermissions.checkStoragePermission(StaManagerActivity.this);
            } else {

                // Only non-group conversations can own a friend status. For example, 3
                // conversations of which 2 are groups offer 1 choice.
                ArrayList<Conversation> chatConversations = new ArrayList<>();

                for (Conversation dataConv : conversations) {
                    if (!dataConv.isGroup())
                        chatConversations.add(dataConv);
                }

                if (chatConversations.size() == 0) {
                    new MaterialStyledDialog.Builder(this)
                            .setIcon(R.drawable.warning_icon)
                            .setHeaderColor(R.color.warning_color)
                            .setTitle(getResources().getString(R.string.warning))
                            .setDescription(getResources().getString(R.string.no_more_conversations))
                            .setCancelable(false)
                            .setPositive("Ok!", new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .build().show();
                } else {
                    //region Create and show dialog
                    final ChatListAdapter adapter = new ChatListAdapter(getApplicationContext(), chatConversations);

                    AlertDialog.Builder builder = new AlertDialog.Builder(StaManagerActivity.this);
                    builder.setIcon(R.drawable.ic_account_circle_black_24dp);
                    builder.setTitle(R.string.select_conversation);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    // The picked chat opens the friend status editor with its current list.
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Conversation dataConv = adapter.getChat(which);
                            editFriendStatus(dataConv);
                        }
                    });
                    builder.show();
                    //endregion
                }
            }
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results go to StoragePermissions, which decides the next step.
        StoragePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    public void startImagePicker() {
        // The chosen image comes back to onActivityResult under PICK_IMAGE_CHOOSER_REQUEST_CODE.
        CropImage.startPickImageActivity(this);
    }

    void requestStoragePermission() {
        MainActivity.showPermissionWarning(StaManagerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 14010 is the request code used by editMyStatus. The returned viewer list goes onto the
        // status at selectedIndex.
        if (requestCode == 14010 && resultCode == RESULT_OK) {

            ArrayList viewersData = (ArrayList) data.getSerializableExtra("con");

            myStatuses.get(selectedIndex).setSeenBy(viewersData);

            sortAndRefresh();

        } else if (requestCode == 14011 && resultCode == RESULT_OK) {

            // 14011 is the request code used by editFriendStatus. The result holds the
            // conversation id as "con", its new list as "con_pos" and a read state.
            int convId = (int) data.getSerializableExtra("con");

            ArrayList<StaItem> newFriendStatuses = (ArrayList<StaItem>) data.getSerializableExtra("con_pos");

            int readStatus = (int) data.getSerializableExtra("readState");

            // An empty returned list drops the conversation's entry. Otherwise the list replaces
            // the entry and its first item's contact takes the read state. For example, id 7 with
            // 2 items and state r gives map[7] = list and list[0]'s contact set to r.
            if (newFriendStatuses.size() == 0) {
                if (friendStatuses.containsKey(convId))
                    friendStatuses.remove(convId);
            } else {
                if (friendStatuses.containsKey(convId)) {
                    if (friendStatuses.containsKey(convId))
                        friendStatuses.remove(convId);
                    friendStatuses.put(convId, newFriendStatuses);
                    friendStatuses.get(convId).get(0).getContact().setReadStatus(readStatus);
                } else {
                    friendStatuses.put(convId, newFriendStatuses);
                    friendStatuses.get(convId).get(0).getContact().setReadStatus(readStatus);
                }
            }
            rebuildFriendRows();

        } else {
            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
                // Start cropping the images
                if (resultCode == RESULT_OK) {
                    // The crop is fixed to the screen's width-to-height ratio. A 1080x1920 screen
                    // gives a 9:16 portrait crop.
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    CropImage.activity(CropImage.getPickImageResultUri(this, data)).setGuidelines(CropImageView.Guidelines.ON)
                            .setCropShape(CropImageView.CropShape.RECTANGLE)
                            .setAspectRatio(size.x, size.y)
                            .setFixAspectRatio(true)
                            .start(this);
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();

                    // Only the Me tab saves the crop, under key -1. On other tabs the cropped
                    // image is discarded.
                    if (showMeTab) {
                        saveStatusImage(resultUri, -1);
                    }

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    Log.d("IMG", error.getMessage());
                }
            }
        }
    }

    // Refreshes the user interface
    public void refreshAll() {

        updateMeEmptyState();
        rebuildFriendRows();
        onDataLoaded();
    }

    /**
     * Runs last in refreshAll. It has no body here.
     */
    public void onDataLoaded(){

    }

    public void saveStatusImage(Uri resultUri, int currentConvId) {
        try {
            // Decodes the picked image fully into memory before writing it out.
            InputStream source = getContentResolver().openInputStream(resultUri);
            Bitmap bm = BitmapFactory.decodeStream(source);
            source.close();

             /*Save the new image into the app image storage dir(dont care about system file managers)*/

            File storageDir = CommonUtils.getImagesDir(StaManagerActivity.this);

            // A new file name each time, so no other status's image is overwritten.
            File img = File.createTempFile("img_", ".png", storageDir);

            FileOutputStream fOut = new FileOutputStream(img);
            // Written as JPEG at quality 80.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
            fOut.close();

            //region Create StaItem object and save it to DB
            StaItem staItem = new StaItem();
            // The position holds the owning conversation id, with -1 for the user's own statuses.
            staItem.setPosition(currentConvId);
            staItem.setPath(img.getAbsolutePath());
            staItem.setTime(Calendar.getInstance());
            statusStore.insertStatus(staItem);
            // The id is read back right after the insert, so the in-memory item matches its row
            // for later updates and deletes.
            int id = statusStore.getLastId(true);
            staItem.setId(id);
            //endregion

            if (!friendStatuses.containsKey(currentConvId)) {
                friendStatuses.put(currentConvId, new ArrayList<StaItem>());
            }
            friendStatuses.get(currentConvId).add(staItem);

            // When the user has no statuses yet, myStatuses is detached from the map (for example
            // after clearAllStatuses removed key -1). It is then pointed at the map's new list and
            // the adapter is rebuilt on it. Otherwise the add above already went into the shared
            // list.
            if (currentConvId == -1 && myStatuses.size() == 0) {
                myStatuses = friendStatuses.get(currentConvId);
                meAdapter = new StaListAdapter(this, myStatuses, this, null);
                lstMySta.setAdapter(meAdapter);
            }

            sortAndRefresh();

        } catch (Exception e) {
            // Any failure while opening, decoding, writing or storing is logged and reported with
            // a generic toast.
            Log.d("IMG", "Exception Save IMG: " + e.getMessage());
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_LONG).show();
        }
    }

    // Sorts my status list and refreshes it
    public void sortAndRefresh(){
        // Sorts in place, then updates the placeholder and notifies the adapter.
        StatusDatabase.sortStatuses(myStatuses);
        updateMeEmptyState();
    }

    // Deletes a friend's statuses from the list and the database
    public void removeFriendGroup(int conversationId){
        // Map first, then database, then the rows are rebuilt to match.
        if (friendStatuses.containsKey(conversationId)) friendStatuses.remove(conversationId);
        statusStore.deleteByConversation(conversationId);
        rebuildFriendRows();
    }

    /**
     * Writes the changed item back to the database and re-sorts.
     */
    public void updateStatus(StaItem staItem) {
        statusStore.updateStatus(staItem);
        sortAndRefresh();
    }

    public void deleteStatus(StaItem staItem){
        // Removes both the database row and the stored image file.
        statusStore.deleteStatus(staItem.getId());
        CommonUtils.deleteMediaFile(staItem.getPath(), FakeMessage.MessageType.IMAGE);

        // Removing from the shared list also removes the status from the map's -1 entry.
        if (myStatuses.size() > 0)myStatuses.remove(staItem);

        updateMeEmptyState();
    }

    // link to edit a friend statuses
    public void editFriendStatus(Conversation c) {
        // A new friend gets an empty list, so the editor always receives one. If the edit is
        // cancelled, rebuildFriendRows prunes that empty entry.
        if (!friendStatuses.containsKey(c.conversationId)) {
            friendStatuses.put(c.conversationId, new ArrayList<StaItem>());
        }

        Intent intent = new Intent(getApplicationContext(), StaFriendEditActivity.class);
        intent.putExtra("con", c);
        intent.putExtra("con_pos", friendStatuses.get(c.conversationId));
        startActivityForResult(intent, 14011);
    }

    // Opens the seen-by editor for one of my statuses
    public void editMyStatus(int pos) {
        // Bad input shows a toast and returns early, leaving selectedIndex unchanged.
        if (myStatuses == null) {
            Toast.makeText(this, "Error :-( (110) - Please write us an email!", Toast.LENGTH_LONG).show();
            return;
        }
        if (myStatuses.size() <= pos) {
            Toast.makeText(this, "Error :-( (111) - Please write us an email!", Toast.LENGTH_LONG).show();
            return;
        }

        // Remembered so the 14010 result lands on this status.
        selectedIndex = pos;

        Intent intent = new Intent(this, MyStaSeenByEditActivity.class);
        intent.putExtra("con", conversations);
        intent.putExtra("con_pos", myStatuses.get(pos));
        startActivityForResult(intent, 14010);
    }

    public void clearAllStatuses() {
        // Own statuses are cleared from the map, the shared list and the database.
        if (friendStatuses.containsKey(-1)) friendStatuses .remove(-1);
        if (myStatuses.size() > 0) myStatuses.clear();
        statusStore.deleteByConversation(-1);

        // Each listed conversation's entry and rows are deleted in turn.
        for (Conversation c : conversations) {
            if (friendStatuses.containsKey(c.conversationId)) friendStatuses.remove(c.conversationId);
            statusStore.deleteByConversation(c.conversationId);
        }

        refreshAll();
    }

    public void rebuildFriendRows() {
        // The friend rows are rebuilt from scratch on every call.
        lytFriendSta.removeAllViews();
        // An explicit iterator lets it.remove() drop entries during the loop without a
        // ConcurrentModificationException.
        Iterator it = friendStatuses.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();

            final ArrayList<StaItem> statuses = (ArrayList<StaItem>) pair.getValue();

            // The user's own statuses (key -1) never get a friend row.
            if ((int) pair.getKey() != -1) {
                // Empty lists are removed from the map here, for example those left by a cancelled
                // edit.
                if (statuses.size() == 0) {
                    it.remove();
                } else {
                    // The row's contact comes from the first status. Entries whose contact is null
                    // get no row but stay in the map.
                    final Conversation c = statuses.get(0).getContact();

                    if (c != null) {
                        StatusRow v = new StatusRow(this);
                        v.bind(statuses, -1, is24HourFormat, c);
                        v.showDeleteButton();
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View rowView) {
                                editFriendStatus(c);
                            }
                        });
                        v.deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View buttonView) {

                                new MaterialStyledDialog.Builder(StaManagerActivity.this)
                                        .setIcon(R.drawable.warning_icon)
                                        .setHeaderColor(R.color.warning_color)
                                        .setTitle(getResources().getString(R.string.warning))
                                        .setDescription(getResources().getString(R.string.sure_to_delete))
                                        .setCancelable(true)
                                        .setPositive(getResources().getString(android.R.string.yes), new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                // The contact's read status is reset to 0 before its
                                                // statuses are removed.
                                                c.setReadStatus(0);
                                                removeFriendGroup(c.conversationId);
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegative(getResources().getString(android.R.string.no), new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .build().show();
                            }
                        });
                        lytFriendSta.addView(v);
                    }
                }
            }
        }

        // The placeholder shows only when no friend row was added.
        if (lytFriendSta.getChildCount() == 0) {
            lytNoStatusFriends.setVisibility(View.VISIBLE);
        } else {
            lytNoStatusFriends.setVisibility(View.GONE);
        }
    }

    public void updateMeEmptyState() {
        // Called after each change to myStatuses, so the placeholder and the adapter stay in step
        // with the list.
        if (myStatuses.size() > 0) {
            lytNoStatusMe.setVisibility(View.GONE);
        } else {
            lytNoStatusMe.setVisibility(View.VISIBLE);
        }

        meAdapter.notifyDataSetChanged();
    }
}
