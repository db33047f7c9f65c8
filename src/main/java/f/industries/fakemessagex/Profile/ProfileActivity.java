/*
 * Shows and edits the profile page of one conversation passed in through the launching intent, as
 * either a group or a single contact. onCreate binds the views and sets up the preferences, the
 * conversation database and the conversation. Only then does it call setupContent, which fills the
 * screen and installs the edit dialogs for the chosen mode. The conversation object is the state
 * the handlers share: status and number edits change it in place and write it to the database,
 * while group status text lives in shared preferences instead. loadAvatar tints the app bar from
 * the avatar, onOffsetChanged toggles the compact header as the bar collapses, and the back button
 * hands the edited conversation and its position back to the caller.
 */
package f.industries.fakemessagex.Profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;
import com.vanniktech.emoji.EmojiPopup;

import f.industries.fakemessagex.AnalyticsApplication;
import f.industries.fakemessagex.Group.GroupListView;
import f.industries.fakemessagex.MainActivity;
import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.CommonUtils;
import f.industries.fakemessagex.Utils.transform.CircleTransform;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.ConversationDatabase;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity registers itself as the app bar's offset listener in setupContent, so
 * onOffsetChanged runs on every scroll of the collapsing header.
 */
public class ProfileActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener
{
    
    
    /**
     * Two header views show the same name and subtitle: this one inside the collapsed toolbar and
     * floatHeaderView in the expanded area. Both setupContent branches write them together.
     */
    @Bind(R.id.toolbar_header_view) protected HeaderView toolbarHeaderView;
    @Bind(R.id.float_header_view) protected HeaderView floatHeaderView;
    @Bind(R.id.appbarProfilo) protected AppBarLayout appBarLayout;
    @Bind(R.id.collapsing_toolbar) protected CollapsingToolbarLayout collapsingToolbar;
    @Bind(R.id.toolbarProfilo) protected Toolbar toolbar;
    
    @Bind(R.id.imageProfilo) ImageView imgProfilo;
    
    @Bind(R.id.cardStato) LinearLayout cardStato;
    @Bind(R.id.statoData) TextView txtStatoData;
    @Bind(R.id.statoTesto) EmojiTextView txtStatoTesto;
    
    @Bind(R.id.cardMedia) LinearLayout cardMedia;
    @Bind(R.id.txtMediaCount) TextView txtMediaCount;
    @Bind(R.id.lstMedia) LinearLayout lstMedia;
    
    @Bind(R.id.cellInfo) LinearLayout cellInfo;
    @Bind(R.id.txtNumero) TextView txtNumero;
    @Bind(R.id.txtTipoNumero) TextView txtTipoNumero;
    
    @Bind(R.id.lytMyAbout) RelativeLayout lytMyAbout;
    
    @Bind(R.id.cardGroup) LinearLayout cardGroup;
    @Bind(R.id.cardExitGroup) LinearLayout cardExitGroup;
    @Bind(R.id.cardReportSpam) LinearLayout cardReportSpam;
    
    @Bind(R.id.imgConvFoto) ImageView imgConvFoto;
    
