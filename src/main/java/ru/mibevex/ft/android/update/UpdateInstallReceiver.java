/*
 * Handles PackageInstaller status broadcasts for the update session stored by UpdateInstaller,
 * acting only when the action, data URI and session id match the stored session id and token. A
 * pending-user-action status carries a confirmation intent. That intent is checked, pinned to a
 * system installer activity, saved in preferences and handed to UpdateActivity. Success or failure
 * removes the stored session and records a result message. pendingConfirmation lets a later caller
 * reload the saved confirmation, checked again against the current session id.
 */
package ru.mibevex.ft.android.update;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.net.URISyntaxException;

/**
 * Receives PackageInstaller status callbacks for the pending update session.
 */
public final class UpdateInstallReceiver extends BroadcastReceiver {
  /**
   * Preference key holding the confirmation intent serialized as an intent: URI.
   */
  static final String CONFIRMATION = "confirmation-intent";

  private static final String CONFIRM_INSTALL = "android.content.pm.action.CONFIRM_INSTALL";

  @Override
  public void onReceive(Context context, Intent statusIntent) {
    final SharedPreferences preferences = UpdateInstaller.preferences(context);
    final int expectedSession = preferences.getInt("session-id", -1);
    final var expectedToken = preferences.getString("session-token", "");
    final var expectedData = Uri.parse("ft-update://install/" + expectedSession + "/"
        + expectedToken);
    // With no stored session (id -1 or an empty token) every broadcast is ignored, so a status
    // arriving after recordResult has no effect.
    if (expectedSession < 0 || expectedToken.isEmpty() || statusIntent == null
        || !(context.getPackageName() + ".UPDATE_INSTALL_STATUS").equals(statusIntent.getAction())
        || !expectedData.equals(statusIntent.getData())
        || statusIntent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1) != expectedSession) {
      return;
    }
    final var packageName = statusIntent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
    // A missing package name is accepted; only one naming another package is rejected.
    if (packageName != null && !context.getPackageName().equals(packageName)) return;
    final int status = statusIntent.getIntExtra(PackageInstaller.EXTRA_STATUS,
        Integer.MIN_VALUE);
    // A broadcast without a status extra is ignored rather than counted as a failure.
    if (status == Integer.MIN_VALUE) return;
    if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
      final Intent confirmation = confirmation(statusIntent);
      // scopeConfirmation also sets the intent's component, so the stored and delivered intent is
      // the pinned one.
      if (!scopeConfirmation(context, confirmation, expectedSession)) {
        // Do not keep the session when the platform gives no usable confirmation.
        recordResult(context, "Android не смог открыть подтверждение установки.");
        return;
      }
      // commit writes synchronously, so the confirmation is saved before UpdateActivity receives
      // it.
      preferences.edit().putString(CONFIRMATION, confirmation.toUri(Intent.URI_INTENT_SCHEME))
          .commit();
      UpdateActivity.deliverConfirmation(confirmation);
      return;
    }
    if (status == PackageInstaller.STATUS_SUCCESS) {
      new UpdateInstaller(context).clearPending();
      recordResult(context, "success");
    } else {
      // The platform's status message is only logged; the user sees the fixed text chosen by
      // failureMessage.
      Log.w("AndroidUpdate",
          "Install status=" + status + ": " + statusIntent.getStringExtra(
              PackageInstaller.EXTRA_STATUS_MESSAGE));
      recordResult(context, failureMessage(status));
    }
  }

  private static Intent confirmation(Intent statusIntent) {
    // From Android 13 the typed getParcelableExtra overload is used; older releases have only the
    // untyped one.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        ? statusIntent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
        : statusIntent.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  /** Returns the stored confirmation only if it still matches the current session. */
  static Intent pendingConfirmation(Context context) {
    final SharedPreferences preferences = UpdateInstaller.preferences(context);
    final var serialized = preferences.getString(CONFIRMATION, null);
    if (serialized == null) return null;
    try {
      final var intent = Intent.parseUri(serialized, Intent.URI_INTENT_SCHEME);
      // Checked again against the stored session id, so a confirmation left from an earlier
      // session is not returned.
      if (!scopeConfirmation(context, intent, preferences.getInt("session-id", -1))) return null;
      return intent;
    } catch (URISyntaxException | RuntimeException ignored) {
      return null;
    }
  }

  /**
   * Accepts only a CONFIRM_INSTALL intent for the given session that resolves to a system app,
   * and pins the intent to that resolved activity.
   */
  static boolean scopeConfirmation(Context context, Intent confirmation, int expectedSession) {
    // Negative ids mean no session and are rejected, so a missing id of -1 never matches.
    if (confirmation == null || expectedSession < 0
        || !CONFIRM_INSTALL.equals(confirmation.getAction())
        || confirmation.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1) != expectedSession) {
      return false;
    }
    // MATCH_DEFAULT_ONLY limits resolution to activities that accept implicit intents in the
    // default category.
    final ResolveInfo resolved = context.getPackageManager()
        .resolveActivity(confirmation, PackageManager.MATCH_DEFAULT_ONLY);
    if (resolved == null || resolved.activityInfo == null
        || resolved.activityInfo.applicationInfo == null) return false;
    final int flags = resolved.activityInfo.applicationInfo.flags;
    // The resolved app is accepted if it has the system flag or the updated-system flag; an app
    // with neither is refused.
    if ((flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
      return false;
    }
    // The explicit component makes a later launch reach exactly the checked activity, not whatever
    // would resolve then.
    confirmation.setComponent(new ComponentName(resolved.activityInfo.packageName,
        resolved.activityInfo.name));
    return true;
  }

  /** Clears the pending session state and stores the install result. */
  static void recordResult(Context context, String message) {
    // One synchronous commit removes every session key and the stored confirmation, so later
    // broadcasts for that session fail the checks in onReceive.
    UpdateInstaller.preferences(context).edit()
        .remove("session-id")
        .remove("session-token")
        .remove(CONFIRMATION)
        .putString("install-result", message)
        .commit();
    UpdateActivity.deliverResult(message);
  }

  /**
   * Maps the listed failure statuses to specific messages; any other status, including plain
   * STATUS_FAILURE, gets the generic message.
   */
  static String failureMessage(int status) {
    return switch (status) {
      case PackageInstaller.STATUS_FAILURE_BLOCKED ->
          "Android заблокировал установку. Проверьте разрешение на установку обновлений для игры.";
      case PackageInstaller.STATUS_FAILURE_ABORTED ->
          "Установка отменена. Текущая версия игры сохранена.";
      case PackageInstaller.STATUS_FAILURE_INVALID ->
          "Android отклонил APK обновления. Скачайте его повторно с сайта песочницы.";
      case PackageInstaller.STATUS_FAILURE_CONFLICT ->
          "Обновление несовместимо с установленной игрой. Скачайте APK с сайта песочницы.";
      case PackageInstaller.STATUS_FAILURE_STORAGE ->
          "Для установки не хватает свободной памяти. Освободите место и повторите обновление.";
      case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE ->
          "Обновление несовместимо с этим телефоном или версией Android.";
      default ->
          "Не удалось установить обновление. Можно продолжить играть и попробовать позже.";
    };
  }
}
