/*
 * Walks the user through getting a new APK, either for this app or for another app passed in the
 * intent. A missing "package" extra sets isForceUpdate, which picks between config values and
 * intent extras for the title, download URL and file name. When CONFIG_IS_CHPLAY is set, only a
 * store layout is shown and updateHandle opens the store listing. Otherwise a three-step form
 * runs: allow unknown sources, download into the app's external files directory, then install
 * through a FileProvider URI. onResume assigns apkName and moves the form forward, so download and
 * install rely on it having run first.
 */
package com.veltera.mangatoonreader.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.layout.VerticalStepperFormLayoutCustom;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import ernestoyaquello.com.verticalstepperform.interfaces.VerticalStepperForm;

import java.io.File;

public class UpdateActivity extends BaseActivity implements VerticalStepperForm {

  private VerticalStepperFormLayoutCustom verticalStepperForm;

  /**
   * Built with a pool size of 1, so queued downloads run one at a time; the pool is released in
   * onDestroy.
   */
  private ThinDownloadManager downloadManager = new ThinDownloadManager(1);

  /**
   * Set once in onCreate and read by onResume, the download step and the install step.
   */
  private Boolean isForceUpdate = false;
  /**
   * Shared by the download destination, the existence check in onResume and the install intent;
   * for example "Manga Reader" with version code 12 gives "Manga_Reader_12.apk".
   */
  private String apkName;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_update);
    // No target package in the intent means an update of this app itself
    isForceUpdate = getIntent().getStringExtra("package") == null;

    String title;
    if (isForceUpdate) {
      title = getResources().getText(R.string.app_name)
          + " "
          + ModelUtil.getConfigModel().findOne("CONFIG_UPDATE_VERSION_CODE").getValue();
    } else {
      title = getIntent().getStringExtra("title");
    }
    ((TextView) findViewById(R.id.title)).setText(title);

    ((TextView) findViewById(R.id.content)).setText(
        isForceUpdate ? ModelUtil.getConfigModel().findOne("CONFIG_WHAT_NEWS").getValue() : "");

    // For another app's page, the what's-new text is hidden and a back button is shown instead.
    if (!isForceUpdate) {
      findViewById(R.id.content).setVisibility(View.GONE);
      findViewById(R.id.back).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.new_app));
    }

    // With the store flag set the step form is never initialised, so verticalStepperForm stays
    // null; onResume checks the same flag before touching it.
    if (!ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_CHPLAY")) {
      initStepView();
    } else {
      findViewById(R.id.vertical_stepper_form).setVisibility(View.GONE);
      findViewById(R.id.update_chplay_layout).setVisibility(View.VISIBLE);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    if (!ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_CHPLAY")) {
      // In the title branch, File.getName keeps only the part after the last slash, so a title
      // "a/b c" yields "b_c.apk".
      apkName = isForceUpdate ? getResources().getString(R.string.app_name).replaceAll(" ", "_")
          + "_"
          + ModelUtil.getConfigModel().findOne("CONFIG_UPDATE_VERSION_CODE").getValue()
          + ".apk" : new File(getIntent().getStringExtra("title").replaceAll(" ", "_") + ".apk")
          .getName();
      try {
        // Rechecked on every resume, so returning from the security settings screen with the
        // option enabled completes step 0. A missing setting only logs the exception and leaves
        // the step open.
        if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS)
            == 1) {
          verticalStepperForm.setStepAsCompleted(0);
          verticalStepperForm.goToNextStep();
        }
      } catch (Settings.SettingNotFoundException e) {
        e.printStackTrace();
      }
      // An APK already at the download path skips the download step and lands on install.
      File file = new File(getExternalFilesDir(null).toString() + "/" + apkName);
      if (file.exists()) {
        verticalStepperForm.setStepAsCompleted(1);
        verticalStepperForm.goToNextStep();
      }
    }
  }

  @Override protected void onDestroy() {
    downloadManager.release();
    super.onDestroy();
  }

  /**
   * The three titles map to indices 0 to 2 in createStepContentView. Bottom navigation is off, so
   * steps advance only through setStepAsCompleted and goToNextStep calls.
   */
  private void initStepView() {
    String[] steps = {
        getString(R.string.step_1), getString(R.string.step_2), getString(R.string.step_3)
    };

    verticalStepperForm = findViewById(R.id.vertical_stepper_form);
    VerticalStepperFormLayoutCustom.Builder.newInstance(verticalStepperForm, steps, this, this)
        .primaryColor(getResources().getColor(R.color.completeColor))
        .primaryDarkColor(getResources().getColor(R.color.unCompleteColor))
        .displayBottomNavigation(false)
        .init();
  }

  @Override public View createStepContentView(int stepNumber) {
    View view = null;
    // Any index outside 0 to 2 returns null.
    switch (stepNumber) {
      case 0:
        view = createAllowUnknownSourcesView();
        break;

      case 1:
        view = createDownloadView();
        break;

      case 2:
        view = createInstallView();
        break;
    }

    return view;
  }

  @Override public void onStepOpening(int stepNumber) {

  }

  @Override public void sendData() {

  }

  private View createAllowUnknownSourcesView() {
    View layout =
        LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_step_1, null, false);

    layout.findViewById(R.id.btn_open_setting).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The user changes the setting outside the app, and onResume detects the change on return.
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        startActivity(intent);
      }
    });

    return layout;
  }

  private View createDownloadView() {
    // The source URL is resolved once, when the step view is built, not when the button is
    // pressed.
    Uri uri = Uri.parse(isForceUpdate ? ModelUtil.getConfigModel()
        .findOne("CONFIG_UPDATE_URL")
        .getValue() : getIntent().getStringExtra("url"));
    View layout =
        LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_step_2, null, false);
    ProgressBar progressBar = layout.findViewById(R.id.download_progress);
    layout.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        // The button is swapped for the progress area while downloading; onDownloadFailed swaps
        // them back so the user can retry.
        layout.findViewById(R.id.btn_download).setVisibility(View.GONE);
        layout.findViewById(R.id.progress).setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.getProgressDrawable()
            .setColorFilter(getResources().getColor(R.color.colorMain), PorterDuff.Mode.SRC_IN);

        // Same path that onResume checks and the install step reads, so a finished download is
        // found by both.
        Uri destinationUri =
            Uri.parse(getExternalFilesDir(null).toString() + "/" + apkName);
        ((TextView) layout.findViewById(R.id.txt_filename)).setText(apkName);
        DownloadRequest downloadRequest = new DownloadRequest(uri).setRetryPolicy(
            new DefaultRetryPolicy())
            .setDestinationURI(destinationUri)
            .setPriority(DownloadRequest.Priority.HIGH)
            .setDownloadListener(new DownloadStatusListener() {
              // Completing step 1 here moves the form to the install step without any user action.
              @Override public void onDownloadComplete(int id) {
                verticalStepperForm.setStepAsCompleted(1);
                verticalStepperForm.goToNextStep();
              }

              @Override public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                layout.findViewById(R.id.btn_download).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.progress).setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(UpdateActivity.this, getString(R.string.download_failure),
                    Toast.LENGTH_LONG).show();
              }

              @Override public void onProgress(int id, long totalBytes, long downloadedBytes,
                  int progress) {
                // The library reports progress as a whole percentage from 0 to 100, which feeds
                // both the bar and the label.
                progressBar.setProgress(progress);
                ((TextView) layout.findViewById(R.id.txt_progress)).setText(progress + "%");
              }
            });

        downloadManager.add(downloadRequest);
      }
    });
    return layout;
  }

  private View createInstallView() {
    View layout =
        LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_step_3, null, false);
    layout.findViewById(R.id.btn_install).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".provider"; FileProvider.getUriForFile throws
        // IllegalArgumentException when no provider with that authority covers the file path.
        install.setDataAndType(FileProvider.getUriForFile(UpdateActivity.this,
            getApplicationContext().getPackageName() + ".provider",
            new File(getExternalFilesDir(null).toString() + "/" + apkName)),
            "application/vnd.android.package-archive");
        // The installer is granted read access to the content URI, since it cannot read this app's
        // files directly.
        install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
      }
    });

    return layout;
  }

  public void updateHandle(View view) {
    // The market: scheme opens a store app when one is installed; with none,
    // ActivityNotFoundException triggers the web listing below.
    Uri uri = Uri.parse("market://details?id=" + getPackageName());
    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    try {
      startActivity(goToMarket);
    } catch (ActivityNotFoundException e) {
      startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
    }
  }

  public void backHandle(View view) {
    // Closes this screen and returns to the previous one.
    finish();
  }
}
