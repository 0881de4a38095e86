/*
 * Guesses the character set of a byte string given ZXing decode hints. An explicit CHARACTER_SET
 * hint wins, then a leading UTF-16 byte order mark. Otherwise one pass runs validity checks for
 * UTF-8, ISO-8859-1 and Shift_JIS side by side, while counting multibyte sequences and runs of
 * high bytes. The candidates still valid at the end are ranked by that evidence, with the platform
 * default charset as the last resort.
 */
package image.decode;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

import com.google.zxing.DecodeHintType;

public final class CharsetDetector {
    private static final Charset defaultCharset = Charset.defaultCharset();
    public static final Charset SJIS = Charset.forName("SJIS");
    /**
     * Null when the runtime lacks GB2312, so any user must check it before use. SJIS and EUC_JP
     * are looked up without that guard.
     */
    public static final Charset GB2312;

    static {
        Charset charset;
        try {
            charset = Charset.forName("GB2312");
        } catch (UnsupportedCharsetException e) {
            charset = null;
        }
        GB2312 = charset;
    }

    private static final Charset EUC_JP = Charset.forName("EUC_JP");
    /**
     * True when the platform default charset is SJIS or EUC_JP, in which case any input still
     * valid as Shift_JIS is reported as SJIS.
     */
    private static final boolean isAsianLocale =
        SJIS.equals(defaultCharset) || EUC_JP.equals(defaultCharset);

    public static Charset guessEncoding(byte[] bytes, Map<DecodeHintType, ?> hints) {
        if (hints != null && hints.containsKey(DecodeHintType.CHARACTER_SET)) {
            // Charset.forName throws for an unknown or unsupported hint name instead of falling
            // back to detection.
            return Charset.forName(hints.get(DecodeHintType.CHARACTER_SET).toString());
        }
        if (bytes.length > 2) {
            byte b0 = bytes[0];
            byte b1 = bytes[1];
            if (b0 == (byte) 0xFE && b1 == (byte) 0xFF
                || b0 == (byte) 0xFF && b1 == (byte) 0xFE) {
                return StandardCharsets.UTF_16;
            }
        }
        int length = bytes.length;
        boolean canBeISO88591 = true;
        boolean canBeShiftJIS = true;
        boolean canBeUTF8 = true;
        int utf8BytesLeft = 0;
        int utf2BytesChars = 0;
        int utf3BytesChars = 0;
        int utf4BytesChars = 0;
        int sjisBytesLeft = 0;
        int sjisLowChars = 0;

        int sjisKaneCount = 0;
        int sjisNSeriesCount = 0;
        int sjisNSeriesMaxLen = 0;
        int sjisKaneSeriesCount = 0;
        int sjisKaneSeriesMaxLen = 0;

        boolean hasBOM = bytes.length > 3 && bytes[0] == -17 && bytes[1] == -69 && bytes[2] == -65;
        // The loop stops early once all three candidates are ruled out, leaving the counters at
        // partial values.
        for (int i = 0; i < length && (canBeISO88591 || canBeShiftJIS || canBeUTF8); i++) {
            int value = bytes[i] & 0xFF;
            // UTF-8 stuff
            if (canBeUTF8) {
                if (utf8BytesLeft > 0) {
                    if ((value & 0x80) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft--;
                    }
                } else if ((value & 0x80) != 0) {
                    // A lead byte's high bits give its count of continuation bytes. 0xE4 is 1110
                    // 0100, so utf8BytesLeft becomes 2 and utf3BytesChars is counted. A lead byte
                    // with five high ones, or a stray continuation byte, rules UTF-8 out.
                    if ((value & 0x40) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft++;
                        if ((value & 0x20) == 0) {
                            utf2BytesChars++;
                        } else {
                            utf8BytesLeft++;
                            if ((value & 0x10) == 0) {
                                utf3BytesChars++;
                            } else {
                                utf8BytesLeft++;
                                if ((value & 0x08) == 0) {
                                    utf4BytesChars++;
                                } else {
                                    canBeUTF8 = false;
                                }
                            }
                        }
                    }
                }
            }
            // ISO-8859-1 and ASCII stuff
            if (canBeISO88591) {
                // Bytes 0x80 to 0x9F rule out ISO-8859-1. sjisLowChars counts 0xA0 to 0xBF plus
                // 0xD7 and 0xF7, and later weighs toward SJIS.
                if (value > 0x7F && value < 0xA0) {
                    canBeISO88591 = false;
                } else if (value > 0x9F) {
                    if (value < 0xC0 || value == 0xD7 || value == 0xF7) {
                        sjisLowChars++;
                    }
                }
            }
            // Shift_JIS stuff
            if (canBeShiftJIS) {
                if (sjisBytesLeft > 0) {
                    if (value < 0x40 || value == 0x7F || value > 0xFC) {
                        canBeShiftJIS = false;
                    } else {
                        sjisBytesLeft--;
                    }
                } else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
                    canBeShiftJIS = false;
                } else if (value > 0xA0 && value < 0xE0) {
                    sjisKaneCount++;
                    sjisKaneSeriesCount++;
                    if (sjisKaneSeriesCount > sjisKaneSeriesMaxLen) {
                        sjisKaneSeriesMaxLen = sjisKaneSeriesCount;
                    }
                    sjisNSeriesCount = 0;
                } else if (value > 0x7F) {
                    sjisBytesLeft++;
                    sjisNSeriesCount++;
                    sjisKaneSeriesCount = 0;
                    if (sjisNSeriesCount > sjisNSeriesMaxLen) {
                        sjisNSeriesMaxLen = sjisNSeriesCount;
                    }
                } else {
                    sjisNSeriesCount = 0;
                    sjisKaneSeriesCount = 0;
                }
            }
        }
        // A sequence cut off by the end of input rules that encoding out.
        if (canBeUTF8 && utf8BytesLeft > 0) {
            canBeUTF8 = false;
        }
        if (canBeShiftJIS && sjisBytesLeft > 0) {
            canBeShiftJIS = false;
        }
        if (canBeUTF8 && (hasBOM || utf2BytesChars + utf3BytesChars + utf4BytesChars > 0)) {
            return StandardCharsets.UTF_8;
        }
        // Shift_JIS wins under an Asian default locale, or after a run of three single-byte or
        // three double-byte characters.
        if (canBeShiftJIS && (isAsianLocale || sjisKaneSeriesMaxLen >= 3 || sjisNSeriesMaxLen >= 3)) {
            return SJIS;
        }
        // Both remain possible here. The result is SJIS if exactly two sjisKane bytes formed one
        // run, or if sjisLowChars is at least a tenth of length: 2 such bytes in 20 gives 20 >=
        // 20. Outside an Asian default locale, "abc" gets 0 >= 3 false and ISO-8859-1, while an
        // empty array gets 0 >= 0 and SJIS.
        if (canBeISO88591 && canBeShiftJIS) {
            return ((sjisKaneSeriesMaxLen == 2 && sjisKaneCount == 2) || sjisLowChars * 10 >= length)
                ? SJIS : StandardCharsets.ISO_8859_1;
        }
        if (canBeISO88591) {
            return StandardCharsets.ISO_8859_1;
        }
        if (canBeShiftJIS) {
            return SJIS;
        }
        if (canBeUTF8) {
            return StandardCharsets.UTF_8;
        }
        return CharsetDetector.defaultCharset;
    }
}
