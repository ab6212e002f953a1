// Stand-in for the image cropper library (not served to this build): an ImageView that shows the
// image, turns and mirrors it, and crops the largest centred frame of the set aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private int rotatedDegrees;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private final Paint framePaint = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    /**
     * Decodes on the calling thread before returning, unlike the library, which loads in the
     * background.
     */
    public void setImageUriAsync(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            show(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Log.e("CropImageView", "Failed to load " + uri, e);
        }
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    /** Turns the image clockwise until it stands at the given total of degrees. */
    public void setRotatedDegrees(int degrees) {
        int quarterTurns = Math.floorMod(degrees - rotatedDegrees, 360) / 90;
        rotatedDegrees = degrees;
        for (int i = 0; i < quarterTurns; i++) {
            show(remap(bitmap, true, false, false));
        }
    }

    public void flipImageHorizontally() {
        show(remap(bitmap, false, true, false));
    }

    public void flipImageVertically() {
        show(remap(bitmap, false, false, true));
    }

    /**
     * Always crops the largest centred frame; the library crops the window the user has dragged.
     */
    public Bitmap getCroppedImage() {
        Rect crop = cropRect();
        int[] pixels = new int[crop.width() * crop.height()];
        bitmap.getPixels(pixels, 0, crop.width(), crop.left, crop.top, crop.width(), crop.height());
        return Bitmap.createBitmap(pixels, crop.width(), crop.height(), Bitmap.Config.ARGB_8888);
    }

    /** Draws the crop frame over the shown image. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF frame = new RectF(cropRect());
            getImageMatrix().mapRect(frame);
            frame.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(frame, framePaint);
        }
    }

    /** The largest centred part of the image at the aspect ratio, when it is fixed. */
    private Rect cropRect() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (fixedAspectRatio) {
            if (width * aspectRatioY > height * aspectRatioX) {
                width = height * aspectRatioX / aspectRatioY;
            } else {
                height = width * aspectRatioY / aspectRatioX;
            }
        }
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    private void show(Bitmap image) {
        bitmap = image;
        setImageBitmap(image);
    }

    /** Copies the image turned a quarter clockwise, or mirrored left to right or top to bottom. */
    private static Bitmap remap(Bitmap source, boolean turn, boolean mirrorX, boolean mirrorY) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        source.getPixels(in, 0, width, 0, 0, width, height);
        int outWidth = turn ? height : width;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int outX = turn ? height - 1 - y : mirrorX ? width - 1 - x : x;
                int outY = turn ? x : mirrorY ? height - 1 - y : y;
                out[outY * outWidth + outX] = in[y * width + x];
            }
        }
        return Bitmap.createBitmap(out, outWidth, turn ? width : height, Bitmap.Config.ARGB_8888);
    }
}
