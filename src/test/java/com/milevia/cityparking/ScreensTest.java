/*
 * Drives MainActivity's screens in Robolectric through the page bridge of its web fragment. Each
 * test calls a bridge method or a web-client callback and takes the activity that MainActivity
 * started for a result. It then runs that activity (PhotoActivity, CaptureActivity or
 * PDFReaderActivity) itself, hands its result back to MainActivity, and checks the script the app
 * evaluated in the page. pageImage and scanned pull the argument back out of that last script.
 * startMain builds a fresh MainActivity after AppTestBase's own @Before has reset the backend data
 * and the singletons.
 */
package com.milevia.cityparking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.milevia.cityparking.activity.MainActivity;
import com.milevia.cityparking.activity.PDFReaderActivity;
import com.milevia.cityparking.activity.PhotoActivity;
import com.milevia.cityparking.luohe.R;
import com.milevia.lib.scannner.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.AppTestBase;

public class ScreensTest extends AppTestBase {
    private MainActivity main;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Each call takes the next queued start-for-result, so consecutive calls see consecutive
     * requests; with none queued, the null result makes this throw.
     */
    private Intent started() {
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Runs PhotoActivity for the fragment's intent, picks a 30x20 PNG in the gallery; returns its result. */
    private Intent pickPhoto(Intent request) throws Exception {
        // PhotoActivity gets MainActivity's own request, so it sees the same crop extra the bridge
        // set.
        Activity photo = Robolectric.buildActivity(PhotoActivity.class, request).setup().get();
        photo.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(photo.getCacheDir(), "in.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 30x20 source: uncropped it comes back 30x20, and cropped to a square it comes back
            // 20x20, the shorter side.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result carries a file Uri to the PNG, just as a gallery answer would carry the
        // picked image.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        return shadowOf(photo).getResultIntent();
    }

    private Bitmap pageImage(String fn) throws Exception {
        String js = lastJs(main);
        // Expects the shape javascript:fn({...}); the JSON object runs from the first '{' to just
        // before the final ')'.
        assertTrue(js, js.startsWith("javascript:" + fn + "({"));
        // Base64 flag 0 is DEFAULT; the decoded bytes must form an image that BitmapFactory can
        // read, or the result is null.
        byte[] b = Base64.decode(new JSONObject(js.substring(js.indexOf('{'), js.length() - 1)).getString("imageData"), 0);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /** The string the page's resolveScanner receives. */
    private String scanned() throws Exception {
        String js = lastJs(main);
        assertTrue(js, js.startsWith("javascript:resolveScanner("));
        // 26 is the length of "javascript:resolveScanner(". Wrapping the argument in brackets lets
        // JSONArray parse the string literal and undo its escapes.
        return new JSONArray("[" + js.substring(26, js.length() - 1) + "]").getString(0);
    }

    @Test
    public void getPictureReturnsGalleryImageToPage() throws Exception {
        bridge(main).getPicture();
        Intent request = started();
        assertEquals(PhotoActivity.class.getName(), request.getComponent().getClassName());
        // The default here is true, so the assertion fails unless the request explicitly carries
        // crop=false.
        assertFalse(request.getBooleanExtra("crop", true));
        // receiveResult finds the request code from the same intent, so MainActivity's result
        // handler runs as if PhotoActivity had returned.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, pickPhoto(request));
        Bitmap got = pageImage("getPictureCallback");
        assertEquals(30, got.getWidth());
        assertEquals(20, got.getHeight());
    }

    @Test
    public void getAvatarCropsSquareAndCancelSendsNothing() throws Exception {
        bridge(main).getAvatar();
        Intent request = started();
        // The default is false here, so the extra must be present and true.
        assertTrue(request.getBooleanExtra("crop", false));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, pickPhoto(request));
        Bitmap got = pageImage("onGetAvatarData");
        assertEquals(20, got.getWidth());
        assertEquals(20, got.getHeight());

        bridge(main).getAvatar();
        request = started();
        // Captured before cancelling so the final equality shows that the cancel produced no new
        // page script.
        String before = lastJs(main);
        Activity photo = Robolectric.buildActivity(PhotoActivity.class, request).setup().get();
        photo.findViewById(R.id.btn_cancel).performClick();
        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(photo).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, shadowOf(photo).getResultIntent());
        assertEquals(before, lastJs(main));
    }

    @Test
    public void fileChooserGetsPickedUriOrNull() throws Exception {
        WebView wv = webView(main);
        // A one-element array, because the lambda can only capture effectively final locals.
        Uri[][] got = {null};
        ValueCallback<Uri[]> cb = v -> got[0] = v;
        assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, cb, null));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertArrayEquals(new Uri[]{uri}, got[0]);

        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, cb, null);
        // Preset to a non-null value so that the null check proves the callback was called with
        // null, not merely left alone.
        got[0] = new Uri[0];
        shadowOf(main).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    @Test
    public void scannerDecodesQrFrameAndPageGetsActor() throws Exception {
        // Granted first; the permission test below shows that openScanner starts nothing without
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge(main).openScanner();
        Intent request = started();
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // Reads CaptureActivity's private camera field so the test can push a frame into its
        // preview callback.
        Camera camera = get(CaptureActivity.class, capture, "camera");
        // A 640x480 preview frame in 4:2:0 YUV: the first 307200 bytes are luminance and the next
        // 153600 are chroma. Filling the whole frame with 255 makes the luminance plane white.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        BitMatrix qr = new QRCodeWriter().encode("https://x.test/p?a=1", BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Dark modules go into the luminance plane offset by 170 and 90, which centres the
                // 300x300 code: (640-300)/2 = 170 and (480-300)/2 = 90.
                if (qr.get(x, y)) frame[(y + 90) * 640 + x + 170] = 0;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        // The decoded url already has a query, so actor=carowner-app is joined with '&'.
        assertEquals("https://x.test/p?a=1&actor=carowner-app", scanned());
    }

    @Test
    public void scannerNeedsCameraPermissionAndAddsQueryWhenNone() throws Exception {
        bridge(main).openScanner();
        assertEquals("相机权限被禁用", ShadowToast.getTextOfLatestToast());
        // A denied camera permission shows the toast and starts nothing, so no result can ever
        // come back.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge(main).openScanner();
        // Skips CaptureActivity and hands MainActivity a result whose resultText has no query, so
        // '?' is used.
        shadowOf(main).receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra("resultText", "https://x.test/p"));
        assertEquals("https://x.test/p?actor=carowner-app", scanned());
    }

    @Test
    public void pdfLinkOpensReaderThatDownloadsIntoCache() throws Exception {
        // Only a header and a trailer. The reader downloads and saves these bytes, but the later
        // checks expect it to report a load failure for them.
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes();
        backend.files.put("/doc/a.pdf", pdf);
        WebView wv = webView(main);
        String url = "https://parking.example/doc/a.pdf";
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, req(url, true)));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFReaderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(url, open.getStringExtra("url"));
        // The plain-String overload with an upper-case .PDF is intercepted too, so the extension
        // match ignores case.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://parking.example/B.PDF"));
        assertNotNull(shadowOf(main).getNextStartedActivity());

        Activity reader = Robolectric.buildActivity(PDFReaderActivity.class, open).setup().get();
        View failed = reader.findViewById(R.id.tv_load_failed);
        // The download runs off the main thread, so the test polls until the failure view shows.
        waitUntil(() -> failed.getVisibility() == View.VISIBLE);
        // The cached copy is named after the url's last path segment, under cacheDir/pdf.
        assertArrayEquals(pdf, Files.readAllBytes(new File(reader.getCacheDir(), "pdf/a.pdf").toPath()));
        assertEquals("文件加载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(reader.isFinishing());

        // c.pdf is not in backend.files, so the backend answers 404 and no cache file may be left
        // behind.
        reader = Robolectric.buildActivity(PDFReaderActivity.class, new Intent().putExtra("url", "https://parking.example/c.pdf")).setup().get();
        View failed2 = reader.findViewById(R.id.tv_load_failed);
        waitUntil(() -> failed2.getVisibility() == View.VISIBLE);
        assertFalse(new File(reader.getCacheDir(), "pdf/c.pdf").exists());
    }
}
