package f.industries.fakemessagex.Utils;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

// A settings row's on/off switch: it toggles before its click listener runs, so the listener reads
// the new state with isChecked().
public class SettingsSwitch extends SwitchCompat {
    public SettingsSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
