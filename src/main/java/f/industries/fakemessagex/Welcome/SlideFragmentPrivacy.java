/*
 * Provides the privacy-consent slide for MainIntroActivity. It inflates the same privacy layout as
 * AppIntroPrivacy, underlines the privacy text and opens a privacy page in a browser when that
 * text is tapped. canGoForward() reports whether the consent checkbox is ticked and returns false before the
 * view exists. Every checkbox change calls updateNavigation().
 */
package f.industries.fakemessagex.Welcome;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

import f.industries.fakemessagex.R;

public class SlideFragmentPrivacy extends SlideFragment {

    public static SlideFragmentPrivacy newInstance() {
        return new SlideFragmentPrivacy();
    }

    CheckBox checkBox;
    TextView privacyText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_privacy_intro, container, false);
        checkBox = v.findViewById(R.id.chkPrivacy);
        privacyText = v.findViewById(R.id.txtPrivacy);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // This runs on both ticking and unticking, so the navigation is updated on every change of
                // state.
                updateNavigation();
            }
        });
        // OR-ing in the underline flag keeps the view's existing paint flags and adds link-style
        // underlining.
        privacyText.setPaintFlags(privacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/privacy/"));
                // startActivity throws ActivityNotFoundException if no app can open the http URI.
                startActivity(browserIntent);
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean canGoForward() {
        // checkBox is assigned only in onCreateView, so a query made before the view is built
        // answers false instead of throwing a NullPointerException.
        if (checkBox == null)
            return false;
        return checkBox.isChecked();
    }
}
