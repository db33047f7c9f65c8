/* Stand-in for MaterialIntroView's MaterialIntroListener (co.mobiwise.materialintro.animation): told when a tip is tapped away. */
package co.mobiwise.materialintro.animation;

public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
