/*
 * Shows a bottom panel over a dimmed backdrop and runs one of two flows: the camera writes into a
 * fixed cache file shared through a FileProvider, or the gallery returns a content Uri that is
 * decoded from a stream. Both results meet in finishWithBitmap, which optionally crops the image,
 * saves it as photo.jpg in the cache directory and finishes. Every failure or dismissal goes
 * through cancel, so the caller always receives a result.
 */
package com.milevia.cityparking.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.milevia.cityparking.luohe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 拍照 / 相册选图。extra "crop" 为 true 时裁成居中的正方形（头像）。
 * 结果：RESULT_OK + "filePath"（缓存目录里的 JPEG），取消时 RESULT_CANCELED。
 */
public class PhotoActivity extends AppCompatActivity {

    /**
     * Must match the FileProvider authority declared for the app, or getUriForFile throws and
     * openCamera shows its generic error.
     */
    private static final String AUTHORITY = "com.milevia.cityparking.luohe.fileprovider";

    private boolean crop;
    private File captureFile;

    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<Intent> galleryLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        crop = getIntent().getBooleanExtra("crop", false);
        // 相机写入的文件，名字固定，界面重建后仍能找到
        captureFile = new File(getCacheDir(), "capture.jpg");

        // Both launchers are registered in onCreate, because registerForActivityResult must be
        // called before the activity is started.
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCameraResult);
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onGalleryResult);

        FrameLayout root = new FrameLayout(this);
        // ARGB with alpha 0x99 (153 of 255), roughly a 60% black scrim behind the panel.
        root.setBackgroundColor(0x99000000);
        root.setOnClickListener(v -> cancel());
        View panel = getLayoutInflater().inflate(R.layout.dialog_capture, root, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Clickable so taps on the panel's empty areas are consumed instead of reaching the
        // backdrop's cancel listener.
        panel.setClickable(true);
        root.addView(panel, params);
        setContentView(root);

        findViewById(R.id.btn_capture).setOnClickListener(v -> openCamera());
        findViewById(R.id.btn_gallery).setOnClickListener(v -> openGallery());
        findViewById(R.id.btn_cancel).setOnClickListener(v -> cancel());
    }

    private void openCamera() {
        // Deleting first means a stale earlier capture cannot pass the exists check in
        // onCameraResult if the camera returns without writing.
        if (captureFile.exists()) {
            captureFile.delete();
        }
        try {
            Uri uri = FileProvider.getUriForFile(this, AUTHORITY, captureFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The grants let the camera app write the picture into this app's Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到相机应用", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            galleryLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到相册应用", Toast.LENGTH_SHORT).show();
        }
    }

    private void onCameraResult(ActivityResult result) {
        // Both an OK result and a written file are required; anything else counts as cancel.
        if (result.getResultCode() != Activity.RESULT_OK || !captureFile.exists()) {
            cancel();
            return;
        }
        // decodeFile gives null for an unreadable file, which finishWithBitmap reports.
        finishWithBitmap(BitmapFactory.decodeFile(captureFile.getAbsolutePath()));
    }

    private void onGalleryResult(ActivityResult result) {
        Intent data = result.getData();
        // The picked image's Uri is carried in data.getData(); without it the pick is treated as a
        // cancel.
        if (result.getResultCode() != Activity.RESULT_OK || data == null || data.getData() == null) {
            cancel();
            return;
        }
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed open or decode leaves bitmap null, and finishWithBitmap reports it.
        finishWithBitmap(bitmap);
    }

    private void finishWithBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            cancel();
            return;
        }
        if (crop) {
            bitmap = cropSquare(bitmap);
        }
        // The name is fixed, so each result overwrites the previous photo.jpg.
        File file = new File(getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            cancel();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("filePath", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    private static Bitmap cropSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Keeps the central square of side min(width, height): a 4000x3000 image gives a 3000x3000
        // crop starting at x = 500, y = 0.
        int size = Math.min(width, height);
        if (width == height) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
    }

    private void cancel() {
        // Every dismissal path ends here, so the caller gets RESULT_CANCELED and no filePath.
        setResult(RESULT_CANCELED);
        finish();
    }
}
