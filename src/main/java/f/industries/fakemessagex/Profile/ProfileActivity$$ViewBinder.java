package f.industries.fakemessagex.Profile;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vanniktech.emoji.EmojiTextView;

import f.industries.fakemessagex.Group.GroupListView;
import f.industries.fakemessagex.R;

/**
 * Binds every annotated view of the profile screen by resource id; each view is required, so a
 * layout missing any id fails binding instead of leaving a null field.
 */
public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup pairs the id with its field name so a missing or mistyped view reports which field
   * it was meant for.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The order of lookups matches the field declarations but has no effect; each view is found
    // independently.
    view = finder.findRequiredView(source, R.id.toolbar_header_view, "field 'toolbarHeaderView'");
    // The cast is checked against the declared field type, so changing a view type in the layout
    // must be matched in the field.
    target.toolbarHeaderView = (HeaderView) finder.castView(view, R.id.toolbar_header_view, "field 'toolbarHeaderView'");
    view = finder.findRequiredView(source, R.id.float_header_view, "field 'floatHeaderView'");
    target.floatHeaderView = (HeaderView) finder.castView(view, R.id.float_header_view, "field 'floatHeaderView'");
    view = finder.findRequiredView(source, R.id.appbarProfilo, "field 'appBarLayout'");
    target.appBarLayout = (AppBarLayout) finder.castView(view, R.id.appbarProfilo, "field 'appBarLayout'");
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    target.collapsingToolbar = (CollapsingToolbarLayout) finder.castView(view, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    view = finder.findRequiredView(source, R.id.toolbarProfilo, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbarProfilo, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.imageProfilo, "field 'imgProfilo'");
    target.imgProfilo = (ImageView) finder.castView(view, R.id.imageProfilo, "field 'imgProfilo'");
    view = finder.findRequiredView(source, R.id.cardStato, "field 'cardStato'");
    target.cardStato = (LinearLayout) finder.castView(view, R.id.cardStato, "field 'cardStato'");
    view = finder.findRequiredView(source, R.id.statoData, "field 'txtStatoData'");
    target.txtStatoData = (TextView) finder.castView(view, R.id.statoData, "field 'txtStatoData'");
    view = finder.findRequiredView(source, R.id.statoTesto, "field 'txtStatoTesto'");
    target.txtStatoTesto = (EmojiTextView) finder.castView(view, R.id.statoTesto, "field 'txtStatoTesto'");
    view = finder.findRequiredView(source, R.id.cardMedia, "field 'cardMedia'");
    target.cardMedia = (LinearLayout) finder.castView(view, R.id.cardMedia, "field 'cardMedia'");
    view = finder.findRequiredView(source, R.id.txtMediaCount, "field 'txtMediaCount'");
    target.txtMediaCount = (TextView) finder.castView(view, R.id.txtMediaCount, "field 'txtMediaCount'");
    view = finder.findRequiredView(source, R.id.lstMedia, "field 'lstMedia'");
    target.lstMedia = (LinearLayout) finder.castView(view, R.id.lstMedia, "field 'lstMedia'");
    view = finder.findRequiredView(source, R.id.cellInfo, "field 'cellInfo'");
    target.cellInfo = (LinearLayout) finder.castView(view, R.id.cellInfo, "field 'cellInfo'");
    view = finder.findRequiredView(source, R.id.txtNumero, "field 'txtNumero'");
    target.txtNumero = (TextView) finder.castView(view, R.id.txtNumero, "field 'txtNumero'");
    view = finder.findRequiredView(source, R.id.txtTipoNumero, "field 'txtTipoNumero'");
    target.txtTipoNumero = (TextView) finder.castView(view, R.id.txtTipoNumero, "field 'txtTipoNumero'");
    view = finder.findRequiredView(source, R.id.lytMyAbout, "field 'lytMyAbout'");
    target.lytMyAbout = (RelativeLayout) finder.castView(view, R.id.lytMyAbout, "field 'lytMyAbout'");
    view = finder.findRequiredView(source, R.id.cardGroup, "field 'cardGroup'");
    target.cardGroup = (LinearLayout) finder.castView(view, R.id.cardGroup, "field 'cardGroup'");
    view = finder.findRequiredView(source, R.id.cardExitGroup, "field 'cardExitGroup'");
    target.cardExitGroup = (LinearLayout) finder.castView(view, R.id.cardExitGroup, "field 'cardExitGroup'");
    view = finder.findRequiredView(source, R.id.cardReportSpam, "field 'cardReportSpam'");
    target.cardReportSpam = (LinearLayout) finder.castView(view, R.id.cardReportSpam, "field 'cardReportSpam'");
    view = finder.findRequiredView(source, R.id.imgConvFoto, "field 'imgConvFoto'");
    target.imgConvFoto = (ImageView) finder.castView(view, R.id.imgConvFoto, "field 'imgConvFoto'");
    view = finder.findRequiredView(source, R.id.txtConvAbout, "field 'txtConvAbout'");
    target.txtConvAbout = (EmojiTextView) finder.castView(view, R.id.txtConvAbout, "field 'txtConvAbout'");
    view = finder.findRequiredView(source, R.id.lstGroupUsers, "field 'lstGroupUsers'");
    target.lstGroupUsers = (GroupListView) finder.castView(view, R.id.lstGroupUsers, "field 'lstGroupUsers'");
    view = finder.findRequiredView(source, R.id.txtGroupSize, "field 'txtGroupSize'");
    target.txtGroupSize = (TextView) finder.castView(view, R.id.txtGroupSize, "field 'txtGroupSize'");
    view = finder.findRequiredView(source, R.id.txtAdmin, "field 'txtAdmin'");
    target.txtAdmin = (TextView) finder.castView(view, R.id.txtAdmin, "field 'txtAdmin'");
  }

  /**
   * Clearing every bound field releases the views, so any code running after unbind must not touch
   * these fields.
   */
  @Override public void unbind(T target) {
    target.toolbarHeaderView = null;
    target.floatHeaderView = null;
    target.appBarLayout = null;
    target.collapsingToolbar = null;
    target.toolbar = null;
    target.imgProfilo = null;
    target.cardStato = null;
    target.txtStatoData = null;
    target.txtStatoTesto = null;
    target.cardMedia = null;
    target.txtMediaCount = null;
    target.lstMedia = null;
    target.cellInfo = null;
    target.txtNumero = null;
    target.txtTipoNumero = null;
    target.lytMyAbout = null;
    target.cardGroup = null;
    target.cardExitGroup = null;
    target.cardReportSpam = null;
    target.imgConvFoto = null;
    target.txtConvAbout = null;
    target.lstGroupUsers = null;
    target.txtGroupSize = null;
    target.txtAdmin = null;
  }
}
