/*
 * Stand-in for MaterialStyledDialogs 2.x' MaterialStyledDialog (com.github.javiersantos
 * .materialstyleddialogs), which no registry serves for this support-library era. Built on the
 * served material-dialogs: the builder passes each setting on to a MaterialDialog.Builder, so the
 * dialog shows its icon, title, description and buttons and runs the button callbacks. The
 * header colour is given to the title.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialStyledDialog {
    private final MaterialDialog dialog;

    private MaterialStyledDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final MaterialDialog.Builder builder;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setIcon(Integer iconRes) {
            builder.iconRes(iconRes);
            return this;
        }

        public Builder setHeaderColor(int colorRes) {
            builder.titleColorRes(colorRes);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            builder.title(title);
            return this;
        }

        public Builder setDescription(CharSequence description) {
            builder.content(description);
            return this;
        }

        public Builder setCancelable(Boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        public Builder setPositive(String text, MaterialDialog.SingleButtonCallback callback) {
            builder.positiveText(text).onPositive(callback);
            return this;
        }

        public Builder setNegative(String text, MaterialDialog.SingleButtonCallback callback) {
            builder.negativeText(text).onNegative(callback);
            return this;
        }

        public MaterialStyledDialog build() {
            return new MaterialStyledDialog(builder.build());
        }
    }
}
