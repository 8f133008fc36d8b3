// Robolectric has no print spooler: this shadow of PrintManager plays it, running the job's document
// adapter (start, layout, write into a temp file, finish) on the main looper and printing "print NAME BYTES".
package example;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

/**
 * Shadows PrintManager so that a print call in a test drives the document adapter through one
 * complete job. Each call is independent, and the class keeps no state between jobs.
 */
@Implements(PrintManager.class)
public class PrintSpooler {
    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        // When the caller passes no attributes, the job uses A4, 300 by 300 dpi, no margins and
        // colour, so onLayout always receives a full set to size against.
        PrintAttributes attrs = attributes != null ? attributes : new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .build();
        // The spooler calls the adapter on the app's main thread, whatever thread asked to print.
        new Handler(Looper.getMainLooper()).post(() -> layout(printJobName, documentAdapter, attrs));
        // No PrintJob is modelled. Callers receive null and learn the outcome only from the line
        // that finish writes.
        return null;
    }

    /**
     * Runs the adapter in the framework's order: onStart, then onLayout. Only a finished layout
     * goes on to write, while a failed or cancelled layout goes straight to finish, so onFinish
     * still follows onStart.
     */
    private static void layout(String name, PrintDocumentAdapter adapter, PrintAttributes attrs) {
        adapter.onStart();
        // Null old attributes mark this as the first layout. The CancellationSignal is never
        // cancelled here, so a cancelled result can only come from the adapter itself.
        adapter.onLayout(null, attrs, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                // The layout info and the changed flag are ignored, and every finished layout
                // moves on to writing all pages.
                write(name, adapter);
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                finish(adapter, "error print " + name + " layout " + error);
            }

            @Override
            public void onLayoutCancelled() {
                finish(adapter, "error print " + name + " layout cancelled");
            }
        }, new Bundle());
    }

    private static void write(String name, PrintDocumentAdapter adapter) {
        try {
            // Each job writes into its own new temp file, deleted when the JVM exits. The file's
            // length after writing is the byte count in the output line.
            File file = File.createTempFile("print", ".pdf");
            file.deleteOnExit();
            // The adapter closes its stream over the descriptor (ParcelFileDescriptor.close needs
            // java.io opened to Robolectric, which the JVM here does not grant).
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE);
            // Always asks for all pages, and the page ranges the adapter reports back are not
            // checked. On success a 2048-byte file for a job named invoice gives "print invoice
            // 2048".
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteFinished(PageRange[] pages) {
                    finish(adapter, "print " + name + " " + file.length());
                }

                @Override
                public void onWriteFailed(CharSequence error) {
                    finish(adapter, "error print " + name + " write " + error);
                }

                @Override
                public void onWriteCancelled() {
                    finish(adapter, "error print " + name + " write cancelled");
                }
            });
        } catch (IOException e) {
            // Failing to create or open the temp file still ends the job through finish, so the
            // adapter gets onFinish and the output shows an error line.
            finish(adapter, "error print " + name + " " + e.getMessage());
        }
    }

    /**
     * The single exit for every outcome: onFinish is called first, then exactly one line per job
     * goes to Host.out.
     */
    private static void finish(PrintDocumentAdapter adapter, String line) {
        adapter.onFinish();
        Host.out(line);
    }
}
