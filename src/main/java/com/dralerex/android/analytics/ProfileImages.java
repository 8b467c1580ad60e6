/*
 * Imports a profile picture: copyPictureFromUri streams the content behind a Uri into a new file
 * in the app's files directory, then rotateAndCompressImage decodes it downsampled, rotates it by
 * its EXIF orientation and writes it back over the same path as JPEG. The caller gets that file's
 * absolute path, or null if an exception reaches copyPictureFromUri.
 */
package com.dralerex.android.analytics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ProfileImages {

    public static String copyPictureFromUri(final Activity activity, final Uri uri, final int profileId) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        String s = null;

        try {

            // The name joins profileId and the current time in milliseconds, so repeated imports
            // get distinct files unless made in the same millisecond.
            String newPicName = createProfilePictureName(profileId);
            File newPic = new File(activity.getFilesDir(), newPicName);
            bufferedInputStream = new BufferedInputStream(activity.getContentResolver().openInputStream(uri));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(newPic));
            StreamUtils.copyStream(bufferedInputStream, bufferedOutputStream);

            rotateAndCompressImage(newPic.getAbsolutePath());

            // Set only after copy and recompression return, so an exception before this leaves the
            // result null.
            s = newPic.getAbsolutePath();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (bufferedInputStream != null) {

                try {

                    bufferedInputStream.close();

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

            if (bufferedOutputStream != null) {

                try {

                    bufferedOutputStream.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }
            }
        }

        return s;
    }

    private static String rotateAndCompressImage(final String s) {


        File oldFile = new File(s);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this decode only fills outWidth and outHeight, so the sample
        // size is known before any pixels are loaded.
        BitmapFactory.decodeFile(s, options);
        final int sampleSize = calculateInSampleSize(options);
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(s, options);

        FileOutputStream fileOutputStream = null;

        try {
            //ROTATE IF NECESSARY
            ExifInterface intf = new ExifInterface(s);

            // EXIF data is read before the file is deleted, because the output written to the same
            // path by Bitmap.compress carries no EXIF orientation.
            String tag1 = intf.getAttribute(intf.TAG_ORIENTATION);

            oldFile.delete();
            boolean needsRot = false;
            float rot = 0;
            // A missing tag counts as undefined; only 90 and 270 degree orientations are rotated,
            // and every other value is saved as decoded.
            final int orientation = tag1 == null ? ExifInterface.ORIENTATION_UNDEFINED : Integer.valueOf(tag1);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rot = 270;
                needsRot = true;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rot = 90;
                needsRot = true;

            }

            if (needsRot) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rot);
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                bitmap.recycle();
                bitmap = newBitmap;
            }

            fileOutputStream = new FileOutputStream(new File(s));
            // Quality 50 of 100; this JPEG replaces the deleted original at path s.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);

        } catch (FileNotFoundException e) {
            Log.e("TAG", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("TAG", e.getMessage(), e);
        } finally {
            // The bitmap is recycled whether or not writing succeeded.
            if (bitmap != null) {
                bitmap.recycle();
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e("TAG", e.getMessage(), e);
                }
            }

        }
        return s;
    }

    /**
     * Doubles the sample size while both halved dimensions divided by it stay above 800: 4000x3000
     * gives halves 2000x1500, size 1 passes so it becomes 2, then 750 fails, so the decode is
     * 2000x1500. Images with neither side above 800 keep 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > 800 || width > 800) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > 800
                    && (halfWidth / inSampleSize) > 800) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static String createProfilePictureName(final int profileId) {
        // The empty string prefix makes every + a string concatenation; profile 7 gives 7_, then
        // the millisecond time, then __prof_pic.jpeg.
        return "" + profileId + "_" + System.currentTimeMillis() + "__prof_pic.jpeg";
    }


}
