/*
 * Stand-in for SlideUp-Android's SlideUp (com.mancj.slideup), which no registry serves for this
 * support-library era. Written from the app's callers: a panel view that is shown and hidden,
 * telling its listeners how far it is slid (0 shown, 100 hidden) and when its visibility changes.
 */
package com.mancj.slideup;

import android.view.View;

import java.util.List;

public class SlideUp {
    public enum State {HIDDEN, SHOWED}

    public interface Listener {
        interface Events extends Listener {
            void onSlide(float percent);

            void onVisibilityChanged(int visibility);
        }
    }

    private final View view;
    private final List<Listener> listeners;

    SlideUp(View view, List<Listener> listeners, State startState) {
        this.view = view;
        this.listeners = listeners;
        view.setVisibility(startState == State.HIDDEN ? View.GONE : View.VISIBLE);
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void show() {
        setVisibility(View.VISIBLE, 0);
    }

    public void hide() {
        setVisibility(View.GONE, 100);
    }

    private void setVisibility(int visibility, float percent) {
        view.setVisibility(visibility);
        for (Listener listener : listeners) {
            if (listener instanceof Listener.Events) {
                ((Listener.Events) listener).onSlide(percent);
                ((Listener.Events) listener).onVisibilityChanged(visibility);
            }
        }
    }
}
