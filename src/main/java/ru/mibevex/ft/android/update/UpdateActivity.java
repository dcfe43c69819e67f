package ru.mibevex.ft.android.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import ru.mibevex.ft.android.BuildConfig;

/**
 * Update screen over the game: checks the feed off the main thread and, when a newer build fits
 * this device, downloads and verifies it and commits it to a PackageInstaller session. The game
 * stays open underneath and comes back when the screen closes, which cancels a download in
 * progress. UpdateInstallReceiver hands the session's confirmation and result in through the two
 * static calls.
 */
public final class UpdateActivity extends Activity {
    /** System property that points the feed at another HTTPS address, for a run off the release host. */
    static final String FEED_PROPERTY = "ft.update.manifest";

    /** The screen now open, if any. Read and written on the main thread only. */
    private static UpdateActivity shown;

    private TextView status;
    private ProgressBar progress;
    private UpdateInstaller installer;
    private volatile UpdateClient client;
    private volatile boolean canceled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(1000);
        Button close = new Button(this);
        close.setText("Закрыть");
        close.setOnClickListener(view -> finish());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(status);
        layout.addView(progress);
        layout.addView(close);
        setContentView(layout);
        shown = this;
        installer = new UpdateInstaller(this);
        // A session that waits for the user, or a result that came while no screen was open, is
        // shown instead of a new check.
        Intent confirmation = UpdateInstallReceiver.pendingConfirmation(this);
        String result = confirmation == null ? installer.takeResult() : null;
        if (confirmation != null) {
            deliverConfirmation(confirmation);
        } else if (result != null) {
            showResult(result);
        } else {
            status.setText("Проверка обновлений…");
            new Thread(this::update, "ft-update").start();
        }
    }

    @Override
    protected void onDestroy() {
        canceled = true;
        UpdateClient current = client;
        if (current != null) current.cancel();
        if (shown == this) shown = null;
        super.onDestroy();
    }

    /** Runs on the worker thread: check, download, verify and install. */
    private void update() {
        try {
            String feed = System.getProperty(FEED_PROPERTY, BuildConfig.FT_UPDATE_MANIFEST_URL);
            client = new UpdateClient(feed, getPackageName(), UpdateInstaller.cacheDirectory(this));
            if (canceled) return;
            UpdateManifest manifest = client.check();
            if (!manifest.newerThan(BuildConfig.VERSION_CODE)) {
                runOnUiThread(() -> {
                    showResult("Установлена последняя версия игры.");
                    finish();
                });
                return;
            }
            if (!manifest.compatibleWith(Build.VERSION.SDK_INT)) {
                throw new IOException("Это обновление требует более новой версии Android.");
            }
            String notes = manifest.notes.trim().isEmpty() ? "" : "\n\n" + manifest.notes;
            runOnUiThread(() -> status.setText(
                    "Загрузка версии " + manifest.versionName + "…" + notes));
            File apk = client.download(manifest, this::progress, () -> canceled);
            UpdateInstaller.Pending pending = installer.remember(apk, manifest);
            runOnUiThread(() -> status.setText("Подготовка установки…"));
            installer.install(pending, () -> canceled, this::progress);
            runOnUiThread(() -> status.setText("Подтвердите установку обновления."));
        } catch (IOException | IllegalArgumentException failure) {
            runOnUiThread(() -> showResult(failure.getMessage()));
        }
    }

    private void progress(long done, long total) {
        runOnUiThread(() -> progress.setProgress(total <= 0 ? 0 : (int) (done * 1000 / total)));
    }

    private void showResult(String message) {
        progress.setVisibility(View.GONE);
        status.setText(UpdateInstaller.RESULT_SUCCESS.equals(message)
                ? "Обновление установлено." : message);
    }

    /** Opens the system's install confirmation; with no screen open, it waits for the next one. */
    static void deliverConfirmation(Intent confirmation) {
        if (shown == null) return;
        shown.status.setText("Подтвердите установку обновления.");
        shown.startActivity(confirmation);
    }

    /** Shows the install result; with no screen open, it waits for the next one. */
    static void deliverResult(String message) {
        if (shown == null) return;
        shown.installer.takeResult();
        shown.showResult(message);
    }
}
