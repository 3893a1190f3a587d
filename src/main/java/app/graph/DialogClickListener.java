/*
 * Routes dialog button clicks by kind, casting target to the type that kind expects. Kind 0 opens
 * usage access settings for a preference screen, kind 1 stores the clicked button, kind 2 confirms
 * a debug task, and any other kind opens a fixed help page.
 */
package app.graph;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gms.internal.ads.UrlOpener;
import com.google.android.gms.internal.ads.DebugDialogTask;
import com.google.android.gms.internal.ads.ContextHolder;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * ダイアログボタンのクリックイベント
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
  public final int kind;
  public final Object target;

  public DialogClickListener(Object obj, int kind) {
    this.kind = kind;
    this.target = obj;
  }

  @Override
  public final void onClick(DialogInterface dialog, int id) {
    switch (kind) {
      case 0: {
        PreferenceChangeListener impl = (PreferenceChangeListener) target;
        impl.activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        dialog.cancel();
        return;
      }
      case 1: {
        AtomicInteger result = (AtomicInteger) target;
        // id is the button constant the dialog passes, for example -1 for BUTTON_POSITIVE, so the
        // owner of the AtomicInteger can later read which button was pressed.
        result.set(id);
        return;
      }
      case 2: {
        DebugDialogTask task = (DebugDialogTask) target;
        task.confirm();
        return;
      }
      default: {
        ContextHolder contextHolder = (ContextHolder) target;
        UrlOpener.open(contextHolder.context, Uri.parse("https://support.google.com/dfp_premium/answer/7160685#push"));
      }
    }
  }
}
