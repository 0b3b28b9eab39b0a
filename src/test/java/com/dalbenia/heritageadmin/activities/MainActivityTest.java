/*
 * Robolectric tests that drive the home, main, alarm and push paths of the app against the shadow
 * system services. A push message goes in as a broadcast. The service the receiver starts is then
 * run by hand, and the tests read what landed in the shadow NotificationManager, AlarmManager and
 * MainActivity's lists. Reminder tests cancel the push's own notification first, then fire the
 * scheduled alarm directly, so getNotification(0) shows only what the reminder posted. Sign-in,
 * openMain, prefs, idle and app come from ServiceTestCase and carry state across the steps of each
 * test.
 */
package com.dalbenia.heritageadmin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.fragments.NotificationsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The work area, and the notifications and alarms that bring a user back to it. */
public class MainActivityTest extends ServiceTestCase {

	/**
	 * Builds a fresh row from the adapter instead of reading the list's children, so it works on a
	 * list that was never laid out. An id of 0 means the row view itself is the TextView, as it is
	 * for drawer rows.
	 */
	private static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
	}

	/** Hands a push message to the app through the GCM receiver, as the push service would. */
	private void push(String message, String transactionId, long slotStartsIn, String imagePath) {
		// Both formats use the default locale at the moment of the call, which is why the German
		// test formats first and switches locale only later.
		SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy"), hour = new SimpleDateFormat("hh:mm a");
		// slotStartsIn moves the slot start away from now, e.g. 3600000 ms puts it one hour ahead.
		Date start = new Date(System.currentTimeMillis() + slotStartsIn);
		// The delivery time is written as "day(start to end)" with the end 7200000 ms = 2 hours
		// after the start.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", message).putExtra("type", "order").putExtra("ImagePath", imagePath)
				.putExtra("TransactionID", transactionId)
				.putExtra("DeliveryDateTime", day.format(start) + "(" + hour.format(start) + " to "
						+ hour.format(new Date(start.getTime() + 7200000L)) + ")"));
		// Lets the broadcast reach the receiver, which starts a service instead of handling the
		// message itself.
		idle();
		// The started service is taken from the shadow application and fed to onHandleIntent
		// directly, because Robolectric does not run started services on its own. Without this,
		// nothing is stored, notified or scheduled.
		Intent delivered = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, delivered).create().get().onHandleIntent(delivered);
		// Flushes work the service posted to the main looper before the caller inspects
		// notifications and alarms.
		idle();
	}

	private NotificationManager notifications() {
		return app.getSystemService(NotificationManager.class);
	}

	private String postedText() {
		Notification posted = shadowOf(notifications()).getNotification(0);
		// Gives null when nothing has been posted, which the reminder tests compare against.
		return posted == null ? null : posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** The device's alarm sound at a volume that rings, and the players that ring it, as they are made. */
	private List<MediaPlayer> ringingPlayers() {
		// Puts the ring stream at a nonzero volume before the alarm screen is built.
		app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// Registers the default alarm ringtone as a playable 1000 ms source, so the shadow
		// MediaPlayer can prepare and start it rather than fail on an unknown data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Records every player in creation order, so index 0 is the first one made. This must run
		// before the activity is built, because players created earlier are not captured.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
		return players;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class));
	}

	@Test
	public void theDrawerOpensEachSectionUnderItsTitleAndLogoutClosesHome() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		MainActivity main = openMain(2);
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.tool_bar);
		ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
		// Twelve drawer rows, with Notifications last at index 11, which is the row clicked below.
		assertEquals(12, drawer.getAdapter().getCount());
		assertEquals("Notifications", rowText(drawer, 11, 0));
		// Before any drawer choice, openMain(2) shows the "Picking Completed" title.
		assertEquals("Picking Completed", toolbar.getTitle().toString());

		shadowOf(drawer).performItemClick(11);
		idle();
		assertEquals("Notifications", toolbar.getTitle().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationsFragment);

		main.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
		// Logout asks for confirmation. Only the positive button goes on to the login screen and
		// finishes both HomeActivity and MainActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void aPushMessageIsStoredNotifiedAndListed() {
		push("New order GL1001", "GL1001", 3600000L, app.getString(R.string.image_url) + "/Images/offer.png");
		Notification posted = shadowOf(notifications()).getNotification(0);
		assertEquals("New order GL1001", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The image path sits under the image_url resource, and the posted big picture is expected
		// to be 16 px wide.
		assertEquals(16, ((Bitmap) posted.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
		assertEquals(SplashScreenActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		ShadowAlarmManager.ScheduledAlarm reminder = alarms().peekNextScheduledAlarm();
		// The push also schedules a repeating reminder every 600000 ms = 10 minutes, aimed at
		// DeliveryTimeAlarmReceiver.
		assertEquals(600000L, reminder.getIntervalMs());
		assertEquals(DeliveryTimeAlarmReceiver.class.getName(),
				shadowOf(reminder.operation).getSavedIntent().getComponent().getClassName());

		signedIn("picker", 101, "Ravi Kumar", 2);
		// The message is stored as well as notified. openMain(11) lists it with a datetime that
		// begins with today's date in dd MMM yyyy form.
		ListView list = (ListView) openMain(11).findViewById(R.id.lst_notifications);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("New order GL1001", rowText(list, 0, R.id.txv_message));
		assertTrue(rowText(list, 0, R.id.txv_datetime).startsWith(new SimpleDateFormat("dd MMM yyyy").format(new Date())));
	}

	@Test
	public void aPushMessageWithoutAnImageIsNotifiedAsText() {
		push("New order GL1001", "GL1001", 3600000L, null);
		assertEquals("New order GL1001", postedText());
	}

	@Test
	public void theReminderPostsWhenANotifiedOrderIsDueAndUnpicked() {
		push("New order GL1001", "GL1001", 3600000L, "");
		// Clears the push's own notification so that index 0 can only be the reminder's.
		notifications().cancelAll();
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
		assertEquals("You have unpicked orders, please pick orders", postedText());
	}

	@Test
	public void theReminderWaitsForASlotWithinTwoHoursOfAnOrderNotYetPicked() {
		// A slot 3 * 3600000 ms = 3 hours ahead is beyond two hours, so the reminder posts
		// nothing.
		push("New order GL1002", "GL1002", 3 * 3600000L, "");
		notifications().cancelAll();
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
		assertEquals(null, postedText());

		// order 1004 is already in picking: the confirmed list marks its notification picked
		push("New order GL1004", "GL1004", 3600000L, "");
		signedIn("picker", 101, "Ravi Kumar", 2);
		// Opening section 0 loads the confirmed list before the alarm fires, which is what applies
		// the picked mark described above.
		openMain(0);
		notifications().cancelAll();
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
		assertEquals(null, postedText());
	}

	@Test
	public void onAGermanDeviceTheReminderStillWaitsForASlotWithinTwoHours() {
		push("New order GL1002", "GL1002", 3 * 3600000L, "");
		notifications().cancelAll();
		// The locale is changed only around the alarm firing and restored in finally, so later
		// tests keep the device locale. The slot text was written under the original locale and is
		// read under German.
		Locale device = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			alarms().fireAlarm(alarms().peekNextScheduledAlarm());
			idle();
		} finally {
			Locale.setDefault(device);
		}
		assertEquals(null, postedText());
	}

	@Test
	public void aPausedPickupRingsTheAlarmUntilYes() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		// With PickupStart set to "true", pausing HomeActivity schedules the pickup alarm that is
		// fired next.
		prefs().edit().putString("PickupStart", "true").commit();
		Robolectric.buildActivity(HomeActivity.class).setup().pause();
		ShadowAlarmManager.ScheduledAlarm pickup = alarms().peekNextScheduledAlarm();
		alarms().fireAlarm(pickup);
		idle();
		// Firing the pickup alarm starts AlarmActivity, whose intent is reused to build it.
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), ring.getComponent().getClassName());

		// The create listener has to be in place before AlarmActivity is built.
		List<MediaPlayer> player = ringingPlayers();
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, ring).setup().get();
		assertTrue(player.get(0).isPlaying());
		// The alarm screen vibrates for 400 ms as well as playing the ringtone.
		assertEquals(400L, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
		assertEquals("Your order is in progress!!!!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Pressing Yes finishes the alarm screen and stops the ringtone player.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(alarm.isFinishing());
		assertFalse(player.get(0).isPlaying());
	}

	@Test
	public void aPickupRingsNoAlarmWhileTheUserMovesWithinTheAppOnlyOnceTheAppIsLeft() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		prefs().edit().putString("PickupStart", "true").commit();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		idle();
		// The delivered tile starts MainActivity, which is then built from that started intent.
		home.get().findViewById(R.id.rl_delivered).performClick();
		home.pause();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(home.get()).getNextStartedActivity()).setup();
		idle();
		// HomeActivity is stopped only after MainActivity has resumed, as in a real move within
		// the app, and no alarm is scheduled.
		home.stop();
		assertNull(alarms().peekNextScheduledAlarm());

		// Drawer row 8 and swiping the view pager to page 2 and back also leave no alarm
		// scheduled.
		shadowOf((ListView) main.get().findViewById(R.id.drawer_list)).performItemClick(8);
		idle();
		ViewPager sheets = (ViewPager) main.get().findViewById(R.id.viewPager);
		sheets.setCurrentItem(2);
		idle();
		sheets.setCurrentItem(0);
		idle();
		assertNull(alarms().peekNextScheduledAlarm());

		// Only when MainActivity pauses and stops with nothing of the app in front does the
		// AlarmReceiver alarm get scheduled.
		main.pause().stop();
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void turningTheAlarmScreenLeavesOneRingtonePlaying() {
		List<MediaPlayer> players = ringingPlayers();
		// recreate stands for turning the device. The first player is stopped and the second
		// plays, so exactly one ringtone sounds.
		Robolectric.buildActivity(AlarmActivity.class).setup().recreate();
		assertEquals(2, players.size());
		assertFalse(players.get(0).isPlaying());
		assertTrue(players.get(1).isPlaying());
	}
}
