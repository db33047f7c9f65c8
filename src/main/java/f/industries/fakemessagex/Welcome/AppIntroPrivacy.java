/*
 * Provides the privacy-consent slide for AppIntroActivity. It inflates the privacy layout on a
 * light green background, underlines the privacy text and opens a privacy page in a browser when
 * that text is tapped. Through the AppIntro slide policy, isPolicyRespected reports the checkbox
 * state, so the intro counts the slide as passed only while the box is ticked. The checkbox field
 * is assigned only in onCreateView, so the policy check relies on the view having been created
 * first.
 */
package f.industries.fakemessagex.Welcome;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.paolorotolo.appintro.ISlidePolicy;

import f.industries.fakemessagex.R;

public class AppIntroPrivacy extends Fragment implements ISlidePolicy {

    public static AppIntroPrivacy newInstance() {
        return new AppIntroPrivacy();
    }

    CheckBox checkBox;
    TextView privacyText;

    @Override
    public boolean isPolicyRespected() {
        // The checkbox is read on every check rather than cached, so the answer always follows its
        // current tick state.
        return checkBox.isChecked();
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_privacy_intro, container, false);
        // getContext() is non-null here because onCreateView runs only while the fragment is
        // attached.
        v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_light_green_600));
        checkBox = v.findViewById(R.id.chkPrivacy);
        privacyText = v.findViewById(R.id.txtPrivacy);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
        // OR-ing in the underline flag keeps whatever paint flags the view already had while
        // making the text look like a link.
        privacyText.setPaintFlags(privacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with an http URI lets the system pick a browser to open the page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/privacy/"));
                // startActivity throws ActivityNotFoundException if no installed app can handle
                // the intent.
                startActivity(browserIntent);
            }
        });

        return v;
    }
}
