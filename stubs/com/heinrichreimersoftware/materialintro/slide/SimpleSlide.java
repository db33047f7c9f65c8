/*
 * Stand-in for material-intro's SimpleSlide (com.heinrichreimersoftware.materialintro): a slide with
 * an image, a title and a description (scrollable if asked) on its background colour.
 */
package com.heinrichreimersoftware.materialintro.slide;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Packs the builder's fields into the fragment's argument bundle, and onCreateView reads them back
 * to build the image, title and description in code. A zero resource id leaves the image or title
 * empty, and a description resource wins over description text when both are set.
 */
public class SimpleSlide extends Slide {
    private SimpleSlide(Builder builder) {
        super(new SimpleSlideFragment(), builder.background, builder.backgroundDark);
        Bundle args = new Bundle();
        args.putInt("title", builder.title);
        args.putInt("descriptionRes", builder.descriptionRes);
        args.putCharSequence("description", builder.description);
        args.putInt("image", builder.image);
        args.putBoolean("scrollable", builder.scrollable);
        fragment.setArguments(args);
    }

    public static class SimpleSlideFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            ImageView image = new ImageView(getContext());
            if (args.getInt("image") != 0) image.setImageResource(args.getInt("image"));
            TextView title = new TextView(getContext());
            if (args.getInt("title") != 0) title.setText(args.getInt("title"));
            title.setTextSize(24);
            TextView description = new TextView(getContext());
            if (args.getInt("descriptionRes") != 0) description.setText(args.getInt("descriptionRes"));
            else description.setText(args.getCharSequence("description"));
            for (TextView text : new TextView[]{title, description}) {
                text.setTextColor(Color.WHITE);
                text.setGravity(Gravity.CENTER);
            }
            content.addView(image);
            content.addView(title);
            content.addView(description);
            if (!args.getBoolean("scrollable")) return content;
            ScrollView scroll = new ScrollView(getContext());
            scroll.addView(content);
            return scroll;
        }
    }

    public static class Builder {
        private int title;
        private int descriptionRes;
        private CharSequence description;
        private int image;
        private int background;
        private int backgroundDark;
        private boolean scrollable;

        public Builder title(int title) {
            this.title = title;
            return this;
        }

        public Builder description(int description) {
            this.descriptionRes = description;
            return this;
        }

        public Builder description(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder image(int image) {
            this.image = image;
            return this;
        }

        public Builder background(int background) {
            this.background = background;
            return this;
        }

        public Builder backgroundDark(int backgroundDark) {
            this.backgroundDark = backgroundDark;
            return this;
        }

        public Builder scrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
