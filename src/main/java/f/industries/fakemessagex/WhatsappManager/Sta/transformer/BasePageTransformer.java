/*
 * Base for ViewPager page animations. transformPage first resets every rotation, scale, pivot and
 * translation and cancels the pager's own sideways slide. It then runs the subclass's
 * applyTransformation and the optional extra hook, so each subclass starts from a known state even
 * on a recycled page.
 */
package f.industries.fakemessagex.WhatsappManager.Sta.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

  protected boolean isFadeEnabled() {
    return true;
  }

  protected boolean isTranslationDisabled() {
    return false;
  }

  @Override
  public void transformPage(View view, float position) {
    resetViewAndTranslate(view, position);
    applyTransformation(view, position);
    applyExtraTransformation(view, position);
  }

  protected void resetViewAndTranslate(View view, float position) {
    float pageWidth = view.getWidth();

    view.setRotationX(0f);
    view.setRotationY(0f);
    view.setRotation(0f);
    view.setScaleX(1f);
    view.setScaleY(1f);
    view.setPivotX(0f);
    view.setPivotY(0f);
    view.setTranslationY(0f);

    if (isTranslationDisabled()) {
      view.setTranslationX(0f);
    } else {
      // Offsetting by minus width times position holds the page in place against the pager's
      // scroll; e.g. position 0.5 on a 400px page gives -200.
      view.setTranslationX(-pageWidth * position);
    }

    if (isFadeEnabled()) {
      // Pages at or beyond one full page of offset are hidden; any page in between stays fully
      // opaque.
      view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
      view.setEnabled(false);
    } else {
      view.setEnabled(true);
      view.setAlpha(1f);
    }
  }

  protected abstract void applyTransformation(View view, float position);

  protected void applyExtraTransformation(View view, float position) {
  }
}
