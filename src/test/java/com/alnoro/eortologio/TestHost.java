package com.alnoro.eortologio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import contacts.ContactsProviderStandIn;

/** The host's part the app needs under Robolectric: Picasso's provider, the contacts stand-in and a notification sound. */
public final class TestHost {
    private TestHost() {
    }

    public static void install() {
        // Picasso's provider is registered under the applicationId plus ".com.squareup.picasso",
        // the authority it declares for itself.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.alnoro.eortologio.com.squareup.picasso");
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        // The device's default notification sound, playable, so RingtoneManager.getRingtone finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Kept separate from install(), so tests that do not call it run without contacts permissions.
     */
    public static void grantContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }
}
