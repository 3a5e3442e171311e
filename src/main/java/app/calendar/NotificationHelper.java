/*
 * Builds and posts the app's notifications. createChannel prepares a channel for API 26 and above.
 * showNotification posts either a low-priority group summary for the channel or a single entry. A
 * single entry's large icon follows per-entry photo preferences read from PreferenceDatabase. Both
 * API branches repeat the photo logic. Below API 26, a single entry carries its own sound and
 * maximum priority, and below API 24 a summary lists its lines in an inbox style. Each posted
 * notification opens MainActivity when tapped.
 */
package app.calendar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationHelper {

    /**
     * Channels named like the names string get high importance; every other channel gets the
     * default importance.
     */
    public static NotificationChannel createChannel(Context context, String name, int description, int ledColor, String channelID) {
        // description is a string resource ID and is resolved here; name is used as given.
        String descriptionString = context.getResources().getString(description);

        //set importance
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        if (name.equals(context.getResources().getString(R.string.names))) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }
        NotificationChannel notificationChannel = new NotificationChannel(channelID, name, importance);

        notificationChannel.setDescription(descriptionString);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(ledColor);
        // The pattern alternates off and on durations in milliseconds, starting with a wait: it
        // waits 300 ms, vibrates 300 ms, then pauses 300 ms.
        notificationChannel.setVibrationPattern(new long[]{300, 300, 300});

        return notificationChannel;
    }

    /**
     * On API 26 and above, channels control sound and importance; below that, the sound and
     * priority are set on each notification. When fromDatabase is true, the entry comes from the
     * database, which changes the preference keys and the notification ID.
     */
    public static void showNotification(Context ctx, Context applicationContext, String title, ArrayList<String> summaryLines, String content, int id, boolean fromDatabase, String channelID, int notificationID, int color, Uri icon, int smallIcon, boolean shouldBundleNotifications) {

        // All preferences are loaded once per call. The photo mode and URI keys are looked up in
        // this map, and below API 26 the ringtone is too.
        PreferenceDatabase db = new PreferenceDatabase(ctx);
        HashMap<String, String> prefs = db.getAllPrefs();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(applicationContext, MainActivity.class);
            // Using notificationID as the request code gives each ID its own PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, notificationID, intent, PendingIntent.FLAG_IMMUTABLE);

            // The avatar is the fallback image. For any ID other than 9003 the icon URI replaces
            // it, and a load failure restores the avatar.
            Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar);

            if (notificationID != 9003) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), icon);
                } catch (Exception e) {
                    bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar);
                }
            }

            // Group summary that collapses the channel's notifications; GROUP_ALERT_CHILDREN
            // makes only the children alert.
            if (shouldBundleNotifications) {

                NotificationCompat.Builder notification = new NotificationCompat.Builder(applicationContext, channelID);
                notification
                        .setSmallIcon(smallIcon)
                        .setGroup(channelID)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setGroupSummary(true)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(channelID)
                        .setColor(ContextCompat.getColor(ctx, color))
                        .setColorized(true)
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);

                // The summary is posted under notificationID unchanged, even when fromDatabase is
                // true.
                notificationManager.notify(notificationID, notification.build());

            } else {
                NotificationCompat.Builder notification = new NotificationCompat.Builder(applicationContext, channelID);
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(content);
                // Each single entry joins the group keyed by channelID, so it collapses under the
                // summary posted for that channel.
                notification.setSmallIcon(smallIcon)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                        .setChannelId(channelID)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setColor(ContextCompat.getColor(ctx, color))
                        .setColorized(true)
                        .setGroup(channelID)
                        .setStyle(bigText);

                // ID 9003 skips this block entirely, so it gets no large icon.
                if (notificationID != 9003) {

                    String contextId;

                    // contextId matches the keys the photo preferences use. An entry with id 12
                    // from the database becomes db_12 in the birthdays channel and db1_12 in any
                    // other channel; when not from the database it is plain 12.
                    if (channelID.equals(ctx.getResources().getString(R.string.title_birthdays))) {
                        if (fromDatabase) {
                            contextId = "db_" + String.valueOf(id);
                        } else {
                            contextId = String.valueOf(id);
                        }
                    } else {
                        if (fromDatabase) {
                            contextId = "db1_" + String.valueOf(id);
                        } else {
                            contextId = String.valueOf(id);
                        }
                    }
                    String settingsPref = "photo_mode_" + contextId;
                    String imageUriPref = "photo_uri_" + contextId;

                    int selectedPhotoPref = 2;
                    // With no stored mode, mode 2 is used. A stored value that is not an integer
                    // makes parseInt throw, and nothing is posted.
                    if (prefs.get(settingsPref) != null) {
                        selectedPhotoPref = Integer.parseInt(prefs.get(settingsPref));
                    }

                    String imageUriID = prefs.get(imageUriPref);
                    if (imageUriID == null) {
                        imageUriID = "";
                    }

                    // Mode 2 crops the image chosen above to a circle. Mode 1 loads the custom
                    // photo URI and crops it. Mode 3 shows the uncropped avatar. Any other mode
                    // leaves no large icon.
                    if (selectedPhotoPref == 2) {
                        //Contact photo
                        Bitmap circleBitmap = new CircleCropTransformation().transform(bitmap);
                        notification.setLargeIcon(circleBitmap);
                    } else if (selectedPhotoPref == 1) {
                        try {

                            //Custom Photo
                            bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), Uri.parse(imageUriID));

                        } catch (Exception e) {

                            // Any failure to read the custom photo falls back to the avatar, which
                            // is still circle-cropped below.
                            bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar);

                        }

                        Bitmap circleBitmap = new CircleCropTransformation().transform(bitmap);
                        notification.setLargeIcon(circleBitmap);

                    } else if (selectedPhotoPref == 3) {
                        //Default avatar
                        Bitmap bitmap1 = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar);
                        notification.setLargeIcon(bitmap1);

                    }
                }

                // Database entries are posted under an ID shifted by 123456, so ID 7 from the
                // database posts as 123463 and does not replace a non-database notification 7. The
                // PendingIntent above still used the unshifted ID.
                if (fromDatabase) {
                    notificationID = notificationID + 123456;
                }
                notificationManager.notify(notificationID, notification.build());
            }
        } else {
            // The sound comes from the stored ringtone preference, or from the system default
            // notification sound when none is stored.
            String defaultSound = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
            String userSelectedSound = prefs.get("notifications_new_message_ringtone");
            if (userSelectedSound == null) {
                userSelectedSound = defaultSound;
            }

            Uri soundUri = Uri.parse(userSelectedSound);

            Intent intent = new Intent(ctx, MainActivity.class);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Request code 0 here, unlike the per-ID code used for API 26 and above.
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            Bitmap bitmap;
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            if (shouldBundleNotifications) {

                NotificationCompat.Builder notification = new NotificationCompat.Builder(ctx, channelID);
                notification
                        .setSmallIcon(smallIcon)
                        .setGroup(channelID)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setGroupSummary(true)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(channelID)
                        .setContentText(summaryLines.size() + " " + ctx.getResources().getString(R.string.contacts))
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);


                // Below API 24 the summary lists each line in an inbox style and shows their
                // count. From API 24 it shows only the title and the count text.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
                    inbox.setBigContentTitle(channelID);
                    inbox.setSummaryText(ctx.getResources().getString(R.string.app_name));

                    int i;
                    for (i = 0; i < summaryLines.size(); i++) {
                        inbox.addLine(summaryLines.get(i));
                    }

                    notification.setStyle(inbox);
                    notification.setNumber(summaryLines.size());

                }
                notificationManager.notify(notificationID, notification.build());

            } else {
                NotificationCompat.Builder notification = new NotificationCompat.Builder(ctx, channelID);
                notification
                        .setSmallIcon(smallIcon)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                        .setContentText(content)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSound(soundUri)
                        .setGroup(channelID)
                        .setColor(ContextCompat.getColor(ctx, color))
                        .setColorized(true);

                // Same image choice as for API 26 and above; ID 9003 skips both the icon load and
                // the photo block, so it gets no large icon.
                bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar);
                if (notificationID != 9003) {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), icon);
                    } catch (Exception e) {
                        bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar);
                    }
                }

                if (notificationID != 9003) {

                    String contextId;

                    // Same key scheme as above: db_, db1_ or the plain id.
                    if (channelID.equals(ctx.getResources().getString(R.string.title_birthdays))) {
                        if (fromDatabase) {
                            contextId = "db_" + String.valueOf(id);
                        } else {
                            contextId = String.valueOf(id);
                        }
                    } else {
                        if (fromDatabase) {
                            contextId = "db1_" + String.valueOf(id);
                        } else {
                            contextId = String.valueOf(id);
                        }
                    }
                    String settingsPref = "photo_mode_" + contextId;
                    String imageUriPref = "photo_uri_" + contextId;

                    int selectedPhotoPref = 2;
                    if (prefs.get(settingsPref) != null) {
                        // As above, a non-integer stored mode throws and nothing is posted.
                        selectedPhotoPref = Integer.parseInt(prefs.get(settingsPref));
                    }

                    String imageUriID = prefs.get(imageUriPref);
                    if (imageUriID == null) {
                        imageUriID = "";
                    }

                    //Select photo mode from preferences
                    if (selectedPhotoPref == 2) {
                        //Contact photo
                        Bitmap circleBitmap = new CircleCropTransformation().transform(bitmap);
                        notification.setLargeIcon(circleBitmap);
                    } else if (selectedPhotoPref == 1) {
                        try {

                            //Custom Photo
                            bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), Uri.parse(imageUriID));
                        } catch (Exception e) {
                            bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar);
                        }

                        Bitmap circleBitmap = new CircleCropTransformation().transform(bitmap);
                        notification.setLargeIcon(circleBitmap);

                    } else if (selectedPhotoPref == 3) {
                        //Default avatar
                        Bitmap bitmap1 = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar);
                        notification.setLargeIcon(bitmap1);
                    }
                }

                // The same offset as for API 26 and above keeps database entries apart.
                if (fromDatabase) {
                    notificationID = notificationID + 123456;
                }
                //Show notification (fall back to the bundled sound if the selected one fails)
                try {
                    notificationManager.notify(notificationID, notification.build());
                } catch (Exception e) {
                    // If the retry also fails, the exception is not caught and propagates to the
                    // caller.
                    notification.setSound(Uri.parse("android.resource://" + applicationContext.getPackageName() + "/" + R.raw.notif_sound));
                    notificationManager.notify(notificationID, notification.build());
                }
            }

        }
    }
}
