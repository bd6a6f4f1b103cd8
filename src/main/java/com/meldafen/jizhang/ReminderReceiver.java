/*
 * Posts a reminder notification that opens MainActivity, using the intent's "title" and "text"
 * extras or fixed defaults when they are absent. On API 26+ it first creates the channel named by
 * MainActivity.channel(), then adds two actions built by quickAction: both start the add flow, and
 * the second also marks the entry type as "exp". Posting under MainActivity.notifId() means any
 * earlier notification with that id is replaced rather than stacked.
 */
package com.meldafen.jizhang;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;

public class ReminderReceiver extends BroadcastReceiver {
    /**
     * Each action gets its own PendingIntent because the request code is act.hashCode(), so "add"
     * and "exp" do not collide. FLAG_UPDATE_CURRENT refreshes the extras of an existing entry with
     * the same code.
     */
    private static PendingIntent quickAction(Context c, String act) {
        Intent i = new Intent(c, MainActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        i.putExtra("bkShortcut", "add");
        if (act.equals("exp")) i.putExtra("bkShortcutType", "exp");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(c, act.hashCode(), i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
    @Override public void onReceive(Context c, Intent intent) {
        // On API 33+ a notification cannot be posted without the runtime notification permission,
        // so the receiver returns silently instead.
        if (Build.VERSION.SDK_INT >= 33 && c.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) return;
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        if (Build.VERSION.SDK_INT >= 26)
            nm.createNotificationChannel(new NotificationChannel(MainActivity.channel(), "记账提醒", NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent(c, MainActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with no extras, so tapping the notification body just opens the app.
        PendingIntent pi = PendingIntent.getActivity(c, 0, open, PendingIntent.FLAG_IMMUTABLE);
        Notification n;
        String t = intent.getStringExtra("title") != null ? intent.getStringExtra("title") : "记账簿 · 记账提醒";
        String body = intent.getStringExtra("text") != null ? intent.getStringExtra("text") : "今天记一笔吧，收支一目了然";
        if (Build.VERSION.SDK_INT >= 26) {
            n = new Notification.Builder(c, MainActivity.channel())
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(t).setContentText(body).setContentIntent(pi)
                .addAction(new Notification.Action.Builder(Icon.createWithResource(c, R.mipmap.ic_launcher), "记一笔", quickAction(c, "add")).build())
                .addAction(new Notification.Action.Builder(Icon.createWithResource(c, R.mipmap.ic_launcher), "记支出", quickAction(c, "exp")).build())
                .setAutoCancel(true).build();
        } else {
            n = new Notification.Builder(c).setSmallIcon(R.drawable.ic_launcher).setContentTitle(t).setContentText(body).setContentIntent(pi).setAutoCancel(true).build();
        }
        nm.notify(MainActivity.notifId(), n);
    }
}
