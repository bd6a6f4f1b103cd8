/* One test a job, each part started as Android starts it from the manifest. */
package com.meldafen.jizhang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start(String shortcut, String type) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
            .putExtra("bkShortcut", shortcut).putExtra("bkShortcutType", type)).setup().get();
    }
    private static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }
    private static EditText field(int k) { return (EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(k); }
    private static void click(int button) { dialog().getButton(button).performClick(); shadowOf(Looper.getMainLooper()).idle(); }
    private Notification posted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(MainActivity.notifId());
    }

    @Test public void tileLabelsItselfAndOpensAdd() {
        var s = Robolectric.setupService(QuickAddTile.class);
        s.onStartListening();
        var t = s.getQsTile();
        assertEquals("记一笔 记账簿 1", t.getLabel() + " " + t.getSubtitle() + " " + t.getState());
        s.onClick();
        var i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName() + " add", i.getComponent().getClassName() + " " + i.getStringExtra("bkShortcut"));
    }

    @Test public void reminderPostsOnlyWithPermission() {
        app.sendBroadcast(new Intent(app, ReminderReceiver.class));
        assertNull(posted());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.sendBroadcast(new Intent(app, ReminderReceiver.class).putExtra("title", "午饭"));
        var n = posted();
        assertEquals(MainActivity.channel(), n.getChannelId());
        assertEquals("午饭 今天记一笔吧，收支一目了然", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("exp", shadowOf(n.actions[1].actionIntent).getSavedIntent().getStringExtra("bkShortcutType"));
    }

    @Test public void shareProviderServesCacheShareByName() throws Exception {
        var f = new File(app.getCacheDir(), "share/a.csv");
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), "25");
        var r = app.getContentResolver();
        assertEquals("25 text/csv", new String(r.openInputStream(ShareProvider.uriFor(f)).readAllBytes()) + " " + r.getType(ShareProvider.uriFor(f)));
        assertThrows(FileNotFoundException.class, () -> r.openInputStream(ShareProvider.uriFor(new File("b.png"))));
    }

    @Test public void addExpenseIsShownAndEmptyAmountIsNotSaved() {
        var root = (ViewGroup) shadowOf(start("add", "exp")).getContentView();
        field(0).setText("25");
        field(1).setText("午饭");
        click(AlertDialog.BUTTON_POSITIVE);
        var shown = ((TextView) root.getChildAt(1)).getText().toString();
        assertTrue(shown.matches("收入 0.00  支出 25.00  结余 -25.00\n\n\\S+ \\S+  支出  25.00  午饭"));
        root.getChildAt(0).performClick();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("金额无效，未保存", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSharedPreferences("jizhang", 0).getString("entries", "").contains("inc"));
    }

    @Test public void statsShowsTotals() {
        app.getSharedPreferences("jizhang", 0).edit().putString("entries", "[{type:inc,amount:100},{type:exp,amount:25.5}]").commit();
        start("stats", null);
        assertEquals("收入 100.00  支出 25.50  结余 74.50", shadowOf(dialog()).getMessage().toString());
    }

    @Test public void voiceResultFillsAddDialog() {
        var a = shadowOf(start("voice", null));
        var asked = a.getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        a.receiveResult(asked, -1, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("午饭 25"))));
        assertEquals("25 午饭", field(0).getText() + " " + field(1).getText());
    }

    @Test public void eachStartSetsTheOneDailyAlarmThatPostsTheReminder() throws Exception {
        start(null, null);
        start(null, null);
        var am = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, am.getScheduledAlarms().size());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        am.peekNextScheduledAlarm().operation.send();
        assertEquals("记账簿 · 记账提醒", posted().extras.getString(Notification.EXTRA_TITLE));
    }
}
