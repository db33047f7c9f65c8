/*
 * Lets the user choose a name and an icon, then places a home-screen shortcut that opens
 * MainActivity with that name as an extra. onCreate wires the name field, the icon grid backed by
 * IconPickerAdapter and the add button. When interstitialAd.isLoaded() is true the button calls show();
 * otherwise it calls addShortcut at once. The listener's onAdClosed() callback also calls addShortcut, so
 * both paths end in the same shortcut code. checkLauncherSupport runs last and warns when the
 * resolved home app is on the unsupported list.
 */
package f.industries.fakemessagex.Widget;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import f.industries.fakemessagex.MainActivity;
import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class IconWidgetConfigureActivity extends AppCompatActivity {

  /**
   * Compared by exact string match against the package of the default home activity.
   */
  private static String[] unsupportedLaunchers = {
    "com.huawei.launcher"
  };
  EditText nameInput;
  GridView iconGrid;
  IconPickerAdapter iconAdapter;
  private InterstitialAd interstitialAd;

  private void addShortcut() {
    //Adding shortcut for MainActivity
    //on Home screen
    String name = nameInput.getText().toString();

    // Index into CommonUtils.icons; the grid list is built from the same array, so a grid position
    // and this index refer to the same icon. It starts at 0, so a shortcut still gets an icon when
    // none was tapped.
    int selected = iconAdapter.selectedIndex;

    Intent shortcutIntent = new Intent(IconWidgetConfigureActivity.this, MainActivity.class);
    // These extras are delivered to MainActivity when the shortcut is later tapped.
    shortcutIntent.putExtra("fake_mode", true);
    shortcutIntent.putExtra("fake_name", name);
    // NEW_TASK is required because the launcher, not an activity of this app, starts the intent;
    // CLEAR_TOP removes activities above an existing MainActivity.
    shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    Intent addIntent = new Intent();
    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
    addIntent.putExtra(
      Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
      Intent.ShortcutIconResource.fromContext(this, CommonUtils.icons[selected])
    );

    // The duplicate extra set to true lets the launcher add another copy even if a shortcut with
    // this name already exists.
    addIntent.putExtra("duplicate", true);
    addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
    // sendBroadcast returns nothing, so the confirmation dialog below is shown whether or not the
    // launcher acted on it.
    sendBroadcast(addIntent);

    new MaterialStyledDialog.Builder(this)
      .setIcon(R.drawable.icona_launcher)
      .setHeaderColor(R.color.md_green_200)
      .setTitle(getResources().getString(R.string.info))
      .setDescription(getResources().getString(R.string.icon_added_to_homescreen))
      .setCancelable(false)
      .setPositive(
        "Ok!",
        new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            // Pressing OK opens the home screen, where the new icon sits, and then closes this
            // activity.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);

            IconWidgetConfigureActivity.this.finish();
          }
        }
      )
      .build()
      .show();
  }

  /** Effettua la richiesta di un annuncio */
  private void requestAd() {
    interstitialAd.loadAd(CommonUtils.buildAdRequest());
  }

  private void checkLauncherSupport() {
    /*
     * Prova a capire quale sia il launcher e, in caso non sia supportato,
     * notifica che non sarà supportato */
    boolean supported = true;

    // Any failure while resolving the home app, such as a null resolveInfo, is swallowed and
    // leaves supported true. The warning therefore appears only on a positive match.
    try {
      PackageManager pm = getPackageManager();
      Intent i = new Intent(Intent.ACTION_MAIN);
      i.addCategory(Intent.CATEGORY_HOME);
      ResolveInfo resolveInfo = pm.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
      String currentHomePackage = resolveInfo.activityInfo.packageName;

      for (int x = 0; x < unsupportedLaunchers.length; x++) {
        if (currentHomePackage.equals(unsupportedLaunchers[x])) supported = false;
      }
    } catch (Exception e) {
    }

    if (!supported) {
      new MaterialStyledDialog.Builder(this)
        .setIcon(R.drawable.warning_icon)
        .setHeaderColor(R.color.warning_color)
        .setTitle(getResources().getString(R.string.warning))
        .setDescription(getResources().getString(R.string.launcher_not_supported))
        .setCancelable(false)
        .setPositive(
          "Ok!",
          new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
              dialog.dismiss();
              IconWidgetConfigureActivity.this.finish();
            }
          }
        )
        .build()
        .show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.icon_widget_configure);

    // The try keeps onCreate going if getSupportActionBar() returns null.
    try {
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      this.getSupportActionBar().setHomeButtonEnabled(true);

    } catch (Exception e) {
    }

    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    // Inside onAdClosed(), requestAd runs before addShortcut, so the next button press goes through the isLoaded()
    // check with a fresh request.
    interstitialAd.setAdListener(
      new AdListener() {
        @Override
        public void onAdClosed() {
          // Richiede l'annuncio successivo dopo quello corrente.
          requestAd();

          addShortcut();
        }
      }
    );

    requestAd();

    nameInput = (EditText) findViewById(R.id.appwidget_text);

    findViewById(R.id.add_button)
      .setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Controlla se l'annuncio è pronto. Se non lo è, aggiunge subito la scorciatoia.
            if (interstitialAd.isLoaded()) {
              interstitialAd.show();
            } else {
              addShortcut();
            }
          }
        }
      );

    // The list is copied from CommonUtils.icons, so grid positions match the indices addShortcut
    // uses.
    ArrayList<Integer> iconList = new ArrayList<Integer>(Arrays.asList(CommonUtils.icons));
    iconGrid = (GridView) findViewById(R.id.lstIcons);
    iconAdapter = new IconPickerAdapter(this, iconList);
    iconGrid.setAdapter(iconAdapter);
    iconGrid.setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Only the index is stored; notifyDataSetChanged makes every visible row redraw, which
          // moves the highlight to the tapped icon.
          iconAdapter.selectedIndex = position;
          iconAdapter.notifyDataSetChanged();
        }
      }
    );

    // Runs after all views and listeners are set up; pressing OK on its warning finishes the
    // activity.
    checkLauncherSupport();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = false;

    switch (item.getItemId()) {
      // The action bar's up arrow simply closes this screen instead of navigating to a parent.
      case android.R.id.home:
        finish();
        ret = true;
        break;

      default:
        ret = super.onOptionsItemSelected(item);
        break;
    }

    return ret;
  }
}
