/*
 * Writes a JPEG copy of an image file at exactly the requested pixel size, then turns it to match
 * the file's EXIF orientation. doCompress drives the path. decodeBitmap subsamples the file while
 * decoding, then pads or crops it around the center into a width-by-height canvas, using innerRect
 * to pick the source region. rotateBitmap then applies the orientation transform. Helper failures
 * surface as RuntimeException and reach CommonException.crash through doCompress.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoCompressor {

    /**
     * Returns true once the JPEG bytes are flushed to compressPath. Any exception, including the
     * ArithmeticException from a zero width or height in decodeBitmap, goes to
     * CommonException.crash; if that returns, the streams are closed and false is returned.
     */
    public static boolean doCompress(String photoPath, String compressPath, int width, int height) {
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            Bitmap bitmap = decodeBitmap(photoPath, width, height);
            try {
                // An EXIF read failure has its own catch so that, if CommonException.crash
                // returns, the unrotated bitmap is still saved.
                ExifInterface exif = new ExifInterface(photoPath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                // Rotation comes after the resize, so orientations 5 to 8 swap the saved sides: a
                // 1000x500 request with orientation 6 yields a 500x1000 JPEG.
                bitmap = rotateBitmap(bitmap, orientation);
            } catch (Exception e) {
                CommonException.crash(e);
            }
            baos = new ByteArrayOutputStream();
            // Quality 100 means any size reduction comes only from the resampling done earlier.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            fos = new FileOutputStream(new File(compressPath));
            fos.write(baos.toByteArray());
            fos.flush();
            return true;
        } catch (Exception e2) {
            CommonException.crash(e2);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e3) {
                    CommonException.crash(e3);
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e4) {
                    CommonException.crash(e4);
                }
            }
        }
        return false;
    }

    private static Bitmap decodeBitmap(String photoPath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        int widthRatio = options.outWidth / reqWidth;
        int heightRatio = options.outHeight / reqHeight;
        // The smaller ratio keeps both decoded sides at or above the request. A 4000x3000 photo
        // with a 1000x1000 request gives ratios 4 and 3, so sample size 3 is asked for; 4 would
        // cut the height to 750.
        int ratio = widthRatio < heightRatio ? widthRatio : heightRatio;
        // An image smaller than the request gives ratio 0, which is raised to 1 so it decodes at
        // full size.
        if (ratio < 1) {
            ratio = 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = ratio;
        Bitmap bitmap = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(photoPath);
            bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
        } catch (OutOfMemoryError e) {
            throw new RuntimeException(e);
        } catch (Exception e2) {
            throw new RuntimeException(e2);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        if (reqWidth == bmpWidth && reqHeight == bmpHeight) {
            return bitmap;
        }
        if (bmpWidth < reqWidth || bmpHeight < reqHeight) {
            // Smaller than requested: center the bitmap on a canvas of the requested size
            Bitmap newBitmap;
            try {
                newBitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e3) {
                throw new RuntimeException(e3);
            }
            Canvas canvas = new Canvas(newBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // A side longer than the request gets a negative offset and is clipped equally at both
            // ends; 800x1200 into 1000x1000 draws at (100, -100).
            canvas.drawBitmap(bitmap, (reqWidth - bmpWidth) / 2, (reqHeight - bmpHeight) / 2, paint);
            return newBitmap;
        }
        Bitmap newBitmap2;
        try {
            newBitmap2 = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e4) {
            throw new RuntimeException(e4);
        }
        Canvas canvas2 = new Canvas(newBitmap2);
        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setFilterBitmap(true);
        // Here both sides are at least the request, so the centered region from innerRect is
        // scaled over the whole target, keeping the aspect ratio without padding.
        canvas2.drawBitmap(bitmap, innerRect(reqWidth, reqHeight, bmpWidth, bmpHeight), new Rect(0, 0, reqWidth, reqHeight), paint2);
        return newBitmap2;
    }

    // Source region to draw, trimmed equally from both sides of the dimension that exceeds the target aspect
    private static Rect innerRect(int reqWidth, int reqHeight, int bmpWidth, int bmpHeight) {
        // The relatively taller image is trimmed top and bottom: 1000x1500 into 1000x1000 gives
        // 1.5 > 1.0 and paddingVert 250, so rows 250 to 1250 are kept.
        if (((float) bmpHeight) / reqHeight > ((float) bmpWidth) / reqWidth) {
            int paddingVert = (bmpHeight - bmpWidth * reqHeight / reqWidth) / 2;
            return new Rect(0, paddingVert, bmpWidth, bmpHeight - paddingVert);
        }
        // Otherwise the width is trimmed: 1333x1000 into 1000x1000 gives paddingHori 166 and the
        // source rect (166, 0, 1167, 1000).
        int paddingHori = (bmpWidth - bmpHeight * reqWidth / reqHeight) / 2;
        return new Rect(paddingHori, 0, bmpWidth - paddingHori, bmpHeight);
    }

    // Applies the transform for the given EXIF orientation value
    private static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        // Cases follow the EXIF orientation codes. 2 mirrors, 3 turns 180 degrees, and 6 and 8
        // turn 90 degrees in opposite directions; 4, 5 and 7 combine a turn with a horizontal
        // mirror.
        switch (orientation) {
            case 2:
                matrix.setScale(-1.0f, 1.0f);
                break;
            case 3:
                matrix.setRotate(180.0f);
                break;
            case 4:
                matrix.setRotate(180.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case 5:
                matrix.setRotate(90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case 6:
                matrix.setRotate(90.0f);
                break;
            case 7:
                matrix.setRotate(-90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case 8:
                matrix.setRotate(-90.0f);
                break;
            // Orientation 1, undefined and unknown values return the same bitmap without a copy.
            default:
                return bitmap;
        }
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            throw new RuntimeException(e);
        }
    }
}
