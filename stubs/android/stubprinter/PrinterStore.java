/*
 * Stand-in support for the printer SDK stand-ins (com.lvrenyang.io, com.sunmi.*, com.imin.printer), which no
 * registry serves: keeps what a stand-in printer is sent under <external files dir>/stub_printer/<brand>/, bitmaps
 * as print_NNN.png and bytes or command lines appended to one file, so a run shows what was printed.
 */
package stubprinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class PrinterStore {
    private static final String TAG = "stub_printer";

    private PrinterStore() {
    }

    public static File dir(Context context, String brand) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "stub_printer/" + brand);
        dir.mkdirs();
        return dir;
    }

    /** Writes the bitmap as the next print_NNN.png; returns the file, or null if nothing was written. */
    public static synchronized File saveBitmap(Context context, String brand, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            Log.w(TAG, brand + ": no context or bitmap, nothing printed");
            return null;
        }
        File dir = dir(context, brand);
        String[] names = dir.list((d, name) -> name.endsWith(".png"));
        File file = new File(dir, String.format(Locale.US, "print_%03d.png", (names == null ? 0 : names.length) + 1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, brand + ": " + e);
            return null;
        }
        Log.d(TAG, brand + ": printed " + file);
        return file;
    }

    public static synchronized void append(Context context, String brand, String fileName, byte[] data, int offset, int count) {
        if (context == null) {
            Log.w(TAG, brand + ": no context, " + count + " bytes dropped");
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir(context, brand), fileName), true)) {
            out.write(data, offset, count);
        } catch (IOException e) {
            Log.w(TAG, brand + ": " + e);
        }
    }

    /** Appends one command line (e.g. "feed 100", "cut") to commands.txt. */
    public static void appendLine(Context context, String brand, String line) {
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        append(context, brand, "commands.txt", bytes, 0, bytes.length);
    }
}