    @Bind(R.id.txtConvAbout) EmojiTextView txtConvAbout;
    /**
     * Filled by a ContactAdapter over groupMembers, in group mode only.
     */
    @Bind(R.id.lstGroupUsers) GroupListView lstGroupUsers;
    @Bind(R.id.txtGroupSize) TextView txtGroupSize;
    @Bind(R.id.txtAdmin) TextView txtAdmin;
    
    
    /**
     * Conversation read from the "con" extra. Edit dialogs mutate it and onBackPressed returns it,
     * so it must be set before setupContent runs.
     */
    Conversation contact;
    /**
     * Index read from "con_pos", 0 when absent. Nothing here uses it except to echo it back in the
     * result.
     */
    int contactPosition;
    AnalyticsApplication app;
    /**
     * Starts false and flips on each header toggle in onOffsetChanged. It is true while
     * toolbarHeaderView is hidden, which lets each branch fire only once per crossing of the fully
     * collapsed point.
     */
    private boolean toolbarVisible = false;
    SharedPreferences preferences;
    /**
     * Database singleton. The save handlers check it for null and show a toast instead of
     * persisting.
     */
    ConversationDatabase contactUpdater;
    ContactAdapter groupAdapter;
    /**
     * Conversations from the sticky list whose ids appear in the "gconvList" extra, kept in
     * sticky-list order.
     */
    ArrayList<Conversation> groupMembers;
    
    
    /**
     * Reads contact, preferences, contactUpdater and app, so it must run after ButterKnife.bind
     * and after all of these are set. groupFlag 2 selects the group layout; any other value gets
     * the single-contact layout. The media strip and the editing lock apply to both.
     */
    private void setupContent()
    {
        appBarLayout.addOnOffsetChangedListener(this);
        loadAvatar();
        
        if (contact.getGroupFlag() == 2)
        {
            cardStato.setVisibility(View.GONE);
            String message = getString(R.string.group_created_by_you);
            // txtAdmin shows only for a negative creator id. The subtitle starts as the
            // created-by-you string and changes only if a matched member's id equals the creator
            // id.
            if (contact.getCreatorId() < 0) txtAdmin.setVisibility(View.VISIBLE); else txtAdmin.setVisibility(View.GONE);
            
            groupMembers = new ArrayList<>();
            
            // The extra holds member conversation ids. The unchecked cast throws
            // ClassCastException if the extra is some other Serializable type.
            ArrayList<Integer> memberIds = (ArrayList<Integer>) getIntent().getSerializableExtra("gconvList");
            
            if (memberIds == null)
            {
                //Missing extra: fall back to an empty list
                memberIds = new ArrayList<Integer>();
            }
            
            // The full conversation list comes from a sticky EventBus event keyed by the ArrayList
            // class. getStickyEvent only reads it and leaves the event in place.
            ArrayList<Conversation> convList = EventBus.getDefault().getStickyEvent(ArrayList.class);
            
            if (convList == null)
            {
                //No sticky event: fall back to an empty list
                convList = new ArrayList<Conversation>();
            }
            
            for (Conversation conv : convList)
            {
                // Membership is tested once per conversation. A conversation is added once even if
                // its id repeats in memberIds, and ids with no matching conversation are ignored.
                if (memberIds.contains(conv.conversationId))
                {
                    groupMembers.add(conv);
                    
                    // Example: a creatorId of 7 and a member whose conversationId is 7 turn the
                    // subtitle into the created-by-friend string with that member's friendName
                    // filled in.
                    if (conv.conversationId == contact.getCreatorId())
                    {
                        
                        message = getString(R.string.group_created_by_friend, conv.friendName);
                    }
                }
            }
            toolbarHeaderView.setProfileInfo(contact.getFriendName(), message);
            floatHeaderView.setProfileInfo(contact.getFriendName(), message);
            // groupMembers is complete here. The adapter also receives the creator id. The
            // participant count set below is groupMembers.size() + 1, so 3 matched members show 4,
            // with 256 passed as the second format value.
            groupAdapter = new ContactAdapter(this, groupMembers, contact.getCreatorId());
            lstGroupUsers.setAdapter(groupAdapter);
            // Emoji are drawn at 1.3 times the text size and the cast truncates, so 20px text
            // gives 26px emoji and 15px text gives 19px.
            txtConvAbout.setEmojiSize((int) (txtConvAbout.getTextSize() * 1.3));
            
            //region Load Group Picture
            String photoPath = preferences.getString("PROFILE_IMAGE", "");
            // The group picture path is preference state, not part of the conversation. It is
            // drawn, cropped to a circle, only when the path names an existing regular file;
            // otherwise imgConvFoto keeps its layout image.
            if (photoPath != null && !photoPath.isEmpty() && !photoPath.equals(""))
            {
                File newfile = new File(photoPath);
                if (newfile.exists() && newfile.isFile())
                {
                    Glide.with(this).load(photoPath).bitmapTransform(new Transformation[]{new CircleTransform(this)}).into(imgConvFoto);
                }
            }
            //endregion
            txtGroupSize.setText(String.format(getString(R.string.group_partecipants_count), groupMembers.size() + 1, 256));
            // Group status text comes from the "setStatuss" preference. An empty value leaves the
            // layout's own text in place.
            String about = preferences.getString("setStatuss", "");
            if (!about.isEmpty()) txtConvAbout.setText(about);
            
            // Group status editor built in code: a label and an EditText prefilled from the
            // preference, stacked in a vertical LinearLayout with 10px side margins.
            lytMyAbout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                    builder.setTitle(R.string.edit_status);
                    final EditText e = new EditText(ProfileActivity.this);
                    final TextView t = new TextView(ProfileActivity.this);
                    e.setHint(R.string.edit_status);
                    t.setText(R.string.edit_status);
                    e.setText(preferences.getString("setStatuss", ""));
                    LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    pa.setMargins(10, 0, 10, 0);
                    LinearLayout ll = new LinearLayout(ProfileActivity.this);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.addView(t, pa);
                    ll.addView(e, pa);
                    builder.setView(ll);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int whichButton) {
                            String statusText = e.getText().toString();
                            // The raw text is saved even when empty; in that case the view shows
                            // default_status instead.
                            preferences.edit().putString("setStatuss", statusText).apply();
                            if (!statusText.isEmpty()) txtConvAbout.setText(statusText); else txtConvAbout.setText(R.string.default_status);
                        }
                    });
                    builder.create().show();
                }
            });
        }
        else
        {
            // Single-contact mode: the group-only cards are hidden and the header subtitle shows
            // the contact's last-seen text.
            cardGroup.setVisibility(View.GONE);
            cardExitGroup.setVisibility(View.GONE);
            cardReportSpam.setVisibility(View.GONE);
            
            toolbarHeaderView.setProfileInfo(contact.getFriendName(), contact.getLastSeenText(this));
            floatHeaderView.setProfileInfo(contact.getFriendName(), contact.getLastSeenText(this));
            txtStatoTesto.setEmojiSize((int) (txtStatoTesto.getTextSize() * 1.3));
            txtStatoData.setText(contact.getStatusDate());
            txtStatoTesto.setText(contact.getStatusText());
            // Each value is set first, then replaced with a default string when it is null or
            // empty. The same set-then-default pattern is used for the number and type below and
            // in both save handlers.
            if (contact.getStatusText() == null || contact.getStatusText().isEmpty()) {
                txtStatoTesto.setText(getResources().getString(R.string.default_status));
            }
            txtNumero.setText(contact.getPhoneNumber());
            txtTipoNumero.setText(contact.getPhoneType());
            if (contact.getPhoneNumber() == null || contact.getPhoneNumber().isEmpty()) {
                txtNumero.setText(getResources().getString(R.string.default_number));
            }
            if (contact.getPhoneType() == null || contact.getPhoneType().isEmpty()) {
                txtTipoNumero.setText(getResources().getString(R.string.default_number_type));
            }
            // Status editor: an inflated dialog with date and status fields prefilled from
            // contact, plus an emoji button that toggles an EmojiPopup.
            cardStato.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                    builder.setTitle(R.string.edit_date_and_status);
                    
                    final View alertDialogView = getLayoutInflater().inflate(R.layout.dialog_edit_status, null);
                    builder.setView(alertDialogView);
                    final ImageView btnEmoji = (ImageView) alertDialogView.findViewById(R.id.btnEmoji);
                    final EditText date = (EditText) alertDialogView.findViewById(R.id.txtDate);
                    final EmojiEditText status = (EmojiEditText) alertDialogView.findViewById(R.id.txtStatus);
                    // The popup is built from this dialog's root view and bound to its status
                    // field. Each tap on the card creates a fresh dialog and popup.
                    final EmojiPopup popup = EmojiPopup.Builder.fromRootView(alertDialogView).build(status);
                    
                    status.setEmojiSize((int) (status.getTextSize() * 1.3));
                    date.setText(contact.getStatusDate());
                    status.setText(contact.getStatusText());
                    btnEmoji.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.toggle();
                        }
                    });
                    
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int whichButton) {
                            // Saving overwrites both contact fields with the raw input, refreshes
                            // the card, then persists the whole conversation. The in-memory change
                            // stays even when persisting is skipped because contactUpdater is
                            // null.
                            contact.setStatusDate(date.getText().toString());
                            contact.setStatusText(status.getText().toString());
                            txtStatoData.setText(contact.getStatusDate());
                            txtStatoTesto.setText(contact.getStatusText());
                            if (contact.getStatusText() == null || contact.getStatusText().isEmpty()) {
                                txtStatoTesto.setText(getResources().getString(R.string.default_status));
                            }
                            if (contactUpdater != null) {
                                contactUpdater.updateConversation(contact);
                            } else {
                                Toast.makeText(ProfileActivity.this, "Error. Retry!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.create().show();
                }
            });
            // Number editor with two labelled fields, built in code like the group status dialog.
            cellInfo.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                    builder.setTitle(R.string.edit_number);
                    final EditText n = new EditText(ProfileActivity.this);
                    final TextView tn = new TextView(ProfileActivity.this);
                    final EditText t = new EditText(ProfileActivity.this);
                    final TextView tt = new TextView(ProfileActivity.this);
                    n.setHint(R.string.edit_number);
                    tn.setText(R.string.edit_number);
                    t.setHint(R.string.edit_number_type);
                    tt.setText(R.string.edit_number_type);
                    n.setText(contact.getPhoneNumber());
                    // The type field is prefilled from the displayed text, not from contact. When
                    // the stored type is empty, the field starts with the default_number_type
                    // label, and saving stores that label unless the user clears it.
                    t.setText(txtTipoNumero.getText());
                    LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    pa.setMargins(10, 0, 10, 0);
                    LinearLayout ll = new LinearLayout(ProfileActivity.this);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.addView(tn, pa);
                    ll.addView(n, pa);
                    ll.addView(tt, pa);
                    ll.addView(t, pa);
                    builder.setView(ll);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int whichButton) {
                            // Like the status save, this mutates contact, redraws both labels with
                            // the same empty-value defaults, and persists through contactUpdater.
                            contact.setPhoneNumber(n.getText().toString());
                            contact.setPhoneType(t.getText().toString());
                            txtNumero.setText(contact.getPhoneNumber());
                            txtTipoNumero.setText(contact.getPhoneType());
                            if (contact.getPhoneNumber() == null || contact.getPhoneNumber().isEmpty()) {
                                txtNumero.setText(getResources().getString(R.string.default_number));
                            }
                            if (contact.getPhoneType() == null || contact.getPhoneType().isEmpty()) {
                                txtTipoNumero.setText(getResources().getString(R.string.default_number_type));
                            }
                            if (contactUpdater != null) {
                                contactUpdater.updateConversation(contact);
                            } else {
                                Toast.makeText(ProfileActivity.this, "Error. Retry!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.create().show();
                }
            });
        }
        // In both modes, tapping the media card shows a MaterialIntroView hint centred on the card
        // after 500 ms, identified to the library by the "media_add" usage id.
        cardMedia.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                new MaterialIntroView.Builder(ProfileActivity.this).enableDotAnimation(false).setFocusGravity(FocusGravity.CENTER).setFocusType(Focus.MINIMUM).setDelayMillis(500).enableFadeAnimation(true).performClick(false).setInfoText(getResources().getString(R.string.tutorial_add_media)).setTarget(cardMedia).setUsageId("media_add").show();
            }
        });
        // Thumbnail side length: 60 dp converted to pixels for this screen, used as both width and
        // height.
        int px60 = (int) MainActivity.dpToPx(60, this);
        int mediaCount = 0;
        if (contact.getMessages() != null)
        {
            for (FakeMessage mess : contact.getMessages()) {
                // Image messages keep their path in the mediaPath field; messages with a null path
                // are neither shown nor counted.
                if (mess.getMediaPath() != null && mess.type == FakeMessage.MessageType.IMAGE) {
                    // Only the first 10 qualifying images get a thumbnail, but the count keeps
                    // running: 14 image messages give 10 thumbnails and a count of 14.
                    if (mediaCount < 10) {
                        ImageView imageView = new ImageView(this);
                        // Glide loads a thumbnail at 20% of full size first and shows imgnotfound
                        // while loading.
                        Glide.with(this).load(mess.getMediaPath()).thumbnail(0.2f).centerCrop().placeholder(R.drawable.imgnotfound).into(imageView);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 10, 0);
                        params.width = px60;
                        params.height = px60;
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        lstMedia.addView(imageView, params);
                    }
                    mediaCount++;
                }
            }
        }
        // With no media the whole card is hidden instead.
        if (mediaCount > 0) lstMedia.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT; else cardMedia.setVisibility(View.GONE);
        // Shows the total number of image messages, not the number of thumbnails.
        txtMediaCount.setText(Integer.toString(mediaCount));
        // This block must stay after every setOnClickListener above. It overwrites those
        // listeners, so moving it earlier would let the edit dialogs open again.
        if (app.editingDisabled) {
            //Editing disabled: replace the listeners with no-ops
            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            cardMedia.setOnClickListener(ocl);
            cardStato.setOnClickListener(ocl);
            cellInfo.setOnClickListener(ocl);
            lytMyAbout.setOnClickListener(ocl);
        }
    }
    
    /**
     * Loads the avatar into imgProfilo, then tints the app bar from it. Glide gets the raw picture
     * string, but the colour is sampled only from an existing file at that path, otherwise from
     * the bundled avatar.
     */
    public void loadAvatar()
    {
        if(contact.getUserPictureUrl() != null && !contact.getUserPictureUrl().isEmpty())
            Glide.with(this).load(contact.getUserPictureUrl()).placeholder(R.drawable.avatar).into(imgProfilo);
        else
            Glide.with(this).load(R.drawable.avatar).placeholder(R.drawable.avatar).into(imgProfilo);
        
        // Starting from the bundled avatar means d always holds a bitmap. A readable file replaces
        // it with one decoded by decodeSampledBitmap with a 300x300 request.
        Bitmap d = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);
        if(contact.getUserPictureUrl() != null && !contact.getUserPictureUrl().isEmpty()) {
            File imgFile = new File(contact.getUserPictureUrl());
            if (imgFile.exists() && imgFile.isFile()) {
                d = CommonUtils.decodeSampledBitmap(imgFile, 300, 300);
            }
        }
        int defaultColor = PaletteUtils.getDominantColor(this,d);
        double lum = PaletteUtils.getLuminance(defaultColor);
        // The colour is applied only when luminance is strictly between 0.2 and 0.8. For example,
        // 0.5 is used, while 0.1 or 0.9 leaves the theme colours. It sets the bar background and
        // both scrims so the expanded and collapsed states match.
        if (lum > 0.2 && lum < 0.8)
        {
            appBarLayout.setBackgroundColor(defaultColor);
            collapsingToolbar.setContentScrimColor(defaultColor);
            collapsingToolbar.setStatusBarScrimColor(defaultColor);
        }
    }
    
    /**
     * percentage is how far the bar has collapsed: i is 0 when expanded and -max when fully
     * collapsed. With max 300, i = -300 gives 1 and shows toolbarHeaderView, while i = -150 gives
     * 0.5 and hides it. The flag keeps each branch from repeating on every scroll event.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int max = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(i) / (float) max;
        
        if (percentage == 1f && toolbarVisible) {
            toolbarHeaderView.setVisibility(View.VISIBLE);
            toolbarVisible = !toolbarVisible;
        } else if (percentage < 1f && !toolbarVisible) {
            toolbarHeaderView.setVisibility(View.GONE);
            toolbarVisible = !toolbarVisible;
        }
        
    }
    
    /**
     * Returns the possibly edited contact and its position with RESULT_OK. The toolbar home button
     * calls finish without setting a result, so on that path the caller gets RESULT_CANCELED and
     * no data.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("con", contact);
        intent.putExtra("con_pos", contactPosition);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_new);
        EmojiManager.install(new EmojiOneProvider());
        // Binding must come before setSupportActionBar and setupContent, which both read the bound
        // fields.
        ButterKnife.bind(this);
        
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        app = (AnalyticsApplication) getApplication();
        
        // The same preferences file holds the group photo path and the local status.
        preferences = getSharedPreferences("PREF", Context.MODE_PRIVATE);
        contactUpdater = ConversationDatabase.getInstance(getApplicationContext());
        // The launching intent must carry a Conversation under "con", because setupContent uses
        // contact right away.
        contact = (Conversation) getIntent().getSerializableExtra("con");
        contactPosition = getIntent().getIntExtra("con_pos", 0);
        EmojiManager.install(new EmojiOneProvider());
        setupContent();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profilo, menu);
        return true;
    }
    
    /**
     * Home closes the screen through finish directly, bypassing onBackPressed and its result.
     * Unhandled ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.editContactInfo:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
