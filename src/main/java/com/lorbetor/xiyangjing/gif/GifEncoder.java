/*
 * Turns a list of image files into one animated GIF on disk. encode decodes each file, takes the
 * first readable one's size as the logical screen and opens the output only at that point. It then
 * passes every frame's ARGB pixels to writeFrame, which quantizes them to a per-frame palette and
 * hands the palette indices to writeLzw. writeLzw streams variable-width codes through
 * BlockWriter, which cuts them into length-prefixed sub-blocks. The header must come before any
 * frame and the trailer after the last one; the encoder keeps no fields, so each call stands
 * alone.
 */
package com.lorbetor.xiyangjing.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorbetor.xiyangjing.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes an endlessly looping GIF89a from image files. Every frame gets its own 256-entry colour
 * table made by median cut and is LZW-compressed; frames are scaled to the size of the first one.
 */
public class GifEncoder {

    /**
     * Created lazily by getInstance; the class has no other fields, so the instance carries
     * nothing between encodes.
     */
    private static GifEncoder sInstance;

    public static GifEncoder getInstance() {
        if (sInstance == null) {
            sInstance = new GifEncoder();
        }
        return sInstance;
    }

    /**
     * Encodes the frames in order, each shown for delayMs, and returns when the file is complete.
     * Frames that fail to decode are skipped; with no frame at all no file is written, and a
     * failed write deletes the partial file.
     */
    public void encode(String outPath, List<String> framePaths, int delayMs) {
        // Stays null until the first frame decodes, so it also marks that the header has been
        // written and that width and height are set.
        OutputStream out = null;
        int width = 0, height = 0;
        try {
            for (String framePath : framePaths) {
                Bitmap bitmap = BitmapFactory.decodeFile(framePath);
                if (bitmap == null) {
                    LogUtils.error("GifEncoder", "encode: cannot decode " + framePath);
                    continue;
                }
                if (out == null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    out = new BufferedOutputStream(new FileOutputStream(outPath));
                    writeHeader(out, width, height);
                } else if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    bitmap.recycle();
                    bitmap = scaled;
                }
                // One int per pixel in ARGB order with a row stride equal to width; quantize later
                // overwrites these values with colour keys.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                // Recycled before encoding because only the pixel array is needed from here on.
                bitmap.recycle();
                writeFrame(out, pixels, width, height, delayMs);
            }
            if (out != null) {
                // Reached with out set only when at least one frame went out; with no frame, no
                // file was ever created.
                out.write(0x3B); // trailer
                out.close();
            }
        } catch (IOException e) {
            LogUtils.error("GifEncoder", "encode: " + e.getMessage());
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            // The header and some frames may already be on disk, so the partial GIF is removed
            // from outPath.
            new File(outPath).delete();
        }
    }

    /** Header, logical screen without a global colour table, and the NETSCAPE2.0 loop forever block. */
    private static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        out.write(0x70); // no global colour table, 8-bit colour resolution
        out.write(0);    // background colour index
        out.write(0);    // pixel aspect ratio
        // Application extension introducer, label and block size 11, which covers the eleven ASCII
        // bytes of the identifier that follows.
        out.write(new byte[] { 0x21, (byte) 0xFF, 0x0B });
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // A 3-byte sub-block holding id 1 and a little-endian loop count, then the 0 terminator.
        out.write(new byte[] { 0x03, 0x01, 0x00, 0x00, 0x00 }); // loop count 0 = forever
    }

    /** Graphic control extension with the delay, image descriptor, local colour table and data. */
    private static void writeFrame(OutputStream out, int[] pixels, int width, int height, int delayMs)
            throws IOException {
        byte[] indices = new byte[pixels.length];
        byte[] palette = quantize(pixels, indices);
        // Graphic control extension with block size 4 and packed byte 0, so there is no
        // transparency and no disposal method.
        out.write(new byte[] { 0x21, (byte) 0xF9, 0x04, 0x00 });
        // The delay is truncated to hundredths of a second: 95 ms becomes 9, and anything under 10
        // ms becomes 0.
        writeShort(out, delayMs / 10); // in 1/100 s
        out.write(new byte[] { 0x00, 0x00 });
        // Image descriptor at offset 0,0 that covers the whole logical screen.
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0x87); // local colour table of 2^(7+1) entries, not interlaced
        // Always 768 bytes, the 256 RGB triples that the packed byte announces, even when fewer
        // boxes were made.
        out.write(palette);
        writeLzw(out, indices);
    }

    /**
     * Little-endian 16 bits as GIF requires; bits above 65535 are lost, so dimensions and delays
     * must fit.
     */
    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * Median cut over a 15-bit (5 bits per channel) histogram: the box with the widest channel is
     * split at its pixel-count median until there are 256 boxes or nothing left to split. Each box
     * becomes the mean of the real colours in it. Fills indices and returns the 768-byte table.
     */
    private static byte[] quantize(int[] pixels, byte[] indices) {
        // Histogram and per-key channel sums, indexed by the 15-bit key, so each array has 2^15
        // slots.
        int[] count = new int[32768];
        long[] sumR = new long[32768], sumG = new long[32768], sumB = new long[32768];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Keeps the top five bits of each channel: red in bits 10-14, green in 5-9, blue in
            // 0-4. For 0xFFFF8000, red 31 and green 16 give 31<<10 | 16<<5 = 32256; alpha is
            // dropped.
            int key = ((p >> 9) & 0x7C00) | ((p >> 6) & 0x3E0) | ((p >> 3) & 0x1F);
            count[key]++;
            sumR[key] += (p >> 16) & 0xFF;
            sumG[key] += (p >> 8) & 0xFF;
            sumB[key] += p & 0xFF;
            // The caller's pixel array now holds keys, so the ARGB values are gone after this
            // call.
            pixels[i] = key;
        }
        // The distinct keys in ascending order; keys[0, n) stays split into contiguous ranges, one
        // per box, throughout the splitting.
        int[] keys = new int[32768];
        int n = 0;
        for (int key = 0; key < 32768; key++) {
            if (count[key] > 0) {
                keys[n++] = key;
            }
        }
        List<int[]> boxes = new ArrayList<int[]>();
        boxes.add(makeBox(keys, 0, n));
        // Each pass splits the box with the largest channel range, taking the first such box on
        // ties.
        while (boxes.size() < 256) {
            int best = 0;
            for (int i = 1; i < boxes.size(); i++) {
                if (boxes.get(i)[2] > boxes.get(best)[2]) {
                    best = i;
                }
            }
            int[] box = boxes.get(best);
            // A range of 0 in the widest channel means the box holds a single key, so every box is
            // one colour and splitting stops early.
            if (box[2] == 0) {
                break;
            }
            // Sort the box by its widest channel (kept above bit 15 while sorting).
            for (int j = box[0]; j < box[1]; j++) {
                // Puts the chosen 5-bit channel value above bit 15, so the range sorts by that
                // channel first and by the whole key on ties.
                keys[j] |= ((keys[j] >> box[3]) & 0x1F) << 15;
            }
            Arrays.sort(keys, box[0], box[1]);
            long total = 0;
            for (int j = box[0]; j < box[1]; j++) {
                // Strips the sort tag so that keys can index count again.
                keys[j] &= 0x7FFF;
                total += count[keys[j]];
            }
            // Grows the lower half from one key until it holds at least half the pixels, but never
            // past end-1, so both halves stay non-empty. For counts 1,1,8 (total 10) the lower
            // half takes two keys and the upper half one.
            int mid = box[0] + 1;
            long below = count[keys[box[0]]];
            while (mid < box[1] - 1 && below * 2 < total) {
                below += count[keys[mid++]];
            }
            // The lower half replaces the split box in place and the upper half is appended, so
            // box positions, and thus palette indices, follow list order.
            boxes.set(best, makeBox(keys, box[0], mid));
            boxes.add(makeBox(keys, mid, box[1]));
        }
        // Entries beyond boxes.size() stay zero.
        byte[] palette = new byte[768];
        // Maps each key to its palette entry; only keys present in the image are set.
        int[] colourIndex = new int[32768];
        for (int i = 0; i < boxes.size(); i++) {
            int[] box = boxes.get(i);
            long c = 0, r = 0, g = 0, b = 0;
            for (int j = box[0]; j < box[1]; j++) {
                int key = keys[j];
                c += count[key];
                r += sumR[key];
                g += sumG[key];
                b += sumB[key];
                colourIndex[key] = i;
            }
            // Mean of the real 8-bit colours weighted by pixel count; c is never zero because
            // every key in a box occurs at least once.
            palette[i * 3] = (byte) (r / c);
            palette[i * 3 + 1] = (byte) (g / c);
            palette[i * 3 + 2] = (byte) (b / c);
        }
        for (int i = 0; i < pixels.length; i++) {
            // The byte cast keeps the full index because there are at most 256 boxes.
            indices[i] = (byte) colourIndex[pixels[i]];
        }
        return palette;
    }

    /** A box of keys[start, end): {start, end, range of its widest channel, that channel's shift}. */
    private static int[] makeBox(int[] keys, int start, int end) {
        // The range starts at 0 and only a strictly larger span replaces it, so ties go to the
        // lower shift: blue, then green, then red.
        int[] box = { start, end, 0, 0 };
        // Shifts 0, 5 and 10 select blue, green and red inside the key.
        for (int shift = 0; shift <= 10; shift += 5) {
            int min = 31, max = 0;
            for (int j = start; j < end; j++) {
                int v = (keys[j] >> shift) & 0x1F;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            if (max - min > box[2]) {
                box[2] = max - min;
                box[3] = shift;
            }
        }
        return box;
    }

    /**
     * GIF LZW with 8-bit pixels: clear code 256, end code 257, codes from 9 up to 12 bits. A full
     * table (4096 codes) is answered with a clear code and a fresh table.
     */
    private static void writeLzw(OutputStream out, byte[] indices) throws IOException {
        // With minimum code size 8, the clear code is 256 and the end code 257.
        out.write(8); // minimum code size
        BlockWriter bits = new BlockWriter(out);
        // The table as a tree: first child and next sibling of each code, and its last pixel.
        int[] child = new int[4096], sibling = new int[4096], suffix = new int[4096];
        // Only child needs clearing; the suffix and sibling of a code are set when that code is
        // added.
        Arrays.fill(child, -1);
        // 258 is the first free code after clear and end.
        int width = 9, next = 258;
        bits.write(256, width);
        // The current string as a code; a single pixel is its own code, so indices must hold at
        // least one entry.
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int c = indices[i] & 0xFF;
            // Looks among prefix's children for the code of prefix followed by c.
            int code = child[prefix];
            while (code >= 0 && suffix[code] != c) {
                code = sibling[code];
            }
            // The longer string is already in the table, so it keeps growing without any output.
            if (code >= 0) {
                prefix = code;
                continue;
            }
            bits.write(prefix, width);
            // The decoder adds its entries one code later, so the width grows after this code.
            if (next >= (1 << width) && width < 12) {
                width++;
            }
            // The new entry becomes prefix's first child, and earlier children hang off its
            // sibling link.
            if (next < 4096) {
                suffix[next] = c;
                child[next] = -1;
                sibling[next] = child[prefix];
                child[prefix] = next++;
            } else {
                // With 4096 codes in use the table is full: a 12-bit clear code is sent, and both
                // sides restart at width 9 and code 258.
                bits.write(256, width);
                Arrays.fill(child, -1);
                width = 9;
                next = 258;
            }
            // The unmatched pixel starts the next string.
            prefix = c;
        }
        // Emits the last pending string, then applies the same width step so that the end code
        // uses the width the decoder expects.
        bits.write(prefix, width);
        if (next >= (1 << width) && width < 12) {
            width++;
        }
        bits.write(257, width);
        bits.flush();
        // Zero-length sub-block that ends the image data.
        out.write(0); // block terminator
    }

    /** Packs codes least significant bit first into data sub-blocks of at most 255 bytes. */
    private static class BlockWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        /**
         * size counts the bytes in the pending block; bits holds bitCount bits not yet emitted,
         * lowest first.
         */
        private int size, bits, bitCount;

        BlockWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int width) throws IOException {
            // bitCount is under 8 on entry and codes have at most 12 bits, so at most 19 bits are
            // held and the int cannot overflow.
            bits |= code << bitCount;
            bitCount += width;
            while (bitCount >= 8) {
                put(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        private void put(int b) throws IOException {
            // A full block goes out at once behind its length byte.
            block[size++] = (byte) b;
            if (size == 255) {
                out.write(255);
                out.write(block, 0, 255);
                size = 0;
            }
        }

        void flush() throws IOException {
            // A partial last byte is padded with zero bits at its high end.
            if (bitCount > 0) {
                put(bits & 0xFF);
                bits = 0;
                bitCount = 0;
            }
            if (size > 0) {
                out.write(size);
                out.write(block, 0, size);
                size = 0;
            }
        }
    }
}
