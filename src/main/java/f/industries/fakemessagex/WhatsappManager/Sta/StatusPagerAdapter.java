/*
 * Runs a full-screen status viewer as a ViewPager adapter: each page is one user's list of
 * statuses, with a row of progress bars, an avatar, a name, a date and the current image. The
 * constructor orders users by StatusDatabase.sortMapByTime of their last status, builds two-way
 * maps between page and user, and starts a 100 ms progress timer. Each tick fills the current bar;
 * after 4 s it calls moveStatus, which steps within the user or, at either end, calls moveUser to
 * go to the neighbouring page. Taps, holds and the seen-by slider of the -1 list (statuses with no
 * contact) pause, resume or restart that timer. userIndex, statusIndex, currentHolder and the
 * elapsed times are shared by the touch handler, both timer tasks and the listener callbacks.
 */
package f.industries.fakemessagex.WhatsappManager.Sta;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.bumptech.glide.Glide;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiTextView;

import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.transform.CircleTransform;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.StatusDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class StatusPagerAdapter extends PagerAdapter {

    private FullscreenStaActivity activity;
    /**
     * One holder per user id, filled by instantiateItem; moveStatus and selectUser reach the
     * current user's bars and views through it.
     */
    private HashMap<Integer, StatusHolder> holders;
    /**
     * pageIndexes maps user id + 1 to its page and userByPage maps a page back to user id + 1, so
     * the -1 list is stored under 0; statusCounts maps user id to its number of statuses.
     */
    private HashMap<Integer, Integer> pageIndexes, userByPage, statusCounts;
    private int statusIndex = 0;
    private Point screenSize;
    private LayoutInflater inflater;
    private StatusPageListener listener;
    private SlideUp slider;
    private ArrayList<Conversation> owners;
    private final int tapThreshold;
    private String photoPath;
    private boolean is24Hour;
    /**
     * Uptime of the last ACTION_DOWN; an ACTION_UP more than 750 ms later counts as a hold, not a
     * tap.
     */
    private long holdStartTime = 0;
    // Set when the hold task has paused the progress of the current press.
    private boolean pausedByHold;
    private Timer progressTimer;
    Timer holdTimer;
    private ProgressTimerTask progressTask;
    HoldTimerTask holdTask;
    /**
     * elapsedTime is the uptime the current status counts from, moved later by each pause;
     * pauseTime is the uptime of the last pause, 0 while running; elapsedMs is the last tick's
     * progress in ms.
     */
    long elapsedTime = 0, pauseTime = 0, elapsedMs = 0;

    public TreeMap<Integer, ArrayList<StaItem>> statusesByUser;
    /**
     * Highest status index reached per user id; never written for the -1 list.
     */
    public HashMap<Integer, Integer> viewedCounts;
    /**
     * Seen-by entries of the -1 list's current status, replaced whenever that status changes.
     */
    public ArrayList<StatusItem> currentStatuses;
    /**
     * Holder of the page of userIndex; null until that page has been instantiated.
     */
    StatusHolder currentHolder;
    private int userIndex;

    public StatusPagerAdapter(FullscreenStaActivity activity, HashMap<Integer, ArrayList<StaItem>> statuses,
                              Point screenSize, String photoPath,
                              int initialAvatarOwnerId, int initialStatusIndex,
                              ArrayList<Conversation> owners) {

        EmojiManager.install(new com.vanniktech.emoji.one.EmojiOneProvider());
        this.activity = activity;
        this.screenSize = screenSize;
        this.userIndex = initialAvatarOwnerId;
        this.statusIndex = initialStatusIndex;
        this.photoPath = photoPath;
        this.owners = owners;
        this.is24Hour = DateFormat.is24HourFormat(this.activity.getApplicationContext());
        // taps on the left fifth of the screen go back, the rest go forward
        this.tapThreshold = screenSize.x / 5;
        this.viewedCounts = new HashMap<>();
        this.holders = new HashMap<>();
        this.pageIndexes = new HashMap<>();
        this.userByPage = new HashMap<>();
        this.statusCounts = new HashMap<>();

        // Only the -1 list: one page 0, whose key 0 decodes back to user -1.
        if (initialAvatarOwnerId == -1) {
            statusesByUser = new TreeMap<>();
            statusesByUser.put(-1, statuses.get(-1));

            int count = statusesByUser.get(-1).size();
            statusCounts.put(-1, count);
            pageIndexes.put(0, 0);
            userByPage.put(0, 0);
        } else {
            int pageIndex = 0;
            statusesByUser = new TreeMap<>();
            TreeMap<Integer, StaItem> lastStatuses = new TreeMap<>();

            for (Map.Entry<Integer, ArrayList<StaItem>> entry : statuses.entrySet()) {
                if (entry.getKey() != -1) {
                    ArrayList<StaItem> list = entry.getValue();

                    // Each user's last status decides its place in the order; its seen flag is set
                    // from StatusDatabase.isTimeInFuture on its HH:mm time.
                    StaItem last = list.get(list.size() - 1);
                    last.seen = StatusDatabase.isTimeInFuture(last.formatTime(true));
                    lastStatuses.put(entry.getKey(), last);

                    viewedCounts.put(entry.getKey(), -1);
                }
            }
            // -1 stays for owners never shown; the owner opened has its opening status viewed.
            markViewed();

            // Pages are numbered in the order sortMapByTime returns; e.g. users 7 then 3 give
            // pageIndexes {8→0, 4→1} and userByPage {0→8, 1→4}.
            for (Map.Entry<Integer, StaItem> entry : StatusDatabase.sortMapByTime(lastStatuses).entrySet()) {
                if (entry.getKey() != -1) {
                    ArrayList<StaItem> s = statuses.get(entry.getKey());

                    statusesByUser.put(entry.getKey(), s);
                    int count = s.size();
                    statusCounts.put(entry.getKey(), count);

                    pageIndexes.put(entry.getKey() + 1, pageIndex);
                    userByPage.put(pageIndex, entry.getKey() + 1);

                    pageIndex++;
                }
            }

            notifyDataSetChanged();
        }

        // The opening status starts counting at once, before any page is shown.
        startProgress(true);
    }

    // a status time later than the current time of day is taken to be from yesterday
    public static String formatTime(Context context, StatusItem s, boolean is24Hour) {
        String dayName;

        try {
            // Both times are parsed as HH:mm only, so they fall on the same reference day and
            // compare by time of day; e.g. at 08:30 a status at 22:10 is later and gets the
            // yesterday label, while one at 07:00 gets today.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            Date today = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
            Date statusDate = sdf.parse(s.getTime(true));

            if (today.before(statusDate)) {
                dayName = context.getString(R.string.yesterday);
            } else {
                dayName = context.getString(R.string.today);
            }
        } catch (Exception e) {
            dayName = context.getString(R.string.today);
        }

        return dayName + ", " + s.getTime(is24Hour);
    }

    /**
     * Same rule for a StaItem: formatTime(true) gives the time to compare and formatTime(is24Hour)
     * the time to show.
     */
    public static String formatTime(Context context, StaItem s, boolean is24Hour) {
        String dayName;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            Date today = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
            Date statusDate = sdf.parse(s.formatTime(true));

            if (today.before(statusDate)) {
                dayName = context.getString(R.string.yesterday);
            } else {
                dayName = context.getString(R.string.today);
            }
        } catch (Exception e) {
            dayName = context.getString(R.string.today);
        }

        return dayName + ", " + s.formatTime(is24Hour);
    }

    /**
     * Converts dp to pixels with the screen density; e.g. 3 dp at density 2.0 gives 6.0 px.
     */
    public float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    public void pauseProgress() {
        // Records when the pause began, so startProgress(false) can shift the start time by the
        // paused span.
        pauseTime = SystemClock.uptimeMillis();

        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * Loads the image of statusIndex in the current user's list; both must be valid in
     * statusesByUser.
     */
    public void loadImage(ImageView imageView) {
        Glide.with(activity.getApplicationContext())
                .load(statusesByUser.get(userIndex).get(statusIndex).getPath())
                .error(R.drawable.warning_icon)
                .into(imageView);
    }

    public void setListener(StatusPageListener listener) {
        this.listener = listener;
    }

    public void startProgress(boolean reset) {
        // A cancelled java.util.Timer cannot be scheduled again, so each start cancels the old
        // timer and makes a new Timer and task.
        if (progressTimer != null) progressTimer.cancel();
        if (reset) {
            elapsedTime = SystemClock.uptimeMillis();
        } else {
            // Resume after a pause: started at 10000, paused at 12000 and resumed at 15000 gives
            // elapsedTime 13000, so the next tick reads 2000 ms and the bar goes on from where it
            // stopped.
            elapsedTime += SystemClock.uptimeMillis() - pauseTime;
        }

        pauseTime = 0;
        progressTimer = new Timer();
        progressTask = new ProgressTimerTask();
        // The first tick runs at once, then one every 100 ms.
        progressTimer.schedule(progressTask, 0, 100);
    }

    public void notifyPageSelected() {
        if (listener != null) {
            // The current user's page is found through its user id + 1 key.
            listener.onPageChanged(pageIndexes.get(userIndex + 1));
        }
    }

    /**
     * Switches to the user on a page at its first status with every bar emptied; that page's view
     * must already exist, since its holder is read from holders.
     */
    public void selectUser(int page) {
        this.statusIndex = 0;
        this.userIndex = userByPage.get(page) - 1;
        this.currentHolder = holders.get(userIndex);
        // Records status 0 as reached for the new user.
        markViewed();

        for (RoundCornerProgressBar b : currentHolder.progressBars) {
            b.setProgress(0);
        }
    }

    public boolean moveStatus(boolean forward) {
        // Every move, including one passed on to moveUser, restarts the count for the new status
        // at zero.
        elapsedTime = SystemClock.uptimeMillis();

        // At either end of this user's list the move goes to the neighbouring user instead, and
        // that result is returned.
        if (!hasMoreStatuses(forward)) {
            return moveUser(forward);
        }

        currentHolder = this.holders.get(userIndex);

        if (forward) {
            // Forward fills the status being left (50 is the bar max) and empties the next; back
            // empties both, so the earlier status plays again from zero.
            currentHolder.progressBars.get(statusIndex).setProgress(50);
            currentHolder.progressBars.get(statusIndex + 1).setProgress(0);
        } else {
            currentHolder.progressBars.get(statusIndex).setProgress(0);
            currentHolder.progressBars.get(statusIndex - 1).setProgress(0);
        }

        if (forward) {
            this.statusIndex++;
        } else {
            this.statusIndex--;
        }

        // For the -1 list, the seen-by list and both counters are rebuilt for the new status.
        if (userIndex == -1) {
            currentStatuses = statusesByUser.get(-1).get(statusIndex).getSeenBy();

            currentHolder.seenAdapter = new StatusSeenAdapter(activity.getApplicationContext(), currentStatuses, null);
            currentHolder.seenList.setAdapter(currentHolder.seenAdapter);
            currentHolder.seenCountView.setText("" + currentStatuses.size());
            currentHolder.viewCountView.setText("" + currentStatuses.size());
        }

        markViewed();

        loadImage(currentHolder.imageView);

        currentHolder.dateView.setText(formatTime(activity.getApplicationContext(), statusesByUser.get(userIndex).get(statusIndex), this.is24Hour));

        return true;
    }

    /**
     * Only raises the stored index, so stepping back never lowers it; the -1 list is skipped.
     */
    private void markViewed() {
        if (userIndex != -1 && viewedCounts.get(userIndex) < statusIndex) {
            viewedCounts.put(userIndex, statusIndex);
        }
    }

    /**
     * Hides the seen-by slider if it is showing and reports whether it did.
     */
    public boolean closeSlider() {
        if (slider != null && slider.isVisible()) {
            slider.hide();
            return true;
        }

        return false;
    }

    public boolean moveUser(boolean forward) {
        // The -1 list is on a single page here, so there is no user to move to.
        if (userIndex == -1) return false;

        // Saves the progress of the user being left.
        markViewed();

        int pageIndex = pageIndexes.get(userIndex + 1);

        if (forward) {
            pageIndex++;
        } else {
            pageIndex--;
        }

        // Before the first page or past the last there is no neighbour; the touch handler and the
        // progress task close the viewer on a false forward move.
        if (!userByPage.containsKey(pageIndex)) {
            return false;
        }

        selectUser(pageIndex);

        if (listener != null) {
            listener.onUserChanged(pageIndex, forward);
        }

        return true;
    }

    public boolean hasMoreStatuses(boolean next) {
        if (next) {
            // E.g. with 3 statuses, index 2 is the last, so forward gives false; back is possible
            // from any index above 0.
            return statusIndex < statusCounts.get(userIndex) - 1;
        }

        return statusIndex > 0;
    }

    @Override
    public void destroyItem(ViewGroup parent, int position, Object object) {
        RelativeLayout layout = (RelativeLayout) object;
        parent.removeView(layout);
    }

    @Override
    public int getCount() {
        // One page per user key in statusesByUser.
        return statusesByUser.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.layout_fullscreen_single_sta, container, false);

        final ImageView imageView = (ImageView) v.findViewById(R.id.imgSta);
        // Page to user id: the stored key is id + 1.
        int user = userByPage.get(position) - 1;

        Conversation owner = null;

        // The bars share the row equally by weight; e.g. 4 statuses give each bar 0.25.
        float weight = 1f / statusesByUser.get(userByPage.get(position) - 1).size();

        LinearLayout pbl = (LinearLayout) v.findViewById(R.id.lytProgress);
        TextView dateView = (TextView) v.findViewById(R.id.txtStaDate);

        // The owner is the contact of the first status; it is null for the -1 list, which takes
        // the seen-by branch below.
        owner = statusesByUser.get(userByPage.get(position) - 1).get(0).getContact();

        StatusHolder holder = new StatusHolder();
        ArrayList<RoundCornerProgressBar> progressBars = new ArrayList<>();

        for (int i = 0; i < statusesByUser.get(user).size(); i++) {
            RoundCornerProgressBar pb = new RoundCornerProgressBar(activity, null);
            pb.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) dpToPx(3),
                    weight));
            pb.setPadding(3, 0, 3, 0);
            // A max of 50 matches the tick: elapsedMs / 80 reaches 50 at 4000 ms.
            pb.setMax(50);

            // Only on the page of the user who was opened are the bars up to statusIndex given
            // progress (100, above the max); every other bar starts at 0.
            if (owner != null && userIndex == owner.conversationId && statusIndex >= i) {
                pb.setProgress(100);
            } else {
                pb.setProgress(0);
            }

            pb.setProgressColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.white));
            pb.setProgressBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.sta_bar_bg));
            pbl.addView(pb);
            progressBars.add(i, pb);
        }

        holder.progressBars = progressBars;

        // The conversation is stored only when userIndex is not -1.
        if (userIndex != -1) holder.conversation = owner;

        holder.dateView = dateView;
        holder.imageView = imageView;

        ImageView avatarView = (ImageView) v.findViewById(R.id.imgStatusConvPhoto);

        boolean setPic = false;

        if (owner != null) {
            // A contact picture is used only if its path names an existing file; otherwise setPic
            // stays false and the default avatar is loaded further down.
            if (owner.getUserPictureUrl() != null && !owner.getUserPictureUrl().isEmpty()) {
                File f = new File(owner.getUserPictureUrl());

                if (f.exists() && f.isFile()) {
                    setPic = true;
                    Glide.with(activity.getApplicationContext())
                            .load(owner.getUserPictureUrl())
                            .error(R.drawable.avatar)
                            .placeholder(R.drawable.avatar)
                            .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CircleTransform(activity.getApplicationContext())})
                            .into(avatarView);
                }
            }
        } else {
            // With no contact, photoPath is the avatar, under the same file check.
            if (photoPath != null && !photoPath.isEmpty()) {
                File f = new File(photoPath);

                if (f.exists() && f.isFile()) {
                    Glide.with(activity.getApplicationContext())
                            .load(photoPath)
                            .error(R.drawable.avatar)
                            .placeholder(R.drawable.avatar)
                            .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CircleTransform(activity.getApplicationContext())})
                            .into(avatarView);

                    setPic = true;
                }
            }

            // The -1 page has no reply bar; it shows a view count and a seen-by panel instead.
            RelativeLayout replyLayout = (RelativeLayout) v.findViewById(R.id.lytReply);
            replyLayout.setVisibility(View.GONE);

            RelativeLayout infoLayout = (RelativeLayout) v.findViewById(R.id.lytInfo);
            infoLayout.setVisibility(View.VISIBLE);

            TextView viewCountView = (TextView) v.findViewById(R.id.txtVis);
            TextView seenByView = (TextView) v.findViewById(R.id.seenBy);

            // The counts start from the first status's seen-by list; moveStatus updates them as
            // the status changes.
            currentStatuses = statusesByUser.get(-1).get(0).getSeenBy();

            viewCountView.setText("" + currentStatuses.size());
            seenByView.setText("" + currentStatuses.size());

            holder.seenCountView = seenByView;
            holder.viewCountView = viewCountView;

            LinearLayout slideView = (LinearLayout) v.findViewById(R.id.slideView);

            // The panel starts hidden at the bottom edge.
            slider = new SlideUpBuilder(slideView)
                    .withListeners(new SlideUp.Listener[]{new SlideUp.Listener.Events() {
                        @Override
                        public void onSlide(float offset) {

                        }

                        @Override
                        public void onVisibilityChanged(int visibility) {
                            // pause while the seen-by panel is open, restart when it is hidden
                            if (visibility == View.VISIBLE) {
                                pauseProgress();
                            } else if (visibility == View.GONE) {
                                startProgress(true);
                            }
                        }
                    }})
                    .withStartGravity(Gravity.BOTTOM)
                    .withStartState(SlideUp.State.HIDDEN)
                    .build();

            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!slider.isVisible()) {
                        slider.show();
                    }
                }
            });

            // With no editor the list is read-only, and the adapter hides its edit and delete
            // buttons.
            StatusSeenAdapter adapter = new StatusSeenAdapter(activity.getApplicationContext(), currentStatuses, null);
            final ListView seenList = (ListView) v.findViewById(R.id.lstSeen);
            seenList.setAdapter(adapter);
            holder.seenList = seenList;
            holder.seenAdapter = adapter;
        }

        // Stored by user id, so moveStatus and selectUser can reach these views later.
        this.holders.put(user, holder);

        if (!setPic) {
            Glide.with(activity.getApplicationContext())
                    .load(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .placeholder(R.drawable.avatar)
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CircleTransform(activity.getApplicationContext())})
                    .into(avatarView);
        }

        final EmojiTextView nameView = (EmojiTextView) v.findViewById(R.id.txtStaUserName);
        nameView.setEmojiSize((int) (nameView.getTextSize() * 1.3));
        if (owner != null) nameView.setText(owner.getFriendName());

        int time = 0;

        // The opened user's page starts at statusIndex; any other page shows its first status.
        if (owner != null && userIndex == owner.conversationId) {
            time = statusIndex;
        }

        dateView.setText(formatTime(activity.getApplicationContext(), statusesByUser.get(user).get(time), this.is24Hour));

        ImageView backButton = (ImageView) v.findViewById(R.id.imgStatusBack);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        int index = 0;

        if (owner != null && userIndex == owner.conversationId) {
            index = statusIndex;
        }

        Glide.with(activity.getApplicationContext())
                .load(statusesByUser.get(user).get(index).getPath())
                .error(R.drawable.warning_icon)
                .into(imageView);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean consume = true;

                // While the slider is open, any touch only hides it and is consumed.
                if (slider != null && slider.isVisible()) {
                    slider.hide();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // a long press only paused the progress (the hold task pauses it after
                    // 500 ms), a short tap changes the status
                    if (pausedByHold || SystemClock.uptimeMillis() - holdStartTime > 750) {
                        startProgress(false);
                    } else {
                        holdTimer.cancel();

                        // Left of tapThreshold goes back and anywhere else forward; e.g. on a 1080
                        // px wide screen the threshold is 216.
                        boolean forward = motionEvent.getX() < tapThreshold ? false : true;

                        // Going forward past the last status of the last user closes the viewer;
                        // going back at the very first status does nothing.
                        if (!moveStatus(forward) && forward) {
                            activity.onBackPressed();
                        }
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    holdStartTime = SystemClock.uptimeMillis();
                    pausedByHold = false;
                    holdTimer = new Timer();
                    holdTask = new HoldTimerTask();

                    // The hold task first runs 500 ms after the press.
                    holdTimer.schedule(holdTask, 500, 50);
                } else {
                    // a swipe taken over by the pager ends the press without an up
                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL && holdTimer != null) holdTimer.cancel();
                    // Other actions, such as moves, are not consumed, so the pager can still take
                    // swipes.
                    consume = false;
                }

                return consume;
            }
        });

        // Read again after a page is made; it stays null until the current user's page exists.
        currentHolder = this.holders.get(userIndex);

        container.addView(v);

        return v;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Pages are the inflated root layouts, matched by identity.
        return v == (RelativeLayout) o;
    }

    class HoldTimerTask extends TimerTask {
        @Override
        public void run() {
            // Posts the work to the UI thread, since Timer runs it on a background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs once: the task has a 50 ms period, but its first run cancels
                        // holdTimer; pausedByHold makes the next ACTION_UP resume instead of
                        // changing status.
                        pauseProgress();
                        pausedByHold = true;
                        holdTimer.cancel();
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * onPageChanged gets the current user's page; onUserChanged gets the new page and whether the
     * move was forward.
     */
    public interface StatusPageListener {
        void onPageChanged(int position);

        void onUserChanged(int position, boolean forward);
    }

    class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Computed on the UI thread, so a tap's moveStatus in between is seen.
                        elapsedMs = SystemClock.uptimeMillis() - elapsedTime;
                        // A status lasts 4000 ms; until then the bar fills by elapsedMs / 80, e.g.
                        // 2000 ms gives 25 of 50.
                        if (elapsedMs > 4000) {
                            if (!moveStatus(true)) {
                                // With no further status or user, ticking stops before the close,
                                // so the close is asked for only once.
                                progressTimer.cancel();
                                activity.onBackPressed();
                            }
                        } else {
                            currentHolder.progressBars.get(statusIndex).setProgress(elapsedMs / 80.0f);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }
}
