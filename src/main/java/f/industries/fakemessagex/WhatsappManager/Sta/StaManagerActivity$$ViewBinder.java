/*
 * ButterKnife binder that fills the nine view fields of StaManagerActivity from their layout ids
 * in bind and nulls them again in unbind. ButterKnife.bind in the activity's onCreate runs it
 * after setContentView. Each field must exist under its id in the inflated layout, or binding
 * fails.
 */
package f.industries.fakemessagex.WhatsappManager.Sta;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import f.industries.fakemessagex.R;

/**
 * Generic over T, so it binds any StaManagerActivity subclass that inherits these fields.
 */
public class StaManagerActivity$$ViewBinder<T extends StaManagerActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each field takes two steps: findRequiredView looks up the id in source and fails if it is
     * absent, naming the field in the message. castView then converts the view to the field's
     * declared type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.staManNavigation, "field 'staManNavigation'");
        target.staManNavigation = finder.castView(view, R.id.staManNavigation, "field 'staManNavigation'");
        view = finder.findRequiredView(source, R.id.lytMe, "field 'lytMe'");
        target.lytMe = finder.castView(view, R.id.lytMe, "field 'lytMe'");
        view = finder.findRequiredView(source, R.id.lytFriend, "field 'lytFriend'");
        target.lytFriend = finder.castView(view, R.id.lytFriend, "field 'lytFriend'");
        view = finder.findRequiredView(source, R.id.lytSettings, "field 'lytSettings'");
        target.lytSettings = finder.castView(view, R.id.lytSettings, "field 'lytSettings'");
        view = finder.findRequiredView(source, R.id.lstMySta, "field 'lstMySta'");
        target.lstMySta = finder.castView(view, R.id.lstMySta, "field 'lstMySta'");
        view = finder.findRequiredView(source, R.id.lytNoStatusMe, "field 'lytNoStatusMe'");
        target.lytNoStatusMe = finder.castView(view, R.id.lytNoStatusMe, "field 'lytNoStatusMe'");
        view = finder.findRequiredView(source, R.id.lytNoStatusFriends, "field 'lytNoStatusFriends'");
        target.lytNoStatusFriends = finder.castView(view, R.id.lytNoStatusFriends, "field 'lytNoStatusFriends'");
        view = finder.findRequiredView(source, R.id.lytFriendSta, "field 'lytFriendSta'");
        target.lytFriendSta = finder.castView(view, R.id.lytFriendSta, "field 'lytFriendSta'");
        view = finder.findRequiredView(source, R.id.btnClearAllSta, "field 'btnClearAllSta'");
        target.btnClearAllSta = finder.castView(view, R.id.btnClearAllSta, "field 'btnClearAllSta'");
    }

    /**
     * Clears every bound field, so the target keeps no view references after unbinding. Reading
     * the fields afterwards gives null.
     */
    @Override public void unbind(T target) {
        target.staManNavigation = null;
        target.lytMe = null;
        target.lytFriend = null;
        target.lytSettings = null;
        target.lstMySta = null;
        target.lytNoStatusMe = null;
        target.lytNoStatusFriends = null;
        target.lytFriendSta = null;
        target.btnClearAllSta = null;
    }
}
