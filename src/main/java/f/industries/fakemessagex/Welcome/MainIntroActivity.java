/*
 * Builds an alternative introduction on the material-intro library instead of AppIntro, with five
 * slides: welcome, warning, privacy consent, chat style and completion. The privacy slide wraps
 * SlideFragmentPrivacy, which owns the consent checkbox. Back presses are swallowed for the whole
 * activity.
 */
package f.industries.fakemessagex.Welcome;

import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.FragmentSlide;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import f.industries.fakemessagex.R;

public class MainIntroActivity extends IntroActivity {

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setButtonBackVisible(false);
        setButtonNextVisible(true);

        addSlide(
                new SimpleSlide.Builder()
                        .title(R.string.app_name)
                        .description(R.string.welcome_features)
                        .image(R.drawable.icona_launcher)
                        .background(R.color.colorPrimary)
                        .backgroundDark(R.color.colorPrimaryDark)
                        .build());

        // This is the same text AppIntroWarning shows: two messages separated by a blank line.
        String descriptionMsg = getString(R.string.welcome_fake) + "\n\n" + getString(R.string.welcome_fake_2);
        addSlide(
                new SimpleSlide.Builder()
                        .title(R.string.warning)
                        .description(descriptionMsg)
                        .image(R.drawable.warning_icon)
                        .background(R.color.md_yellow_600)
                        .backgroundDark(R.color.md_yellow_700)
                        .scrollable(true)
                        .build());

        addSlide(
                new FragmentSlide.Builder()
                        .background(R.color.md_light_green_600)
                        .backgroundDark(R.color.md_light_green_800)
                        .fragment(SlideFragmentPrivacy.newInstance())
                        .build());

        addSlide(
                new FragmentSlide.Builder()
                        .background(R.color.colorPrimary)
                        .backgroundDark(R.color.colorPrimaryDark)
                        .fragment(new SlideFragmentChatType())
                        .build());

        addSlide(
                new SimpleSlide.Builder()
                        .title(R.string.you_finished_tutorial)
                        .description("")
                        .image(R.drawable.tick)
                        .background(R.color.md_light_blue_600)
                        .backgroundDark(R.color.md_light_blue_900)
                        .build());

    }
}
