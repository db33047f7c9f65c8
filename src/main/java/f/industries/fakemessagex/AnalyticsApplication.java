package f.industries.fakemessagex;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import java.util.ArrayList;

// The app's state shared by every screen: fake mode, editing lock and the group members removed
// in the chat info screen.
public class AnalyticsApplication extends Application {
    public boolean fakeMode = false;
    public boolean editingDisabled = false;
    public ArrayList<Integer> removedUserIds = new ArrayList<>();
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Emoji views check the provider when they are inflated, before any screen installs it.
        EmojiManager.install(new EmojiOneProvider());
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
