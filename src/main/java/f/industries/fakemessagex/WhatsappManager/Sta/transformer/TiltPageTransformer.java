/*
 * Tilts each page by 10 degrees per page of offset about its top edge, replaces the base sideways
 * offset with 30% of the width, and raises pages on either side by 10% of their height.
 */
package f.industries.fakemessagex.WhatsappManager.Sta.transformer;

import android.view.View;

public class TiltPageTransformer extends BasePageTransformer {

  @Override
  protected void applyTransformation(View view, float position) {
    float pageHeight = view.getHeight();
    float pageWidth = view.getWidth();

    // Pivot on the top edge
    view.setPivotY(0f);

    view.setTranslationX(position * pageWidth * 0.3f);
    view.setTranslationY(position < 0 ? position * pageHeight * 0.1f : -position * pageHeight * 0.1f);
    view.setRotation(position * 10f); // Slight tilt effect
  }
}
