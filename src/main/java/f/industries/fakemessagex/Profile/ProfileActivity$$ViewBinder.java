/*
 * Wires the views of a profile screen into the fields of a ProfileActivity and releases them
 * again. bind looks up each of 24 layout ids in source through the ButterKnife Finder and casts
 * each view to its field's declared type. unbind sets the same 24 fields back to null. The
 * activity calls ButterKnife.bind(this) before its setup code reads any field, so all of them are
 * filled by then.
 */
package f.industries.fakemessagex.Profile;

import android.view.View;

import butterknife.ButterKnife;

import f.industries.fakemessagex.R;

/**
 * The binder is generic in T, so one binder also serves subclasses of ProfileActivity. It assigns
 * the fields directly, which works because they are protected or package-private in the same
 * package.
 */
public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines follows one pattern. findRequiredView fails with an error naming the quoted
   * field when the id is absent from source. castView then checks the view against the field's
   * type. A layout that lacks one of these ids, or uses a different view class for it, stops
   * binding at that field. The quoted description appears only in those error messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_header_view, "field 'toolbarHeaderView'");
    target.toolbarHeaderView = finder.castView(view, R.id.toolbar_header_view, "field 'toolbarHeaderView'");
    view = finder.findRequiredView(source, R.id.float_header_view, "field 'floatHeaderView'");
    target.floatHeaderView = finder.castView(view, R.id.float_header_view, "field 'floatHeaderView'");
    // Layout ids and field names differ for some entries, such as appbarProfilo feeding
    // appBarLayout. Each line must match the @Bind annotation on its field, so renaming either
    // side means changing both.
    view = finder.findRequiredView(source, R.id.appbarProfilo, "field 'appBarLayout'");
    target.appBarLayout = finder.castView(view, R.id.appbarProfilo, "field 'appBarLayout'");
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    target.collapsingToolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    view = finder.findRequiredView(source, R.id.toolbarProfilo, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbarProfilo, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.imageProfilo, "field 'imgProfilo'");
    target.imgProfilo = finder.castView(view, R.id.imageProfilo, "field 'imgProfilo'");
    view = finder.findRequiredView(source, R.id.cardStato, "field 'cardStato'");
    target.cardStato = finder.castView(view, R.id.cardStato, "field 'cardStato'");
    view = finder.findRequiredView(source, R.id.statoData, "field 'txtStatoData'");
    target.txtStatoData = finder.castView(view, R.id.statoData, "field 'txtStatoData'");
    view = finder.findRequiredView(source, R.id.statoTesto, "field 'txtStatoTesto'");
    target.txtStatoTesto = finder.castView(view, R.id.statoTesto, "field 'txtStatoTesto'");
    view = finder.findRequiredView(source, R.id.cardMedia, "field 'cardMedia'");
    target.cardMedia = finder.castView(view, R.id.cardMedia, "field 'cardMedia'");
    view = finder.findRequiredView(source, R.id.txtMediaCount, "field 'txtMediaCount'");
    target.txtMediaCount = finder.castView(view, R.id.txtMediaCount, "field 'txtMediaCount'");
    view = finder.findRequiredView(source, R.id.lstMedia, "field 'lstMedia'");
    target.lstMedia = finder.castView(view, R.id.lstMedia, "field 'lstMedia'");
    view = finder.findRequiredView(source, R.id.cellInfo, "field 'cellInfo'");
    target.cellInfo = finder.castView(view, R.id.cellInfo, "field 'cellInfo'");
    view = finder.findRequiredView(source, R.id.txtNumero, "field 'txtNumero'");
    target.txtNumero = finder.castView(view, R.id.txtNumero, "field 'txtNumero'");
    view = finder.findRequiredView(source, R.id.txtTipoNumero, "field 'txtTipoNumero'");
    target.txtTipoNumero = finder.castView(view, R.id.txtTipoNumero, "field 'txtTipoNumero'");
    view = finder.findRequiredView(source, R.id.lytMyAbout, "field 'lytMyAbout'");
    target.lytMyAbout = finder.castView(view, R.id.lytMyAbout, "field 'lytMyAbout'");
    view = finder.findRequiredView(source, R.id.cardGroup, "field 'cardGroup'");
    target.cardGroup = finder.castView(view, R.id.cardGroup, "field 'cardGroup'");
    view = finder.findRequiredView(source, R.id.cardExitGroup, "field 'cardExitGroup'");
    target.cardExitGroup = finder.castView(view, R.id.cardExitGroup, "field 'cardExitGroup'");
    view = finder.findRequiredView(source, R.id.cardReportSpam, "field 'cardReportSpam'");
    target.cardReportSpam = finder.castView(view, R.id.cardReportSpam, "field 'cardReportSpam'");
    view = finder.findRequiredView(source, R.id.imgConvFoto, "field 'imgConvFoto'");
    target.imgConvFoto = finder.castView(view, R.id.imgConvFoto, "field 'imgConvFoto'");
    view = finder.findRequiredView(source, R.id.txtConvAbout, "field 'txtConvAbout'");
    target.txtConvAbout = finder.castView(view, R.id.txtConvAbout, "field 'txtConvAbout'");
    // This view is cast to the GroupListView type, so the layout must declare that class for this
    // id.
    view = finder.findRequiredView(source, R.id.lstGroupUsers, "field 'lstGroupUsers'");
    target.lstGroupUsers = finder.castView(view, R.id.lstGroupUsers, "field 'lstGroupUsers'");
    view = finder.findRequiredView(source, R.id.txtGroupSize, "field 'txtGroupSize'");
    target.txtGroupSize = finder.castView(view, R.id.txtGroupSize, "field 'txtGroupSize'");
    view = finder.findRequiredView(source, R.id.txtAdmin, "field 'txtAdmin'");
    target.txtAdmin = finder.castView(view, R.id.txtAdmin, "field 'txtAdmin'");
  }

  /**
   * Clears the same 24 fields in the same order as bind, so the activity keeps no view references
   * after unbinding. Any field added to bind needs a matching line here.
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
