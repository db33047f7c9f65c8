/*
 * Binds HeaderView's name and lastSeen fields to the views with ids nameProfile and
 * lastSeenProfile for ButterKnife, and clears both references on unbind.
 */
package f.industries.fakemessagex.Profile;

import android.view.View;

import butterknife.ButterKnife;

import f.industries.fakemessagex.R;

public class HeaderView$$ViewBinder<T extends HeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the given field description, when the id is not found in the
    // source.
    view = finder.findRequiredView(source, R.id.nameProfile, "field 'name'");
    target.name = finder.castView(view, R.id.nameProfile, "field 'name'");
    view = finder.findRequiredView(source, R.id.lastSeenProfile, "field 'lastSeen'");
    target.lastSeen = finder.castView(view, R.id.lastSeenProfile, "field 'lastSeen'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.lastSeen = null;
  }
}
