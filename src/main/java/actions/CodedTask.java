package actions;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.graph.AppEvent;
import app.graph.AppInfo;
import app.graph.ForegroundAppsView;
import app.graph.BillingUpdateHandler;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Work chosen by code: 25 fills an AppEvent's icon and label from the package manager and asks
 * the strip to redraw, 26 shows the subscription price in the open dialog, 15 resolves the task of
 * ReportSender.create with the app's package name.
 */
public final class CodedTask implements Runnable {
    public final Object owner;
    public final Object value;
    public final int code;

    public CodedTask(Object owner, Object value, int code, boolean unused) {
        this.owner = owner;
        this.value = value;
        this.code = code;
    }

    public CodedTask(Object owner, int code, Object value) {
        this(owner, value, code, false);
    }

    @Override
    public void run() {
        switch (code) {
            case 25: {
                ForegroundAppsView view = (ForegroundAppsView) owner;
                AppEvent event = (AppEvent) value;
                AppInfo info = (AppInfo) view.iconCache.get(event.packageName);
                if (info == null) {
                    info = new AppInfo();
                    PackageManager pm = view.packageManager;
                    try {
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(event.packageName, 0);
                        info.icon = pm.getApplicationIcon(applicationInfo);
                        info.label = pm.getApplicationLabel(applicationInfo).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        // Uninstalled since: the package name and the default icon stand in.
                        info.icon = pm.getDefaultActivityIcon();
                        info.label = event.packageName;
                    }
                    view.iconCache.put(event.packageName, info);
                }
                event.label = info.label;
                event.icon = info.icon;
                view.handler.removeCallbacks(view.refreshTask);
                view.handler.postDelayed(view.refreshTask, 100L);
                return;
            }
            case 26:
                ((BillingUpdateHandler) owner).activity.priceView.setText((String) value);
                return;
            default:
                ((TaskCompletionSource) value).setResult(((Context) owner).getPackageName());
        }
    }
}
