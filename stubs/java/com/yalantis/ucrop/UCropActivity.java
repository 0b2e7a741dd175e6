/*
 * The crop screen of the uCrop replacement (see UCrop.java): shows the picture with a crop frame, lets a finger
 * move the frame's corners (free style) or the whole frame, and on "Recortar" writes the framed part of the picture
 * as JPEG to the output Uri and returns it.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    private Bitmap mBitmap;
    private CropView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try (InputStream in = getContentResolver().openInputStream(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            mBitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            mBitmap = null;
        }
        // A picture that cannot be opened or decoded ends the screen with RESULT_CANCELED and no
        // data in this stub, whereas uCrop reports such a failure as UCrop.RESULT_ERROR with the
        // error in the result intent.
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(intent.getStringExtra(UCrop.EXTRA_TOOLBAR_TITLE));
        title.setTextSize(20);
        title.setPadding(24, 24, 24, 24);
        root.addView(title);
        mCropView = new CropView(this, mBitmap, intent.getBooleanExtra(UCrop.EXTRA_SHOW_CROP_FRAME, true),
                intent.getBooleanExtra(UCrop.EXTRA_FREE_STYLE_CROP, false));
        root.addView(mCropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText("Recortar");
        crop.setOnClickListener(v -> cropAndFinish());
        root.addView(crop);
        setContentView(root);
    }

    /** Writes the framed part of the picture to the output Uri and returns it to the caller. */
    void cropAndFinish() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        RectF r = mCropView.mCrop;
        int left = Math.max(0, Math.round(r.left)), top = Math.max(0, Math.round(r.top));
        int width = Math.min(mBitmap.getWidth() - left, Math.round(r.width()));
        int height = Math.min(mBitmap.getHeight() - top, Math.round(r.height()));
        Bitmap cropped = Bitmap.createBitmap(mBitmap, left, top, Math.max(1, width), Math.max(1, height));
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            // A failed write likewise gives RESULT_CANCELED here instead of uCrop's
            // UCrop.RESULT_ERROR.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    /** The picture fitted into the view, with the crop frame (in picture coordinates) drawn over it. */
    static class CropView extends View {

        final RectF mCrop;
        private final Bitmap mPicture;
        private final boolean mShowFrame;
        private final boolean mFreeStyle;
        private final Paint mFramePaint = new Paint();
        private float mScale = 1, mOffsetX, mOffsetY, mLastX, mLastY;
        private int mCorner = -1;

        CropView(Context context, Bitmap picture, boolean showFrame, boolean freeStyle) {
            super(context);
            mPicture = picture;
            mShowFrame = showFrame;
            mFreeStyle = freeStyle;
            float w = picture.getWidth(), h = picture.getHeight();
            mCrop = new RectF(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
            mFramePaint.setColor(Color.WHITE);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(4);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mScale = Math.min(getWidth() / (float) mPicture.getWidth(), getHeight() / (float) mPicture.getHeight());
            mOffsetX = (getWidth() - mPicture.getWidth() * mScale) / 2;
            mOffsetY = (getHeight() - mPicture.getHeight() * mScale) / 2;
            canvas.drawColor(Color.BLACK);
            canvas.save();
            canvas.translate(mOffsetX, mOffsetY);
            canvas.scale(mScale, mScale);
            canvas.drawBitmap(mPicture, 0, 0, null);
            if (mShowFrame) canvas.drawRect(mCrop, mFramePaint);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = (event.getX() - mOffsetX) / mScale, y = (event.getY() - mOffsetY) / mScale;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mCorner = mFreeStyle ? nearestCorner(x, y) : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mCorner >= 0) {
                        if (mCorner % 2 == 0) mCrop.left = Math.min(x, mCrop.right - 1); else mCrop.right = Math.max(x, mCrop.left + 1);
                        if (mCorner < 2) mCrop.top = Math.min(y, mCrop.bottom - 1); else mCrop.bottom = Math.max(y, mCrop.top + 1);
                    } else {
                        mCrop.offset(x - mLastX, y - mLastY);
                    }
                    mCrop.intersect(0, 0, mPicture.getWidth(), mPicture.getHeight());
                    invalidate();
                    break;
            }
            mLastX = x;
            mLastY = y;
            return true;
        }

        /** 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right; -1 when the touch is far from every corner. */
        private int nearestCorner(float x, float y) {
            float[][] corners = {{mCrop.left, mCrop.top}, {mCrop.right, mCrop.top}, {mCrop.left, mCrop.bottom}, {mCrop.right, mCrop.bottom}};
            float reach = Math.max(mPicture.getWidth(), mPicture.getHeight()) / 8f;
            for (int i = 0; i < 4; i++) {
                if (Math.hypot(corners[i][0] - x, corners[i][1] - y) < reach) return i;
            }
            return -1;
        }
    }
}
