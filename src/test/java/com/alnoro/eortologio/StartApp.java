package com.alnoro.eortologio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here: the real App and MainActivity, with the host's
 * part (Picasso's provider, the contacts provider stand-in). Prints what the screen shows and saves
 * target/screen.png. Run with: mvn test -Dtest=StartApp (kept out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        TestHost.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main looper so the fragment's text is in place before it is printed.
        ShadowLooper.idleMainLooper();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            System.out.println("Tab: " + tabs.getItem(i).getTitle());
        }
        System.out.println("Names: " + ((TextView) activity.findViewById(R.id.txteortologio)).getText());

        View screen = activity.getWindow().getDecorView();
        // setup() has laid out the decor view, so at w360dp-h640dp and xhdpi (2x) the bitmap is
        // 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The output folder comes from the buildDir system property and defaults to "target".
        try (FileOutputStream out = new FileOutputStream(System.getProperty("buildDir", "target") + "/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
