/*
 * Connects SettingsActivity's nine view fields to the views in its layout: bind looks up each id
 * through the Finder and casts the result into the matching field, and unbind sets the same nine
 * fields back to null. The quoted field name in every call is the label ButterKnife puts in its
 * error when a view is absent or has the wrong type.
 */
package f.industries.fakemessagex;

import android.view.View;

import butterknife.ButterKnife;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is not found in source, so the
    // layout must contain all nine ids.
    view = finder.findRequiredView(source, R.id.btnSettingsEditProfileImage, "field 'btnEditProfileImage'");
    target.btnEditProfileImage = finder.castView(view, R.id.btnSettingsEditProfileImage, "field 'btnEditProfileImage'");
    view = finder.findRequiredView(source, R.id.btnSettingsRemoveProfileImage, "field 'btnRemoveProfileImage'");
    target.btnRemoveProfileImage = finder.castView(view, R.id.btnSettingsRemoveProfileImage, "field 'btnRemoveProfileImage'");
    view = finder.findRequiredView(source, R.id.imgSettingsProfile, "field 'imgProfile'");
    target.imgProfile = finder.castView(view, R.id.imgSettingsProfile, "field 'imgProfile'");
    view = finder.findRequiredView(source, R.id.imgShowDots, "field 'imgShowDots'");
    target.imgShowDots = finder.castView(view, R.id.imgShowDots, "field 'imgShowDots'");
    view = finder.findRequiredView(source, R.id.switchShowDots, "field 'switchShowDots'");
    target.switchShowDots = finder.castView(view, R.id.switchShowDots, "field 'switchShowDots'");
    view = finder.findRequiredView(source, R.id.txtFakeAppName, "field 'txtFakeAppName'");
    target.txtFakeAppName = finder.castView(view, R.id.txtFakeAppName, "field 'txtFakeAppName'");
    view = finder.findRequiredView(source, R.id.btnSaveSettings, "field 'btnSaveSettings'");
    target.btnSaveSettings = finder.castView(view, R.id.btnSaveSettings, "field 'btnSaveSettings'");
    // Ids and field names differ here: swEnableAudio fills ssEnableAudio and swEnablePhotoEditor
    // fills ssEnablePhotoEditor, matching the Bind annotations on those fields.
    view = finder.findRequiredView(source, R.id.swEnableAudio, "field 'ssEnableAudio'");
    target.ssEnableAudio = finder.castView(view, R.id.swEnableAudio, "field 'ssEnableAudio'");
    view = finder.findRequiredView(source, R.id.swEnablePhotoEditor, "field 'ssEnablePhotoEditor'");
    target.ssEnablePhotoEditor = finder.castView(view, R.id.swEnablePhotoEditor, "field 'ssEnablePhotoEditor'");
  }

  /**
   * Clears every field that bind filled; after this the activity must not touch those views.
   */
  @Override public void unbind(T target) {
    target.btnEditProfileImage = null;
    target.btnRemoveProfileImage = null;
    target.imgProfile = null;
    target.imgShowDots = null;
    target.switchShowDots = null;
    target.txtFakeAppName = null;
    target.btnSaveSettings = null;
    target.ssEnableAudio = null;
    target.ssEnablePhotoEditor = null;
  }
}
