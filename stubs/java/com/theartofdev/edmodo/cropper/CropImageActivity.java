// Stand-in for Android-Image-Cropper's CropImageActivity: shows the source image in a CropImageView with a
// "CROP" action; the action writes the cropped bitmap to a JPEG in the cache folder and returns it (RESULT_OK,
// CropImage.ActivityResult in CROP_IMAGE_EXTRA_RESULT). Back returns RESULT_CANCELED.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Loads the image whose Uri is in the source extra into a CropImageView. The button writes that
 * view's bitmap as a quality-90 JPEG to a temp file in the cache folder and returns it in the
 * result extra. A failed load or write gives RESULT_CANCELED. The options extra is read here as a
 * Guidelines value, not as the library's options object.
 */
public class CropImageActivity extends Activity {
    private CropImageView mCropImageView;
    private Button mCropButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mCropImageView = new CropImageView(this);
        root.addView(mCropImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mCropButton = new Button(this);
        mCropButton.setText("CROP");
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.TOP | Gravity.RIGHT;
        root.addView(mCropButton, buttonParams);
        setContentView(root);

        Intent intent = getIntent();
        Object guidelines = intent.getSerializableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (guidelines != null) {
            mCropImageView.setGuidelines((CropImageView.Guidelines) guidelines);
        }
        try {
            InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE));
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            mCropImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mCropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage();
            }
        });
    }

    private void cropImage() {
        try {
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            mCropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            Intent result = new Intent();
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(file)));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
