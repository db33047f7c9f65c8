/*
 * Copies the views of the call screen's layout into the matching fields of a ChiamataActivity, and
 * clears those fields again. bind looks up each id under source through the finder. That lookup
 * fails with the quoted field description if the view is absent. It then casts the view to the
 * field's declared type. unbind sets the same twenty fields back to null. bind needs the layout to
 * be in place already, so ButterKnife.bind(this) in ChiamataActivity.onCreate runs after
 * setContentView.
 */
package f.industries.fakemessagex;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vanniktech.emoji.EmojiTextView;

import io.fotoapparat.view.CameraView;

/**
 * Generic over T so that subclasses of ChiamataActivity can be bound with the same code. Every
 * assignment here reaches a package-private field of the activity directly.
 */
public class ChiamataActivity$$ViewBinder<T extends ChiamataActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls handles one field. The first resolves the id. The second casts the view to
   * the field's type, and the target type is inferred from the assignment. Any missing view aborts
   * binding at that field, and the fields after it stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Layout ids and field names differ in several places, for example txtCallName feeds
    // txtCallerName. The description string names the field, not the id, so an error message
    // points at the Java side.
    view = finder.findRequiredView(source, R.id.txtCallName, "field 'txtCallerName'");
    target.txtCallerName = finder.castView(view, R.id.txtCallName, "field 'txtCallerName'");
    view = finder.findRequiredView(source, R.id.txtFakeCallDuration, "field 'txtCallDuration'");
    target.txtCallDuration = finder.castView(view, R.id.txtFakeCallDuration, "field 'txtCallDuration'");
    view = finder.findRequiredView(source, R.id.btnEndFakeCall, "field 'btnEndCall'");
    target.btnEndCall = finder.castView(view, R.id.btnEndFakeCall, "field 'btnEndCall'");
    view = finder.findRequiredView(source, R.id.imgCallerImage, "field 'imgCallerImage'");
    target.imgCallerImage = finder.castView(view, R.id.imgCallerImage, "field 'imgCallerImage'");
    view = finder.findRequiredView(source, R.id.imgVCallAvatar, "field 'imgVCallAvatar'");
    target.imgVCallAvatar = finder.castView(view, R.id.imgVCallAvatar, "field 'imgVCallAvatar'");
    view = finder.findRequiredView(source, R.id.btnLoudspeaker, "field 'btnLoudspeaker'");
    target.btnLoudspeaker = finder.castView(view, R.id.btnLoudspeaker, "field 'btnLoudspeaker'");
    view = finder.findRequiredView(source, R.id.btnSendMessage, "field 'btnSendMessage'");
    target.btnSendMessage = finder.castView(view, R.id.btnSendMessage, "field 'btnSendMessage'");
    view = finder.findRequiredView(source, R.id.btnMute, "field 'btnMute'");
    target.btnMute = finder.castView(view, R.id.btnMute, "field 'btnMute'");
    view = finder.findRequiredView(source, R.id.chimataView, "field 'chimataView'");
    target.chimataView = finder.castView(view, R.id.chimataView, "field 'chimataView'");
    // overlayChiamata is declared as a plain View, so the found view is stored with no cast.
    view = finder.findRequiredView(source, R.id.overlayChiamata, "field 'overlayChiamata'");
    target.overlayChiamata = view;
    view = finder.findRequiredView(source, R.id.camera_view, "field 'cameraView'");
    target.cameraView = finder.castView(view, R.id.camera_view, "field 'cameraView'");
    view = finder.findRequiredView(source, R.id.cameraErrorView, "field 'cameraErrorView'");
    target.cameraErrorView = finder.castView(view, R.id.cameraErrorView, "field 'cameraErrorView'");
    // The generic layout id linearLayout2 is the call-info block, and linearLayout3 below is the
    // button row. Renaming either id in the layout means changing both the id and its @Bind
    // annotation.
    view = finder.findRequiredView(source, R.id.linearLayout2, "field 'layoutCallInfo'");
    target.layoutCallInfo = finder.castView(view, R.id.linearLayout2, "field 'layoutCallInfo'");
    view = finder.findRequiredView(source, R.id.txtCallType, "field 'txtCallType'");
    target.txtCallType = finder.castView(view, R.id.txtCallType, "field 'txtCallType'");
    view = finder.findRequiredView(source, R.id.imgCallTypeBg, "field 'imgCallTypeBg'");
    target.imgCallTypeBg = finder.castView(view, R.id.imgCallTypeBg, "field 'imgCallTypeBg'");
    view = finder.findRequiredView(source, R.id.linearLayout3, "field 'lytButtons'");
    target.lytButtons = finder.castView(view, R.id.linearLayout3, "field 'lytButtons'");
    view = finder.findRequiredView(source, R.id.lytAnswer, "field 'lytAnswer'");
    target.lytAnswer = finder.castView(view, R.id.lytAnswer, "field 'lytAnswer'");
    view = finder.findRequiredView(source, R.id.callBtnAnswer, "field 'callBtnAnswer'");
    target.callBtnAnswer = finder.castView(view, R.id.callBtnAnswer, "field 'callBtnAnswer'");
    view = finder.findRequiredView(source, R.id.callBtnDecline, "field 'callBtnDecline'");
    target.callBtnDecline = finder.castView(view, R.id.callBtnDecline, "field 'callBtnDecline'");
    view = finder.findRequiredView(source, R.id.callBtnSendMessage, "field 'callBtnSendMessage'");
    target.callBtnSendMessage = finder.castView(view, R.id.callBtnSendMessage, "field 'callBtnSendMessage'");
  }

  /**
   * Nulls exactly the fields set in bind, so the activity keeps no view references after
   * unbinding. Calling a field after this gives a NullPointerException.
   */
  @Override public void unbind(T target) {
    target.txtCallerName = null;
    target.txtCallDuration = null;
    target.btnEndCall = null;
    target.imgCallerImage = null;
    target.imgVCallAvatar = null;
    target.btnLoudspeaker = null;
    target.btnSendMessage = null;
    target.btnMute = null;
    target.chimataView = null;
    target.overlayChiamata = null;
    target.cameraView = null;
    target.cameraErrorView = null;
    target.layoutCallInfo = null;
    target.txtCallType = null;
    target.imgCallTypeBg = null;
    target.lytButtons = null;
    target.lytAnswer = null;
    target.callBtnAnswer = null;
    target.callBtnDecline = null;
    target.callBtnSendMessage = null;
  }
}
