/*
 * Loads an image file as a bitmap scaled down by a power-of-two sample factor and turned upright
 * from its EXIF orientation, and offers a comparator that orders OCR text blocks top to bottom.
 * The decode method first reads only the image bounds, picks the factor through
 * calculateInSampleSize, decodes, then rotates using exifToDegrees.
 */
package com.valvoria.ocrlibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.google.android.gms.vision.text.TextBlock;

import java.io.IOException;
import java.util.Comparator;

public class Util {

    /**
     * Returns null when the file cannot be decoded; if the EXIF data cannot be read the unrotated
     * sampled bitmap is returned.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path,
                                                         int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap original = BitmapFactory.decodeFile(path, options);
        if (original == null) {
            return null;
        }

        try {

            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = exifToDegrees(orientation);

            Matrix matrix = new Matrix();
            if (orientation != 0.0f) {
                matrix.preRotate(rotationAngle);
            }

            // A new bitmap is created with the matrix applied and filtering on; for 90 or 270
            // degrees its width and height swap.
            original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        } catch (IOException e) {
            Log.e("ERROR", e.getMessage());
        }

        return original;
    }

    /**
     * Example: a 4000x3000 image requested at 1000x750 gives halves 2000x1500; the factor grows 1,
     * 2, 4 and stops when 500 falls below 1000, so 4 is returned and the decode is about 1000x750.
     * Images already within the request return 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int srcHeight = options.outHeight;
        int srcWidth = options.outWidth;
        int inSampleSize = 1;

        if (srcHeight > reqHeight || srcWidth > reqWidth) {

            final int halfHeight = srcHeight / 2;
            final int halfWidth = srcWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {

                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Maps the three EXIF rotation tags to degrees; normal, flipped or unknown orientations give
     * 0, which leaves the image unrotated.
     */
    private static int exifToDegrees(int orientation) {

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }

    // =========================================================
    // Funcion para el Ordenamiento de los Bloques de Texto
    // =========================================================

    public static Comparator<TextBlock> TextBlockComparator = new Comparator<TextBlock>() {

        public int compare(TextBlock t1, TextBlock t2) {

            // Sorts ascending by the bottom edge of each block's bounding box; since y grows
            // downward, blocks ending higher in the image come first.
            return t1.getBoundingBox().bottom - t2.getBoundingBox().bottom;
        }
    };
}
