/*
 * Checks that CheckExistsService is declared in the manifest and that one start command takes it
 * through its whole run. It posts its notification in the foreground, creates a notification
 * channel, then leaves the foreground, removing the notification, and stops itself.
 */
package com.fenvidex.crossword.big.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class CheckExistsServiceTest {
    @Test
    public void startedItPostsItsNotificationInTheForegroundAndStops() {
        Context context = RuntimeEnvironment.getApplication();
        Intent start = new Intent(context, CheckExistsService.class);
        // resolveService returns null when no manifest entry matches the intent.
        assertNotNull("not in the manifest", context.getPackageManager().resolveService(start, 0));

        // Flags 0 and start id 1 stand for a single ordinary start. By the time get() returns, the
        // whole run has already happened.
        CheckExistsService service = Robolectric.buildService(CheckExistsService.class, start).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertEquals(1337, shadow.getLastForegroundNotificationId()); // posted in the foreground
        assertEquals("Name", notifications.getNotificationChannel("ID").getName());
        // The foreground was left with the notification removal flag set, matching the empty
        // active list checked next.
        assertTrue(shadow.isForegroundStopped() && shadow.getNotificationShouldRemoved());
        assertEquals(0, notifications.getActiveNotifications().length); // taken down again
        // The service ended itself through stopSelf, not through an outside stop.
        assertTrue(shadow.isStoppedBySelf());
    }
}
