/*
 * Provides an intro slide that lets the user choose between two chat styles. The choice is stored
 * in the "PREF" shared preferences under the boolean key "newChat". A stored false preselects the
 * old-style button; otherwise the layout's own check state applies. Only the new-style button has
 * a listener, and it writes the preference from that button's checked state.
 */
package f.industries.fakemessagex.Welcome;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

import f.industries.fakemessagex.R;

public class SlideFragmentChatType extends SlideFragment {

    TextView selectChatTypeText;
    RadioButton newStyleButton;
    RadioButton oldStyleButton;

    SharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_chattype_intro, container, false);
        // The preferences come from the activity, so onCreateView must run while the fragment is
        // attached.
        preferences = getActivity().getSharedPreferences("PREF", Context.MODE_PRIVATE);
        selectChatTypeText = (TextView) v.findViewById(R.id.txtSelectChatType);
        newStyleButton = (RadioButton) v.findViewById(R.id.radioNewStyle);
        oldStyleButton = (RadioButton) v.findViewById(R.id.radioOldStyle);

        selectChatTypeText.setVisibility(TextView.VISIBLE);
        // A missing key defaults to true, so on a first run the buttons stay as the layout
        // declares them. Restoring happens before the listener is attached, so loading the saved
        // choice never writes it back.
        if (!preferences.getBoolean("newChat", true))
            oldStyleButton.setChecked(true);
        newStyleButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener fires on both checking and unchecking, so this one callback can
                // store true or false. apply() saves in the background without blocking the UI
                // thread.
                preferences.edit().putBoolean("newChat", isChecked).apply();
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
