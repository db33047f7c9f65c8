/*
 * Finds the ten views that ScheduledEventManagerActivity edits, casts each one to its field's type
 * and assigns it to the target. unbind sets the same ten fields back to null. Every lookup is
 * required, so a layout missing any of these ids fails binding with the quoted field name rather
 * than leaving that field null.
 */
package f.industries.fakemessagex.Schedule;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiTextView;

import f.industries.fakemessagex.R;

public class ScheduledEventManagerActivity$$ViewBinder<T extends ScheduledEventManagerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtUserName, "field 'txtUserName'");
    target.txtUserName = finder.castView(view, R.id.txtUserName, "field 'txtUserName'");
    // The field imgProfile is bound to the view with id imgConvProfile, so a failure here names
    // the field, not the id.
    view = finder.findRequiredView(source, R.id.imgConvProfile, "field 'imgProfile'");
    target.imgProfile = finder.castView(view, R.id.imgConvProfile, "field 'imgProfile'");
    // Only the group and rdMessage are bound. The activity treats any checked button other than
    // rdMessage as CALL, so the other option needs no field.
    view = finder.findRequiredView(source, R.id.rdgTipoEvento, "field 'rdgTipoEvento'");
    target.rdgTipoEvento = finder.castView(view, R.id.rdgTipoEvento, "field 'rdgTipoEvento'");
    view = finder.findRequiredView(source, R.id.rdMessage, "field 'rdMessage'");
    target.rdMessage = finder.castView(view, R.id.rdMessage, "field 'rdMessage'");
    view = finder.findRequiredView(source, R.id.btnSave, "field 'btnSave'");
    target.btnSave = finder.castView(view, R.id.btnSave, "field 'btnSave'");
    view = finder.findRequiredView(source, R.id.txtEventTime, "field 'txtEventTime'");
    target.txtEventTime = finder.castView(view, R.id.txtEventTime, "field 'txtEventTime'");
    view = finder.findRequiredView(source, R.id.btnChangeEventTime, "field 'btnChangeEventTime'");
    target.btnChangeEventTime = finder.castView(view, R.id.btnChangeEventTime, "field 'btnChangeEventTime'");
    view = finder.findRequiredView(source, R.id.lytCall, "field 'lytCall'");
    target.lytCall = finder.castView(view, R.id.lytCall, "field 'lytCall'");
    view = finder.findRequiredView(source, R.id.lytMessages, "field 'lytMessages'");
    target.lytMessages = finder.castView(view, R.id.lytMessages, "field 'lytMessages'");
    // The view is cast to EmojiEditText, the field's type, so a plain EditText under this id would
    // fail at this cast.
    view = finder.findRequiredView(source, R.id.txtScheduledMessage, "field 'txtScheduledMessage'");
    target.txtScheduledMessage = finder.castView(view, R.id.txtScheduledMessage, "field 'txtScheduledMessage'");
  }

  @Override public void unbind(T target) {
    target.txtUserName = null;
    target.imgProfile = null;
    target.rdgTipoEvento = null;
    target.rdMessage = null;
    target.btnSave = null;
    target.txtEventTime = null;
    target.btnChangeEventTime = null;
    target.lytCall = null;
    target.lytMessages = null;
    target.txtScheduledMessage = null;
  }
}
