/*
 * Builds a four-slide introduction with the AppIntro library: a welcome slide, the warning
 * fragment, the privacy fragment and a closing slide, in that order. The privacy fragment
 * implements the library's slide policy, so the user's progress past it depends on its checkbox.
 * The skip button is hidden, so every slide has to be reached, and pressing Done closes the
 * activity.
 */
package f.industries.fakemessagex.Welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

import f.industries.fakemessagex.R;

public class AppIntroActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addSlide(AppIntroFragment.newInstance(getString(R.string.app_name), getString(R.string.welcome_features),
                R.drawable.icona_launcher, ContextCompat.getColor(this, R.color.colorPrimary)));
        addSlide(AppIntroWarning.newInstance());
        addSlide(AppIntroPrivacy.newInstance());
        // The description is empty, so the closing slide shows only its title, the tick icon and
        // its colour.
        addSlide(AppIntroFragment.newInstance(getString(R.string.you_finished_tutorial), "", R.drawable.tick, ContextCompat.getColor(this, R.color.md_light_blue_600)));

        showSkipButton(false);
        setProgressButtonEnabled(true);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Calling finish() after the superclass handler removes the intro from the back stack once
        // Done is pressed.
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
