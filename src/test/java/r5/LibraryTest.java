/*
 * Tests library classes that ship with the app against known behaviour. It covers
 * CharsetDetector's encoding guesses and image.decode.HybridBinarizer, compared bit for bit with
 * ZXing's own binarizers. It also covers the same-package IntRange, IntProgressionIterator and
 * RangesKt helpers, Option's random values, and the transaction handling of the
 * UnusedRestrictionsService binder stub. The Robolectric runner supplies Parcel and Binder.
 */
package r5;

import static java.nio.charset.StandardCharsets.*;
import static org.junit.Assert.*;

import android.os.IBinder;
import android.os.Parcel;
import app.core.Option;
import app.restrictions.UnusedRestrictionsCallback;
import app.restrictions.UnusedRestrictionsService;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import image.decode.CharsetDetector;
import image.decode.HybridBinarizer;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import kotlin.ranges.IntProgression;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    static Charset guess(byte[] b) {
        return CharsetDetector.guessEncoding(b, null);
    }

    @Test
    public void charsetGuess() {
        assertEquals(UTF_8, guess("停车场入口".getBytes(UTF_8)));
        assertEquals(CharsetDetector.SJIS, guess("カタカナ".getBytes(Charset.forName("Shift_JIS"))));
        assertEquals(ISO_8859_1, guess("Café crème".getBytes(ISO_8859_1)));
        // FE FF is the UTF-16 big-endian byte order mark, so the detector answers UTF-16.
        assertEquals(UTF_16, guess(new byte[]{(byte) 0xFE, (byte) 0xFF, 0, 65}));
        // A CHARACTER_SET hint wins over the content: UTF-8 bytes still come back as GBK.
        assertEquals(Charset.forName("GBK"), CharsetDetector.guessEncoding("停车".getBytes(UTF_8), Map.of(DecodeHintType.CHARACTER_SET, "GBK")));
    }

    // QR code under light that brightens left to right: black on the right is lighter than white on the left
    static LuminanceSource qr(int n) throws Exception {
        BitMatrix m = new QRCodeWriter().encode("https://parking.example/p/1", BarcodeFormat.QR_CODE, n, n);
        int[] px = new int[n * n];
        for (int i = 0; i < px.length; i++) {
            // The base is 0 for a dark module and 100 for a light one, plus a gradient of x*140/n.
            // At n = 200, a dark module at x = 199 gets 139 while a light one at x = 0 gets 100,
            // so no single global threshold separates them.
            int g = (m.get(i % n, i / n) ? 0 : 100) + (i % n) * 140 / n;
            // Multiplying by 0x010101 copies the grey level into red, green and blue; the alpha is
            // opaque.
            px[i] = 0xFF000000 | g * 0x010101;
        }
        return new RGBLuminanceSource(n, n, px);
    }

    @Test
    public void hybridBinarizer() throws Exception {
        LuminanceSource s = qr(200);
        // At 200 pixels the result must match ZXing's HybridBinarizer exactly, and it must still
        // decode.
        assertEquals(new com.google.zxing.common.HybridBinarizer(s).getBlackMatrix(), new HybridBinarizer(s).getBlackMatrix());
        assertEquals("https://parking.example/p/1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(s))).getText());
        LuminanceSource small = qr(30);
        // At 30 pixels ZXing's HybridBinarizer falls back to GlobalHistogramBinarizer below its
        // minimum size, so this one must match that result.
        assertEquals(new GlobalHistogramBinarizer(small).getBlackMatrix(), new HybridBinarizer(small).getBlackMatrix());
    }

    @Test
    public void intRangeAndIterator() {
        IntRange r = new IntRange(1, 5);
        for (int i = 1; i <= 5; i++) assertTrue(r.contains(i));
        assertFalse(r.contains(6) || r.contains(0) || r.isEmpty());
        assertEquals("1..5", r.toString());
        assertEquals(new IntRange(1, 5), r);
        assertNotEquals(new IntRange(1, 6), r);
        // The hash is 31*first + last: 31*1 + 5 = 36.
        assertEquals(36, r.hashCode());
        // Reversed bounds give an empty range, and every empty range equals the empty constant, as
        // (9,2) and (3,2) do below.
        assertEquals(IntRange.Companion.getEmpty(), new IntRange(5, 1));
        assertEquals(new IntRange(9, 2), new IntRange(3, 2));
        assertNotEquals(IntRange.Companion.getEmpty(), r);
        IntProgressionIterator it = new IntProgressionIterator(1, 5, 1);
        for (int i = 1; i <= 5; i++) assertEquals(i, it.nextInt());
        assertFalse(it.hasNext());
        // After the last element, nextInt throws instead of running past 5.
        assertThrows(NoSuchElementException.class, it::nextInt);
    }

    static void prog(IntProgression p, int first, int last, int step) {
        // Compares all three values as one string, so a failure shows them together.
        assertEquals(first + " " + last + " " + step, p.getFirst() + " " + p.getLast() + " " + p.getStep());
    }

    @Test
    public void rangeHelpers() {
        assertEquals(5, RangesKt.coerceAtMost(7, 5));
        assertEquals(3, RangesKt.coerceAtMost(3, 5));
        assertEquals(5L, RangesKt.coerceAtMost(7L, 5L));
        assertEquals(5, RangesKt.coerceAtLeast(3, 5));
        assertEquals(7, RangesKt.coerceAtLeast(7, 5));
        assertEquals(5L, RangesKt.coerceAtLeast(3L, 5L));
        assertEquals(1, RangesKt.coerceIn(-4, 1, 5));
        assertEquals(5, RangesKt.coerceIn(9, 1, 5));
        assertEquals(3, RangesKt.coerceIn(3, 1, 5));
        // A minimum above the maximum is rejected.
        assertThrows(IllegalArgumentException.class, () -> RangesKt.coerceIn(3, 5, 1));
        // Step 4 over 1..10 visits 1, 5 and 9, so the last element is 9, not 10.
        prog(RangesKt.step(new IntRange(1, 10), 4), 1, 9, 4);
        // 10 down to 1 by 4 visits 10, 6 and 2, and the step is stored as -4.
        prog(RangesKt.step(RangesKt.downTo(10, 1), 4), 10, 2, -4);
        assertThrows(IllegalArgumentException.class, () -> RangesKt.step(new IntRange(1, 10), 0));
        prog(RangesKt.downTo(5, 1), 5, 1, -1);
        assertEquals(new IntRange(1, 4), RangesKt.until(1, 5));
        // An end of Integer.MIN_VALUE gives an empty range rather than wrapping end-1 round to a
        // large value.
        assertTrue(RangesKt.until(1, Integer.MIN_VALUE).isEmpty());
    }

    @Test
    public void optionDrawsRandomInts() {
        Set<Integer> d = new HashSet<>(), e = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            d.add(Option.getDefault().getValue());
            e.add(Option.EMPTY.getValue());
        }
        // Ten draws from each must give more than one distinct value.
        assertTrue(d.size() > 1 && e.size() > 1);
    }

    @Test
    public void restrictionsServiceStub() throws Exception {
        // The descriptor the stub checks incoming interface tokens against.
        String desc = "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService";
        UnusedRestrictionsCallback[] got = {null};
        UnusedRestrictionsService.Stub s = new UnusedRestrictionsService.Stub() {
            public void registerCallback(UnusedRestrictionsCallback c) {
                got[0] = c;
            }
        };
        UnusedRestrictionsCallback.Stub cb = new UnusedRestrictionsCallback.Stub() {
            public IBinder asBinder() {
                return this;
            }
        };
        Parcel p = Parcel.obtain(), r = Parcel.obtain();
        // The token and a callback binder go to code 1, which reaches registerCallback.
        p.writeInterfaceToken(desc);
        p.writeStrongBinder(cb);
        assertTrue(s.transact(1, p, r, 0));
        // The registered callback unwraps to the very binder that was sent.
        assertSame(cb, got[0].asBinder());
        // INTERFACE_TRANSACTION answers with the descriptor.
        assertTrue(s.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), r, 0));
        assertEquals(desc, r.readString());
        Parcel x = Parcel.obtain(), y = Parcel.obtain();
        x.writeInterfaceToken("other");
        x.writeStrongBinder(cb);
        got[0] = null;
        s.transact(1, x, y, 0); // the binder hands the exception back in the reply
        assertThrows(SecurityException.class, y::readException);
        // A wrong token must stop the call before registerCallback runs.
        assertNull(got[0]);
    }
}
