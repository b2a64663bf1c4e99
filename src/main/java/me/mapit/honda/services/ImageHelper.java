/*
 * Keeps images as circular bitmaps in three tiers: an in-memory LruCache, JPEG bytes stored as
 * Base64 in SharedPreferences, and a file path stored in the same preferences.
 * getImgPrefsBase64Cropped checks the tiers in that order, and a bitmap loaded from a path is
 * rotated by its EXIF orientation, cropped to a circle and written to the first two tiers. All
 * state is static behind a singleton. getInstance(Context) has to run before any cache or
 * preferences method, because it alone creates the LruCache and, through the static getters, the
 * preferences reader and editor.
 */
package me.mapit.honda.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageHelper {

    static private ImageHelper instance;

    /**
     * Null until getInstance(Context) runs, so until then any cache lookup or save throws a
     * NullPointerException.
     */
    private static LruCache<String, Bitmap> mMemoryCache;

    static private SharedPreferences reader;
    /**
     * One editor is kept for all saves; commit writes synchronously on the calling thread.
     */
    static private SharedPreferences.Editor writer;

    /**
     * The two prefixes keep separate entries for one key, the stored image and the stored file
     * path, so key "42" can have both CACHE_IMG+"42" and PATH_IMG+"42".
     */
    static private String CACHE_IMG="MAPIT_";
    static private String PATH_IMG="PATH_";

    /**
     * The limit is 52,428,800 bytes: a 4000x3000 ARGB_8888 bitmap uses 48,000,000 bytes and
     * passes, while 4000x4000 uses 64,000,000 and is rejected.
     */
    private static final int MAX_BITMAP_SIZE = 50 * 1024 * 1024;

    /**
     * Creates only the object; it neither sets up the cache nor the preferences.
     */
    static public ImageHelper getInstance() {
        if(instance==null){
            instance = new ImageHelper();
        }
        return instance;
    }

    static public ImageHelper getInstance(Context context) {
        if (instance == null)
            instance = new ImageHelper();
        getSharedPreferences(context);
        getSharedPreferencesEditor(context);
        // Created only once, so later contexts do not resize it. Units are kilobytes on both
        // sides. A 256 MB heap gives 262,144 KB, of which the cache takes an eighth; a 1000x1000
        // ARGB_8888 bitmap costs 4,000,000 / 1024 = 3906 KB.
        if (mMemoryCache == null) {
            // cache size is measured in kilobytes
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            mMemoryCache = new LruCache<String, Bitmap>(maxMemory / 8) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
        return instance;
    }

    static public SharedPreferences getSharedPreferences(Context c) {
        // The application context is used so the stored preferences object does not keep the
        // caller's Activity alive.
        if (ImageHelper.reader == null)
            ImageHelper.reader = c.getApplicationContext().getSharedPreferences("xifring.mapit", Context.MODE_PRIVATE);
        return ImageHelper.reader;
    }

    public static SharedPreferences.Editor getSharedPreferencesEditor(Context c) {
        if (ImageHelper.writer == null)
            ImageHelper.writer = c.getApplicationContext().getSharedPreferences("xifring.mapit", Context.MODE_PRIVATE).edit();
        return ImageHelper.writer;
    }


    /**
     * Passing the matrix to createBitmap sizes the result to the rotated bounds, so 90 degrees
     * turns 400x300 into 300x400; the true flag smooths the resampling.
     */
    public android.graphics.Bitmap RotateBitmap(android.graphics.Bitmap source, float angle) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(angle);
        return android.graphics.Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Returns 0 for the normal orientation, for mirrored or unlisted EXIF values, and when the
     * file cannot be read, since the exception is caught.
     */
    public int getCameraPhotoOrientation(final String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);
            android.media.ExifInterface exif = new android.media.ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;

    }

    /**
     * The circle is centred with radius width/2, so a 200x100 bitmap gets a disc of radius 100
     * around (100,50), cut off at the top and bottom edges.
     */
    public Bitmap getCroppedBitmap(Bitmap bmp) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so everything outside the circle stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, bmp.getWidth() / 2, paint);
        // SRC_IN draws the source only where the circle already left opaque pixels, which masks
        // the image to the disc.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return output;
    }

    public static boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    public  void saveImgPrefsBase64(String key,Bitmap b) {
        ByteArrayOutputStream bytes= new ByteArrayOutputStream();
        // The size check runs on the uncompressed bitmap before any encoding work.
        if(b.getByteCount()>MAX_BITMAP_SIZE){
            throw new RuntimeException("Image too much large");
        }
        // The preferences keep a quality-50 JPEG, while the memory cache keeps the original bitmap
        // b.
        b.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        ImageHelper.writer.putString(CACHE_IMG+key, Base64.encodeToString(bytes.toByteArray(),Base64.DEFAULT)).commit();
        addBitmapToMemoryCache(CACHE_IMG+key, b);
    }

    public  Bitmap getImgPrefsBase64Cropped(String key){
        if(getBitmapFromMemCache(CACHE_IMG+key)!=null){
            return getBitmapFromMemCache(CACHE_IMG+key);
        }
        else if (ImageHelper.reader.contains(CACHE_IMG + key)) {
            byte[] byteArray  = Base64.decode(ImageHelper.reader.getString(CACHE_IMG + key, ""), Base64.DEFAULT);
            // Bitmaps decoded from the preferences tier are cropped to a circle again before they
            // are cached.
            Bitmap b = getCroppedBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
            addBitmapToMemoryCache(CACHE_IMG+key,b);
            return b;
        } else if (ImageHelper.reader.getString(PATH_IMG + key, null) != null) {
            // A file that is gone or unreadable decodes to null, and there is no image.
            Bitmap decoded = BitmapFactory.decodeFile(ImageHelper.reader.getString(PATH_IMG + key, null));
            // A stored path whose file is gone or undecodable yields null.
            if (decoded == null) return null;
            Bitmap b = ImageHelper.getInstance().getCroppedBitmap(
                    ImageHelper.getInstance().RotateBitmap(
                            decoded,
                            ImageHelper.getInstance().getCameraPhotoOrientation(ImageHelper.reader.getString(PATH_IMG + key, null))));
            // Storing the result fills both the preferences and memory tiers, so the next lookup
            // for this key is answered from memory.
            saveImgPrefsBase64(key, b);
            return b;
        }
        return null;
    }

    public  boolean existImg(String key){
        // A stored path counts as present even when its file no longer exists, in which case
        // getImgPrefsBase64Cropped still returns null.
        return (getBitmapFromMemCache(CACHE_IMG+key)!=null) || ImageHelper.reader.contains(CACHE_IMG + key) || ImageHelper.reader.getString(PATH_IMG + key, null) != null;
    }

    /**
     * Returns null when the URI cannot be opened or its data cannot be decoded; the stream is
     * closed in either case.
     */
    public Bitmap decodeUriToBitmap(Context mContext, Uri sendUri) {
        Bitmap getBitmap = null;
        try {
            try (InputStream image_stream = mContext.getContentResolver().openInputStream(sendUri)) {
                getBitmap = BitmapFactory.decodeStream(image_stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBitmap;
    }

    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An entry already under the key is replaced, so later reads see the newer bitmap.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
        else {
            mMemoryCache.remove(key);
            mMemoryCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
}
