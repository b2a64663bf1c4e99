// Stand-in for android-image-cropper's CropImageActivity (not served here): asks for an image
// (ACTION_GET_CONTENT), shows it with the crop window (the largest centred one of the requested
// aspect ratio, drawn in the border colour, with rule-of-thirds lines when guidelines are ON), and
// on "Crop" (android.R.id.button1) writes the cropped image, cut to an oval when asked, as a PNG
// in the cache directory. The result is RESULT_OK with its uri, or
// CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error; RESULT_CANCELED when no image was picked.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop window in this stub is fixed and cannot be dragged or resized by the user, unlike the
 * library's activity, whose CropImageView lets the user move and scale it over the image.
 */
public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    private static final String STATE_SOURCE = "source";

    private Uri source;
    private CropPreview preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new CropPreview(this, getIntent());
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button crop = new Button(this);
        crop.setId(android.R.id.button1);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        layout.addView(crop);
        setContentView(layout);

        if (savedInstanceState != null && savedInstanceState.getParcelable(STATE_SOURCE) != null) {
            showSource((Uri) savedInstanceState.getParcelable(STATE_SOURCE));
        } else {
            // With no saved source, this stub asks only for a document through ACTION_GET_CONTENT.
            // The library instead opens a chooser that can also offer the camera.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE), PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SOURCE, source);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            showSource(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void showSource(Uri uri) {
        source = uri;
        try {
            preview.setImage(decode(uri));
        } catch (IOException e) {
            finishWithError(e);
        }
    }

    private void crop() {
        try {
            Bitmap image = decode(source);
            Rect window = cropWindow(image.getWidth(), image.getHeight(), getIntent());
            Bitmap cropped = Bitmap.createBitmap(window.width(), window.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cropped);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix shift = new Matrix();
            shift.setTranslate(-window.left, -window.top);
            shader.setLocalMatrix(shift);
            paint.setShader(shader);
            RectF bounds = new RectF(0, 0, window.width(), window.height());
            // For OVAL this stub cuts the saved image to an oval with transparent corners. The
            // library keeps the cropped bitmap rectangular for OVAL and leaves the rounding to
            // CropImage.toOvalBitmap.
            if (isOval(getIntent())) canvas.drawOval(bounds, paint);
            else canvas.drawRect(bounds, paint);

            // This stub always writes a lossless PNG. The library's default output format is JPEG.
            File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                if (!cropped.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("Could not write " + file);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
            finish();
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }

    private Bitmap decode(Uri uri) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = in != null ? BitmapFactory.decodeStream(in) : null;
            if (bitmap == null) throw new IOException("Not an image: " + uri);
            return bitmap;
        }
    }

    private static boolean isOval(Intent request) {
        return CropImageView.CropShape.OVAL.name().equals(request.getStringExtra(CropImage.EXTRA_SHAPE));
    }

    /** The largest centred window of the requested aspect ratio, or the whole image when none was set. */
    static Rect cropWindow(int width, int height, Intent request) {
        // The library lets the user place the window; here it is always the largest centred one.
        // For example, a 4000x3000 image with aspect 1:1 always gives the 3000x3000 square
        // starting at left 500.
        int aspectX = request.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        int w = width;
        int h = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) w = Math.max(1, (int) ((long) height * aspectX / aspectY));
            else h = Math.max(1, (int) ((long) width * aspectY / aspectX));
        }
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /** The picked image fitted into the view, with the crop window over it. */
    private static class CropPreview extends View {
        private final Intent request;
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Bitmap image;

        CropPreview(Context context, Intent request) {
            super(context);
            this.request = request;
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(3f);
            border.setColor(request.getIntExtra(CropImage.EXTRA_BORDER_COLOR, 0xaaffffff));
        }

        void setImage(Bitmap image) {
            this.image = image;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (image == null || getWidth() == 0 || getHeight() == 0) return;
            float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
            float dx = (getWidth() - image.getWidth() * scale) / 2;
            float dy = (getHeight() - image.getHeight() * scale) / 2;
            canvas.save();
            canvas.translate(dx, dy);
            canvas.scale(scale, scale);
            canvas.drawBitmap(image, 0, 0, null);
            canvas.restore();

            Rect window = cropWindow(image.getWidth(), image.getHeight(), request);
            RectF shown = new RectF(dx + window.left * scale, dy + window.top * scale,
                    dx + window.right * scale, dy + window.bottom * scale);
            if (isOval(request)) canvas.drawOval(shown, border);
            else canvas.drawRect(shown, border);
            // Only ON draws the thirds lines here. With no touch handling, the default ON_TOUCH
            // never shows them, whereas the library shows them while the window is being touched.
            if (CropImageView.Guidelines.ON.name().equals(request.getStringExtra(CropImage.EXTRA_GUIDELINES))) {
                for (int i = 1; i < 3; i++) {
                    float x = shown.left + shown.width() * i / 3;
                    float y = shown.top + shown.height() * i / 3;
                    canvas.drawLine(x, shown.top, x, shown.bottom, border);
                    canvas.drawLine(shown.left, y, shown.right, y, border);
                }
            }
        }
    }
}
