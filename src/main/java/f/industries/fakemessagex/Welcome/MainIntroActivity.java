/*
 * Builds an alternative introduction on the material-intro library instead of AppIntro, again with
 * four slides: welcome, warning, privacy consent and completion. The privacy slide wraps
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

        a(false);
        b(true);

        addSlide(
                new SimpleSlide.Builder()
                        .c(R.string.app_name)
                        .d(R.string.welcome_features)
                        .e(R.drawable.icona_launcher)
                        .a(R.color.colorPrimary)
                        .b(R.color.colorPrimaryDark)
                        .build());

        // This is the same text AppIntroWarning shows: two messages separated by a blank line.
        String descriptionMsg = getString(R.string.welcome_fake) + "\n\n" + getString(R.string.welcome_fake_2);
        addSlide(
                new SimpleSlide.Builder()
                        .c(R.string.warning)
                        .a(descriptionMsg)
                        .e(R.drawable.warning_icon)
                        .a(R.color.md_yellow_600)
                        .b(R.color.md_yellow_700)
                        .a(true)
                        .build());

        addSlide(
                new FragmentSlide.Builder()
                        .a(R.color.md_light_green_600)
                        .b(R.color.md_light_green_800)
                        .fragment(SlideFragmentPrivacy.newInstance())
                        .build());

        addSlide(
                new SimpleSlide.Builder()
                        .c(R.string.you_finished_tutorial)
                        .a("")
                        .e(R.drawable.tick)
                        .a(R.color.md_light_blue_600)
                        .b(R.color.md_light_blue_900)
                        .build());

    }
}
