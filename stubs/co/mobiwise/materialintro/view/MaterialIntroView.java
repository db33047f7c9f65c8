/*
 * Stand-in for MaterialIntroView 1.x (co.mobiwise.materialintro, iammert): a one-time tip shown
 * over the screen for a target view. After the delay it covers the activity with a dim mask and the
 * info text, unless a tip with the same usage id was shown before (remembered in preferences); a
 * tap dismisses it, with performClick clicks the target, and tells the listener. The focus shape is
 * not drawn.
 */
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

/**
 * Builder setters write straight into one view; show() skips the tip when the usage id is already
 * marked in preferences, otherwise adds it to the decor view after the delay and marks the id, and
 * a tap removes it before clicking the target and calling the listener.
 */
public class MaterialIntroView extends FrameLayout {
    private boolean fade;
    private boolean clickTarget;
    private int delayMillis;
    private View target;
    private String usageId;
    private co.mobiwise.materialintro.animation.MaterialIntroListener listener;
    private final TextView info;

    MaterialIntroView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        info = new TextView(activity);
        info.setTextColor(Color.WHITE);
        info.setPadding(32, 32, 32, 32);
        addView(info, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(MaterialIntroView.this);
                if (clickTarget) {
                    target.performClick();
                }
                if (listener != null) {
                    listener.onUserClicked(usageId);
                }
            }
        });
    }

    void show(final Activity activity) {
        final SharedPreferences shown = activity.getSharedPreferences("material_intro_preferences", Activity.MODE_PRIVATE);
        if (shown.getBoolean(usageId, false)) {
            return;
        }
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialIntroView.this,
                        new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (fade) {
                    setAlpha(0f);
                    animate().alpha(1f);
                }
                shown.edit().putBoolean(usageId, true).apply();
            }
        }, delayMillis);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new MaterialIntroView(activity);
        }

        /**
         * The dot animation, focus gravity and focus type setters ignore their arguments here,
         * while the library uses them to animate and place its highlight on the target.
         */
        public Builder enableDotAnimation(boolean enable) {
            return this;
        }

        public Builder setFocusGravity(FocusGravity gravity) {
            return this;
        }

        public Builder setFocusType(Focus focus) {
            return this;
        }

        public Builder setDelayMillis(int millis) {
            view.delayMillis = millis;
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            view.fade = enable;
            return this;
        }

        public Builder performClick(boolean click) {
            view.clickTarget = click;
            return this;
        }

        public Builder setInfoText(CharSequence text) {
            view.info.setText(text);
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public Builder setListener(co.mobiwise.materialintro.animation.MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        public MaterialIntroView show() {
            view.show(activity);
            return view;
        }
    }
}
