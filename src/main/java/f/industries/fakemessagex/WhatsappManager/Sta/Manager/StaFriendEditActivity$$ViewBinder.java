/*
 * Assigns the three views used by StaFriendEditActivity to their fields by resource id when
 * ButterKnife.bind runs, and clears those fields again on unbind.
 */
package f.industries.fakemessagex.WhatsappManager.Sta.Manager;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import f.industries.fakemessagex.R;

public class StaFriendEditActivity$$ViewBinder<T extends StaFriendEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field, if the layout lacks the id, instead of leaving
    // the field null.
    view = finder.findRequiredView(source, R.id.lytFriendSta, "field 'lytFriendSta'");
    target.lytFriendSta = finder.castView(view, R.id.lytFriendSta, "field 'lytFriendSta'");
    view = finder.findRequiredView(source, R.id.lstFriendSta, "field 'lstFriendSta'");
    target.lstFriendSta = finder.castView(view, R.id.lstFriendSta, "field 'lstFriendSta'");
    view = finder.findRequiredView(source, R.id.lytNoSta, "field 'lytNoSta'");
    target.lytNoSta = finder.castView(view, R.id.lytNoSta, "field 'lytNoSta'");
  }

  @Override public void unbind(T target) {
    // After unbind these fields are null and must not be used again.
    target.lytFriendSta = null;
    target.lstFriendSta = null;
    target.lytNoSta = null;
  }
}
