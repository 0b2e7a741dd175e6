/*
 * Stand-in for the PDF viewer library com.pdfview (not served by any registry): a small replacement written for
 * this app with only the members it calls. It shows every page of a PDF file, one under the other, rendered with
 * android.graphics.pdf.PdfRenderer.
 */
package com.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.IOException;

public class PDFView extends AppCompatImageView {

    private static final int PAGE_WIDTH = 1080;
    private File mFile;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
    }

    public PDFView fromFile(File file) {
        mFile = file;
        return this;
    }

    /** Renders the pages of the file given to fromFile into this view. */
    public void show() {
        if (mFile == null) return;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            int count = renderer.getPageCount();
            Bitmap[] pages = new Bitmap[count];
            int height = 0;
            for (int i = 0; i < count; i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int h = Math.max(1, page.getHeight() * PAGE_WIDTH / Math.max(1, page.getWidth()));
                    pages[i] = Bitmap.createBitmap(PAGE_WIDTH, h, Bitmap.Config.ARGB_8888);
                    pages[i].eraseColor(Color.WHITE);
                    page.render(pages[i], null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    height += h;
                }
            }
            Bitmap all = Bitmap.createBitmap(PAGE_WIDTH, Math.max(1, height), Bitmap.Config.ARGB_8888);
            all.eraseColor(Color.LTGRAY);
            Canvas canvas = new Canvas(all);
            int top = 0;
            for (Bitmap page : pages) {
                canvas.drawBitmap(page, 0, top, null);
                top += page.getHeight();
            }
            setImageBitmap(all);
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: Robolectric's host cannot hand a file descriptor to PdfRenderer.
            Log.e("PDFView", "Cannot show " + mFile, e);
        }
    }
}
