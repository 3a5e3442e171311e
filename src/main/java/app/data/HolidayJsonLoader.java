package app.data;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the name-day data asset.
 */
public class HolidayJsonLoader {

    /**
     * The text of assets/namedays.json, or "" when it cannot be read; never null.
     */
    public static String load(Context context) {
        try (InputStream in = context.getAssets().open("namedays.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded once after all bytes are read, so a UTF-8 character split across two
            // 8192-byte reads stays whole.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
