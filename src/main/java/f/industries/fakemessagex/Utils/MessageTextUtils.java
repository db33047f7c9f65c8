package f.industries.fakemessagex.Utils;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;

// Text helpers for message rows.
public class MessageTextUtils {
    /** The text with the characters [start, end) replaced by the icon, drawn at the paint's text size. */
    public static CharSequence insertIcon(String text, Drawable icon, TextPaint paint, int start, int end) {
        int size = (int) paint.getTextSize();
        icon.setBounds(0, 0, size, size);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
