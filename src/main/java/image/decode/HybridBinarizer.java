/*
 * Turns a luminance image into a black/white BitMatrix with a local threshold. getBlackMatrix
 * splits the image into 8x8 blocks and calculateBlackPoints estimates one black point per block.
 * calculateThresholds then tests every block against the mean of the 5x5 block neighbourhood
 * around it, setting bits through fillBlackBlock. Images narrower or shorter than 40 pixels use
 * the inherited GlobalHistogramBinarizer instead, and the result is computed once per instance.
 */
package image.decode;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

public final class HybridBinarizer extends GlobalHistogramBinarizer {
    private static final int BLOCK_SIZE = 8;
    private static final int BLOCK_SIZE_POWER = 3;
    private static final int BLOCK_SIZE_MASK = 7;
    private static final int MINIMUM_DIMENSION = 40;
    private static final int MIN_DYNAMIC_RANGE = 24;
    /**
     * Filled by the first getBlackMatrix call and returned as the same object afterwards, so all
     * callers share one matrix.
     */
    private BitMatrix cachedMatrix;

    public HybridBinarizer(LuminanceSource source) {
        super(source);
    }

    private static int[][] calculateBlackPoints(byte[] luminances, int subWidth, int subHeight, int width, int height) {
        // Blocks past the last full 8-pixel step are pulled back to start at width - 8 or height -
        // 8 and overlap their neighbour. With width 100, the thirteenth column of blocks starts at
        // 92 instead of 96.
        int maxYOffset = height - BLOCK_SIZE;
        int maxXOffset = width - BLOCK_SIZE;
        int[][] blackPoints = new int[subHeight][subWidth];
        for (int y = 0; y < subHeight; y++) {
            int yOffset = y << BLOCK_SIZE_POWER;
            if (yOffset > maxYOffset) {
                yOffset = maxYOffset;
            }
            for (int x = 0; x < subWidth; x++) {
                int xOffset = x << BLOCK_SIZE_POWER;
                if (xOffset > maxXOffset) {
                    xOffset = maxXOffset;
                }
                int sum = 0;
                int min = 255;
                int max = 0;
                int offset = (yOffset * width) + xOffset;
                for (int yy = 0; yy < BLOCK_SIZE; yy++) {
                    for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                        int pixel = luminances[offset + xx] & 255;
                        sum += pixel;
                        // still looking for good contrast
                        if (pixel < min) {
                            min = pixel;
                        }
                        if (pixel > max) {
                            max = pixel;
                        }
                    }
                    // short-circuit min/max tests once dynamic range is met
                    if (max - min > MIN_DYNAMIC_RANGE) {
                        // finish the rest of the rows quickly
                        for (yy++, offset += width; yy < BLOCK_SIZE; yy++, offset += width) {
                            for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                                sum += luminances[offset + xx] & 255;
                            }
                        }
                    }

                    // After the fast path has finished the block, yy is already 8, so this step
                    // and the outer increment end the row loop.
                    offset += width;
                }
                // The default estimate is the average of the values in the block.
                int average = sum >> (BLOCK_SIZE_POWER * 2);
                // Above, average is sum / 64. Take a flat block with min 100 and neighbouring
                // black points 120 above, 110 to the left and 130 diagonal: (120 + 2 * 110 + 130)
                // / 4 = 117 exceeds min and replaces min / 2 = 50. The top row and left column
                // always keep min / 2.
                if (max - min <= MIN_DYNAMIC_RANGE) {
                    // Low variation within the block: use half the min for the block.
                    average = min / 2;
                    if (y > 0 && x > 0) {
                        // For blocks with neighbors, use the average of the previously calculated
                        // neighboring black points if the min is below it.
                        int averageNeightborBlackPoint = (blackPoints[y - 1][x] + (2 * blackPoints[y][x - 1]) + blackPoints[y - 1][x - 1]) / 4;
                        if (min < averageNeightborBlackPoint) {
                            average = averageNeightborBlackPoint;
                        }
                    }
                }
                blackPoints[y][x] = average;
            }
        }
        return blackPoints;
    }

    private static void calculateThresholds(byte[] luminances, int subWidth, int subHeight, int width,
        int height, int[][] blackPoints, BitMatrix matrix) {
        int maxYOffset = height - BLOCK_SIZE;
        int maxXOffset = width - BLOCK_SIZE;
        for (int by = 0; by < subHeight; by++) {
            int yOffset = by << BLOCK_SIZE_POWER;
            if (yOffset > maxYOffset) {
                yOffset = maxYOffset;
            }
            // clampBlockIndex keeps the 5x5 window inside the grid, so edge blocks reuse the
            // nearest full window: indices 0 and 1 map to 2, and the last two map to subHeight -
            // 3. This needs at least five blocks per side, which the 40-pixel minimum guarantees
            // since 40 / 8 = 5.
            int top = clampBlockIndex(by, subHeight - 3);
            for (int bx = 0; bx < subWidth; bx++) {
                int xOffset = bx << BLOCK_SIZE_POWER;
                if (xOffset > maxXOffset) {
                    xOffset = maxXOffset;
                }
                int left = clampBlockIndex(bx, subWidth - 3);
                int sum = 0;
                for (int z = -2; z <= 2; z++) {
                    int[] blackRow = blackPoints[top + z];
                    sum += blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2];
                }
                // The threshold is the plain mean of the 25 black points, the block's own
                // included.
                int average = sum / 25;
                fillBlackBlock(luminances, xOffset, yOffset, average, width, matrix);
            }
        }
    }

    private static int clampBlockIndex(int index, int limit) {
        return index < 2 ? 2 : Math.min(index, limit);
    }

    private static void fillBlackBlock(byte[] luminances, int xOffset, int yOffset, int threshold,
        int stride, BitMatrix matrix) {
        // stride is the image width, so offset moves down one pixel row per loop.
        for (int y = 0, offset = (yOffset * stride) + xOffset; y < BLOCK_SIZE; y++, offset += stride) {
            for (int x = 0; x < BLOCK_SIZE; x++) {
                // Comparison needs to be <= so that black == 0 pixels are black even if the threshold is 0.
                if ((luminances[offset + x] & 255) <= threshold) {
                    // Bits are only ever set here, so the matrix must start all white, as the new
                    // BitMatrix in getBlackMatrix does.
                    matrix.set(xOffset + x, yOffset + y);
                }
            }
        }
    }

    // Creates a binarizer of this kind for another source.
    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        return new HybridBinarizer(source);
    }

    // Returns the (cached) black/white matrix of the source.
    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {
        if (cachedMatrix != null) {
            return cachedMatrix;
        }
        LuminanceSource source = super.getLuminanceSource();
        int width = source.getWidth();
        int height = source.getHeight();
        BitMatrix matrix;
        if (width >= MINIMUM_DIMENSION && height >= MINIMUM_DIMENSION) {
            byte[] luminances = source.getMatrix();
            // Block counts round up: width 100 gives 100 >> 3 = 12, plus one block for the 4
            // leftover columns, making 13.
            int subWidth = width >> BLOCK_SIZE_POWER;
            if ((width & BLOCK_SIZE_MASK) != 0) {
                subWidth++;
            }
            int subHeight = height >> BLOCK_SIZE_POWER;
            if ((height & BLOCK_SIZE_MASK) != 0) {
                subHeight++;
            }
            int[][] blackPoints =
                calculateBlackPoints(luminances, subWidth, subHeight, width, height);
            matrix = new BitMatrix(width, height);
            calculateThresholds(luminances, subWidth, subHeight, width, height, blackPoints, matrix);
        } else {
            // If the image is too small, fall back to the global approach.
            matrix = super.getBlackMatrix();
        }
        cachedMatrix = matrix;
        return cachedMatrix;
    }

}
