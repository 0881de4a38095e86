/*
 * The BaseActivity hooks drive the flow: initWindowInsets looks up the views, initViews derives a
 * file name from the "url" extra and starts the download, the OkHttp callback saves the body off
 * the main thread, and the UI thread then adds one ImageView per page or shows the failure view.
 * initViews uses the toolbar and title views, so it relies on initWindowInsets having run first.
 * The pending Call is the only state shared with onDestroy, which cancels it. showPdf and
 * showLoadFailed both return early once the activity is finishing or destroyed, so late callbacks
 * do nothing.
 */
package com.milevia.cityparking.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.milevia.cityparking.luohe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * PDF 预览：下载到缓存目录后用 PdfRenderer 逐页渲染成图片。
 */
public class PDFReaderActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleView;
    private LinearLayout pdfView;
    private View progressView;
    private TextView loadFailedView;
    /**
     * The download in flight, kept so onDestroy can cancel it.
     */
    private Call call;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdfreader;
    }

    @Override
    public void initReceivers() {
    }

    @Override
    public void initWindowInsets() {
        // Besides handling insets, this is where every view field is found.
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_title);
        pdfView = findViewById(R.id.pdfview);
        progressView = findViewById(R.id.progress);
        loadFailedView = findViewById(R.id.tv_load_failed);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setBackToolbar(toolbar);

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            showLoadFailed();
            return;
        }
        // The name is the decoded last path segment, e.g. a link ending in /files/guide.pdf?v=2
        // gives guide.pdf, without the query.
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "document.pdf";
        }
        // Separators are replaced so the name stays one file inside the pdf cache folder; an
        // encoded a%2Fb.pdf decodes to a/b.pdf and becomes a_b.pdf.
        name = name.replace('/', '_').replace('\\', '_');
        // The title is set before .pdf is appended, so a link ending in report shows "report" but
        // is saved as report.pdf.
        titleView.setText(name);
        if (!name.toLowerCase().endsWith(".pdf")) {
            name = name + ".pdf";
        }
        // The same name always maps to the same cache file, so a later download overwrites an
        // earlier one.
        download(url, new File(new File(getCacheDir(), "pdf"), name));
    }

    private void download(String url, File file) {
        Request request;
        try {
            // Builder.url throws IllegalArgumentException for anything that is not an http or
            // https URL, which shows the failure view without a request.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            showLoadFailed();
            return;
        }
        call = new OkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // OkHttp calls back off the main thread, so every view change goes through
                // runOnUiThread.
                runOnUiThread(() -> showLoadFailed());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                boolean saved = false;
                try {
                    // Non-2xx responses are not saved and end in the failure view.
                    if (response.isSuccessful() && response.body() != null) {
                        saveFile(response.body().byteStream(), file);
                        saved = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally so the connection is released even when saving throws.
                    response.close();
                }
                if (saved) {
                    runOnUiThread(() -> showPdf(file));
                } else {
                    runOnUiThread(() -> showLoadFailed());
                }
            }
        });
    }

    private static void saveFile(InputStream in, File file) throws IOException {
        // The pdf folder is created on demand; a failed mkdirs becomes an IOException so the
        // caller shows the failure view.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("mkdirs failed: " + dir);
        }
        // 先写临时文件，下载完整后再改名，避免留下半个文件
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        // The old copy is removed first so the rename can replace it.
        if (file.exists()) {
            file.delete();
        }
        if (!temp.renameTo(file)) {
            // On a failed rename the temp file is removed and the exception reaches onResponse,
            // which leaves saved false.
            temp.delete();
            throw new IOException("rename failed: " + file);
        }
    }

    private void showPdf(File file) {
        // The UI-thread task may run after the user has left.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        ParcelFileDescriptor descriptor = null;
        PdfRenderer renderer = null;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            // Each page is scaled to the screen width with its height in proportion: a 612x792
            // page on a 1080-pixel-wide screen gives 1080*792/612 = 1397 pixels.
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The long product keeps the multiplication from overflowing int; max(1, ...)
                // guards a zero page width, and the next line keeps the height at least one pixel
                // because createBitmap rejects zero.
                int height = (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
                // PdfRenderer draws only page content, so the white fill gives pages without a
                // background a white one instead of a transparent one.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // Each page is closed before the next openPage, since the renderer allows only one
                // open page at a time.
                page.close();

                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(bitmap);
                pdfView.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            progressView.setVisibility(View.GONE);
        } catch (Throwable e) {
            // 文件损坏或系统无法渲染（如 Robolectric 下 PdfRenderer 构造即失败）
            e.printStackTrace();
            // Pages added before the failure are dropped, so a partial document is never left on
            // screen.
            pdfView.removeAllViews();
            showLoadFailed();
        } finally {
            // Closing the renderer also closes the descriptor it owns, so the descriptor is closed
            // directly only when the renderer was never created.
            if (renderer != null) {
                try {
                    renderer.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showLoadFailed() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        progressView.setVisibility(View.GONE);
        loadFailedView.setVisibility(View.VISIBLE);
        Toast.makeText(this, "文件加载失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (call != null) {
            // Cancelling makes OkHttp report onFailure; showLoadFailed then returns early because
            // the activity is destroyed.
            call.cancel();
        }
    }
}
