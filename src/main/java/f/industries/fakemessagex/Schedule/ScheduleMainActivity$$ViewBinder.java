/*
 * Looks up the two views that ScheduleMainActivity uses through ButterKnife's finder, casts each
 * one to its field's type and stores it on the target. unbind sets the same two fields back to
 * null.
 */
package f.industries.fakemessagex.Schedule;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import f.industries.fakemessagex.R;

public class ScheduleMainActivity$$ViewBinder<T extends ScheduleMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This is a required lookup, so a layout without this id fails binding with the quoted field
    // name instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.txtNoScheduledEvents, "field 'txtNoScheduledEvents'");
    target.txtNoScheduledEvents = finder.castView(view, R.id.txtNoScheduledEvents, "field 'txtNoScheduledEvents'");
    view = finder.findRequiredView(source, R.id.lstScheduledEvents, "field 'lstScheduledEvents'");
    target.lstScheduledEvents = finder.castView(view, R.id.lstScheduledEvents, "field 'lstScheduledEvents'");
  }

  @Override public void unbind(T target) {
    target.txtNoScheduledEvents = null;
    target.lstScheduledEvents = null;
  }
}
