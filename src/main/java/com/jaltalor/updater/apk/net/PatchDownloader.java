/*
 * Reuses ApkDownloader's thread, temporary file and MD5 check for the patch itself, then overrides
 * complete to rebuild the full APK. complete checks the old APK and runs BsPatch into a ".patched"
 * file beside the save path. It then checks the result and hands it to the base complete, which
 * renames it into place. BsPatch reads the header, opens the three bzip2 blocks, and walks control
 * triples that add diff bytes to old bytes and copy extra bytes until the new size is reached.
 */
package com.jaltalor.updater.apk.net;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Downloads an incremental package (a BSDIFF40 patch) and applies it to the installed APK. The
 * installed APK must match the old MD5, and the built APK must match the new MD5.
 */
public class PatchDownloader extends ApkDownloader {
    /**
     * Used for failures in finding or checking the old APK and in applying the patch; it fills the
     * gap between the base codes 103 and 105.
     */
    public static final int ERROR_PATCH = 104;

    private File oldApkFile;
    private String oldApkMd5;
    private String newApkMd5;

    public void setOldApkFile(File oldApkFile) {
        this.oldApkFile = oldApkFile;
    }

    public void setOldApkMd5(String oldApkMd5) {
        this.oldApkMd5 = oldApkMd5;
    }

    public void setNewApkMd5(String newApkMd5) {
        this.newApkMd5 = newApkMd5;
    }

    @Override
    protected void complete(File patchFile, File saveFile) throws DownloadException, IOException {
        try {
            // A missing old file, an old MD5 mismatch, or an unreadable old file (fileMd5 returns
            // null) all fail as ERROR_PATCH. A null or empty oldApkMd5 skips the MD5 check.
            if (oldApkFile == null || !oldApkFile.exists()) {
                throw new DownloadException(ERROR_PATCH, "old apk not found.");
            }
            if (oldApkMd5 != null && !oldApkMd5.isEmpty() && !oldApkMd5.equalsIgnoreCase(fileMd5(oldApkFile))) {
                throw new DownloadException(ERROR_PATCH, "old apk md5 not match.");
            }
            // The new APK is built beside the save path rather than over it, so a failed patch
            // leaves any earlier file at the save path untouched.
            File newFile = new File(saveFile.getAbsolutePath() + ".patched");
            try {
                BsPatch.apply(oldApkFile, patchFile, newFile);
            } catch (IOException e) {
                // Any IOException from patching, such as a bad header or a truncated block,
                // becomes ERROR_PATCH and removes the partial output.
                newFile.delete();
                throw new DownloadException(ERROR_PATCH, "patch failure: " + e.getMessage());
            }
            // A wrongly rebuilt APK is reported as ERROR_MD5, like a wrong download, and not as
            // ERROR_PATCH.
            if (newApkMd5 != null && !newApkMd5.isEmpty() && !newApkMd5.equalsIgnoreCase(fileMd5(newFile))) {
                newFile.delete();
                throw new DownloadException(ERROR_MD5, "new apk md5 not match.");
            }
            super.complete(newFile, saveFile);
        } finally {
            // The patch file is removed on both success and failure; on failure the base start()
            // also deletes it.
            patchFile.delete();
        }
    }

    /**
     * Applies a BSDIFF40 patch: a 32 byte header, then bzip2 compressed control, diff and extra
     * blocks.
     */
    static final class BsPatch {
        private static final int CHUNK = 64 * 1024;

