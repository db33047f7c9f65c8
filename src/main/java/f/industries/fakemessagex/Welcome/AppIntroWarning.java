/*
 * Provides the warning slide for AppIntroActivity. It joins two string resources with a blank line
 * into one description, loads the warning icon through Glide into the image view and sets a dark
 * yellow background. It keeps no state beyond the views it looks up in onCreateView and has no
 * slide policy, so it never holds the user back.
 */
package f.industries.fakemessagex.Welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import f.industries.fakemessagex.R;

public class AppIntroWarning extends Fragment {

    public static AppIntroWarning newInstance() {
        return new AppIntroWarning();
    }

    TextView description;
    ImageView iconView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_text_intro, container, false);
        // The "\n\n" puts one blank line between the two messages.
        String descriptionMsg = getString(R.string.welcome_fake) + "\n\n" + getString(R.string.welcome_fake_2);
        description = (TextView) v.findViewById(R.id.description);
        description.setText(descriptionMsg);
        iconView = v.findViewById(R.id.image);
        // Glide.with(getContext()) ties the image load to the hosting context, which is non-null
        // while onCreateView runs.
        Glide.with(getContext())
                .load(R.drawable.warning_icon)
                .thumbnail(0.3f)
                .into(iconView);

        v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_yellow_800));
        return v;
    }
}
