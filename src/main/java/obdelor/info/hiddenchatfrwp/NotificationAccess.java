package obdelor.info.hiddenchatfrwp;

import android.content.Context;
import android.provider.Settings;

/**
 * Helper class for checking whether this app may read notifications.
 */
public class NotificationAccess {

    private Context mContext;

    public NotificationAccess(Context context) {
        // Keeps the application context, so the helper does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Returns whether this app is among the enabled notification listeners.
     */
    public boolean isNotificationListenerEnabled() {
        String pkgName = mContext.getPackageName();
        // Null when no listener is enabled. The test is a plain substring match of the package
        // name against the stored list.
        final String flat = Settings.Secure.getString(mContext.getContentResolver(),
                "enabled_notification_listeners");
        if (flat != null) {
            if (flat.contains(pkgName))
                return true;
        }
        return false;
    }
}