        static void apply(File oldFile, File patchFile, File newFile) throws IOException {
            // A patch shorter than 32 bytes makes readFully throw EOFException, which complete
            // turns into ERROR_PATCH.
            byte[] header = new byte[32];
            long patchLength = patchFile.length();
            DataInputStream headerIn = new DataInputStream(new FileInputStream(patchFile));
            try {
                headerIn.readFully(header);
            } finally {
                headerIn.close();
            }
            if (!"BSDIFF40".equals(new String(header, 0, 8, "US-ASCII"))) {
                throw new IOException("not a BSDIFF40 patch");
            }
            long ctrlLength = offtin(header, 8);
            long diffLength = offtin(header, 16);
            long newSize = offtin(header, 24);
            // The block lengths must fit in the file. E.g. ctrlLength 100 and diffLength 500 in a
            // 1000-byte patch give the control block at 32..131, diff at 132..631 and extra at
            // 632..999.
            if (ctrlLength < 0 || diffLength < 0 || newSize < 0 || 32 + ctrlLength + diffLength > patchLength) {
                throw new IOException("corrupt patch header");
            }
            // Each compressed block is read whole into memory, then decompressed piece by piece as
            // the loop reads from it.
            InputStream ctrlIn = openBlock(patchFile, 32, ctrlLength);
            InputStream diffIn = openBlock(patchFile, 32 + ctrlLength, diffLength);
            InputStream extraIn = openBlock(patchFile, 32 + ctrlLength + diffLength, patchLength - 32 - ctrlLength - diffLength);
            RandomAccessFile old = new RandomAccessFile(oldFile, "r");
            OutputStream out = new BufferedOutputStream(new FileOutputStream(newFile));
            try {
                long oldSize = old.length();
                long oldPos = 0;
                long newPos = 0;
                byte[] ctrl = new byte[24];
                byte[] buffer = new byte[CHUNK];
                byte[] oldBuffer = new byte[CHUNK];
                // Each control triple holds diffCount, extraCount and seek. A triple that would
                // write past newSize is rejected, so the loop ends with exactly newSize bytes
                // written.
                while (newPos < newSize) {
                    readFully(ctrlIn, ctrl, 24);
                    long diffCount = offtin(ctrl, 0);
                    long extraCount = offtin(ctrl, 8);
                    long seek = offtin(ctrl, 16);
                    if (diffCount < 0 || extraCount < 0 || newPos + diffCount + extraCount > newSize) {
                        throw new IOException("corrupt patch control");
                    }
                    // New bytes = diff bytes + old bytes at the same offset (where old exists).
                    long remaining = diffCount;
                    while (remaining > 0) {
                        int count = (int) Math.min(CHUNK, remaining);
                        readFully(diffIn, buffer, count);
                        readOld(old, oldSize, oldPos, oldBuffer, count);
                        for (int i = 0; i < count; i++) {
                            // Byte addition wraps modulo 256, e.g. diff 0x05 plus old 0xFE gives
                            // 0x03.
                            buffer[i] += oldBuffer[i];
                        }
                        out.write(buffer, 0, count);
                        // Only the diff phase consumes old bytes; extra bytes are copied without
                        // moving oldPos.
                        oldPos += count;
                        remaining -= count;
                    }
                    newPos += diffCount;
                    remaining = extraCount;
                    while (remaining > 0) {
                        int count = (int) Math.min(CHUNK, remaining);
                        readFully(extraIn, buffer, count);
                        out.write(buffer, 0, count);
                        remaining -= count;
                    }
                    newPos += extraCount;
                    // seek may be negative and can move oldPos before 0 or past the end; readOld
                    // then supplies zeros for those positions.
                    oldPos += seek;
                }
            } finally {
                // Flushes and closes the output before the inputs, so the new file is complete
                // once apply returns.
                out.close();
                old.close();
                ctrlIn.close();
                diffIn.close();
                extraIn.close();
            }
        }

        /**
         * Reads count old bytes from pos; bytes outside the old file read as 0.
         */
        private static void readOld(RandomAccessFile old, long oldSize, long pos, byte[] buffer, int count) throws IOException {
            for (int i = 0; i < count; i++) {
                buffer[i] = 0;
            }
            // E.g. pos -3, count 10 and oldSize 5 give start 0 and end 5. Old bytes 0..4 land in
            // buffer[3..7], while buffer[0..2] and buffer[8..9] stay 0.
            long start = Math.max(pos, 0);
            long end = Math.min(pos + count, oldSize);
            if (start < end) {
                old.seek(start);
                old.readFully(buffer, (int) (start - pos), (int) (end - start));
            }
        }

        private static InputStream openBlock(File patchFile, long offset, long length) throws IOException {
            byte[] block = new byte[(int) length];
            RandomAccessFile file = new RandomAccessFile(patchFile, "r");
            try {
                file.seek(offset);
                file.readFully(block);
            } finally {
                file.close();
            }
            return new BZip2CompressorInputStream(new ByteArrayInputStream(block));
        }

        private static void readFully(InputStream in, byte[] buffer, int count) throws IOException {
            int read = 0;
            // Loops because a decompressing stream may return fewer bytes than asked. Running out
            // before count bytes means the patch is truncated.
            while (read < count) {
                int n = in.read(buffer, read, count - read);
                if (n < 0) {
                    throw new IOException("unexpected end of patch");
                }
                read += n;
            }
        }

        /**
         * bsdiff's sign-magnitude little-endian 64 bit number.
         */
        private static long offtin(byte[] buf, int offset) {
            // Bytes 0..6 and the low 7 bits of byte 7 hold the magnitude, and the top bit of byte
            // 7 is the sign. E.g. 2C 01 00 00 00 00 00 80 gives -300.
            long y = buf[offset + 7] & 0x7F;
            for (int i = 6; i >= 0; i--) {
                y = (y << 8) | (buf[offset + i] & 0xFF);
            }
            return (buf[offset + 7] & 0x80) != 0 ? -y : y;
        }
    }
}
