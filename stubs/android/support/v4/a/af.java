// Stand-in for the support library's notification compat (renamed android.support.v4.a.af); its builder d hands on to android.app.Notification.Builder.
package android.support.v4.a;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class af {
    public static class d {
        private static final String CHANNEL_ID = "pause";
        private final Notification.Builder builder;
        private int flags;

        public d(Context context) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()),
                        NotificationManager.IMPORTANCE_LOW);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .createNotificationChannel(channel);
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        /** Small icon. */
        public d a(int iconRes) {
            builder.setSmallIcon(iconRes);
            return this;
        }

        /** Large icon. */
        public d a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Title. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Priority (Notification.PRIORITY_*). */
        public d c(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Notification.FLAG_* bits added to the built notification. */
        public d b(int flag) {
            flags |= flag;
            return this;
        }

        /** Dismiss the notification when it is tapped. */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Intent sent when the notification is tapped. */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Accent colour. */
        public d d(int color) {
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setColor(color);
            }
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            Notification notification = builder.build();
            notification.flags |= flags;
            return notification;
        }
    }
}
