// Stand-in for support-v4's NotificationCompat: replaces r7's copy (no build(), setPriority or PRIORITY_*); wraps android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
	public static final int FLAG_HIGH_PRIORITY = 128;
	public static final int DEFAULT_VIBRATE = Notification.DEFAULT_VIBRATE;
	public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;

	public static class Builder {
		private final Notification.Builder b;

		public Builder(Context context) {
			b = new Notification.Builder(context);
		}

		public Builder setWhen(long when) { b.setWhen(when); return this; }
		public Builder setSmallIcon(int icon) { b.setSmallIcon(icon); return this; }
		public Builder setContentTitle(CharSequence title) { b.setContentTitle(title); return this; }
		public Builder setContentText(CharSequence text) { b.setContentText(text); return this; }
		public Builder setContentIntent(PendingIntent intent) { b.setContentIntent(intent); return this; }
		public Builder setTicker(CharSequence ticker) { b.setTicker(ticker); return this; }
		public Builder setOngoing(boolean ongoing) { b.setOngoing(ongoing); return this; }
		public Builder setAutoCancel(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }
		public Builder setDefaults(int defaults) { b.setDefaults(defaults); return this; }
		public Builder setPriority(int priority) { b.setPriority(priority); return this; }

		public Notification build() { return b.build(); }

		public Notification getNotification() { return b.build(); }
	}
}
