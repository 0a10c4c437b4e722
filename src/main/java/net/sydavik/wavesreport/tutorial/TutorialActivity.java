/*
 * Shows a four-slide introduction, each slide a fragment that inflates one tutorial layout. When
 * the user presses done, it records that the tutorial need not be shown again and closes the
 * activity.
 */
package net.sydavik.wavesreport.tutorial;

import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro2;

import net.sydavik.wavesreport.Helpers;
import net.sydavik.wavesreport.R;

public class TutorialActivity extends AppIntro2 {

    @Override
    public void init(Bundle savedInstanceState) {
        // Slides appear in the order they are added here.
        addSlide(TutorialSlideFragment.newInstance(R.layout.tutorial_1));
        addSlide(TutorialSlideFragment.newInstance(R.layout.tutorial_2));
        addSlide(TutorialSlideFragment.newInstance(R.layout.tutorial_3));
        addSlide(TutorialSlideFragment.newInstance(R.layout.tutorial_4));

        // Enables the next and done button, so the done action that ends the tutorial can be
        // reached.
        setProgressButtonEnabled(true);
        setFadeAnimation();
    }

    @Override
    public void onDonePressed() {
        // Don't show the tutorial again once the user is done with it
        Helpers.setShouldShowTutorial(this, false);
        finish();
    }

    @Override
    public void onSlideChanged() {
    }

    @Override
    public void onNextPressed() {

    }
}
