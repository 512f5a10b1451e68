/*
 * Turns text into a compressed, checksummed text form and back. encodeString deflates the UTF-8
 * bytes and passes them to format, returning null if anything throws. format maps the bytes to
 * characters with ChineseCodec, puts a version prefix in front, and cuts the result into lines of
 * 19 data characters plus one checksum character, spaced in groups of five. unformat strips the
 * whitespace, checks the prefix and every checksum, and hands the data characters to
 * ChineseCodec.encode; uncompress then inflates them.
 */
package com.ximalaya.ting.kid.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CharCompressor {

    public static String encodeString(String s) {
        try {
            final Compressor tc = new DeflateCompressor();
            return tc.format(tc.compress(s.getBytes("utf-8")));
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 압축 알고리즘을 정의하는 인터페이스
     */
    public static interface Compressor {
        /* raw bytes */
        public byte[] compress(byte[] source);
        public byte[] uncompress(byte[] source);

        /* text form */
        public String format(byte[] source);
        public byte[] unformat(String source);
    }


    /**
     * ZLib라이브러리에 기초한 압축처리
     */
    public static class DeflateCompressor implements Compressor {

        /**
         * Integer ceiling for positive y: ceilDiv(45, 19) is 3.
         */
        private static int ceilDiv(int x, int y) {
            return x / y + (x % y > 0 ? 1 : 0);
        }

        /**
         * Hashes all but the last offset characters with a base-31 rolling sum and maps the sum,
         * modulo 256, through ChineseCodec.charAt. With offset 1 it skips the final slot, where
         * the checksum sits, so format and unformat hash the same data characters.
         */
        private static char checksumChar(char[] bytes, int offset) {
            int sum = 0;
            for(int i = 0;i < bytes.length - offset; i++) {
                sum = sum * 31 + bytes[i];
            }
            return ChineseCodec.charAt(Math.abs(sum) % 256);
        }

        /**
         * 압축 버전 접두사를 돌려주기
         */
        private String versionPrefix() {
            // Every formatted string starts with this character; unformat rejects any other start.
            return String.valueOf(ChineseCodec.charAt(1));
        }

        /**
         * 데이터를 압축하기
         */
        public byte[] compress(byte[] source) {

            // Uses the highest compression level. Output is collected 256 bytes at a time until
            // the deflater reports finished, and end then frees its native state.
            final Deflater compressor = new Deflater(Deflater.BEST_COMPRESSION);

            compressor.setInput(source);
            compressor.finish();

            final byte[] buf = new byte[256];
            final ByteArrayOutputStream output = new ByteArrayOutputStream(buf.length);
            while(!compressor.finished()) {
                final int compressed = compressor.deflate(buf);
                output.write(buf, 0, compressed);
            }
            compressor.end();

            return output.toByteArray();
        }

        /**
         * 코드화하기
         */
        public String format(byte[] source) {

            String encoded = ChineseCodec.decode(source);

            char[] chars = (versionPrefix() + encoded).toCharArray();
            int length = chars.length;
            // Example: 45 characters make chunks of 19, 19 and 7, each with a checksum appended,
            // so 48 characters in all.
            int numberOfChunks = ceilDiv(length, 19);
            char[][] chunked = new char[numberOfChunks][];
            for(int ci = 0; ci < numberOfChunks; ci++) {
                int dataLen = (ci == numberOfChunks - 1) ? (length - ci * 19) : 19;
                char[] chunk = new char[dataLen + 1];
                System.arraycopy(chars, ci * 19, chunk, 0, dataLen);
                // The checksum slot is still zero when hashed, and offset 1 leaves it out.
                chunk[dataLen] = checksumChar(chunk, 1);
                chunked[ci] = chunk;
            }

            StringBuilder sb = new StringBuilder();
            for(int ci = 0; ci < numberOfChunks; ci++) {
                char[] chunk = chunked[ci];
                for(int i = 0; i < chunk.length; i++) {
                    sb.append(chunk[i]);
                    // A space follows every fifth character of a chunk, and each chunk ends with a
                    // newline; unformat removes both.
                    if(i % 5 == 4) sb.append(" ");
                }
                sb.append("\n");
            }

            return sb.toString();
        }

        /**
         * 압축을 풀기
         */
        public byte[] uncompress(byte[] source) {

            final Inflater decompressor = new Inflater();
            decompressor.setInput(source);
            final byte[] buf = new byte[256];
            final ByteArrayOutputStream output = new ByteArrayOutputStream(buf.length);

            try {
                while(!decompressor.finished()) {
                    int l = decompressor.inflate(buf);
                    // A zero return means the inflater needs more input or a dictionary. Stopping
                    // here keeps truncated data from looping forever and returns what was inflated
                    // so far.
                    if(l == 0) break;
                    output.write(buf, 0, l);
                }
            } catch(DataFormatException e) {
                e.printStackTrace();
                // Corrupt data yields an empty array instead of an exception.
                return new byte[0];
            } finally {
                decompressor.end();
            }
            return output.toByteArray();
        }

        /**
         * 코드 가져오기
         */
        public byte[] unformat(String source) {

            source = source.replace("\n", "").replace("\r", "").replace(" ", "");
            if(!source.startsWith(versionPrefix())) throw new IllegalStateException("unformat not support version.");

            char[] chars = source.toCharArray();
            int length = chars.length;
            // Each full chunk is 20 characters, 19 data plus one checksum; the 48 characters from
            // the format example give 3 chunks and 45 saved characters.
            int numberOfChunks = ceilDiv(length, 20);

            // data without the checksum chars
            char[] saved = new char[length - numberOfChunks];
            for(int ci = 0; ci < numberOfChunks; ci++) {
                int dataLen = (ci == numberOfChunks - 1) ? (length - ci * 20) : 20;
                char[] chunk = new char[dataLen];
                System.arraycopy(chars, ci * 20, chunk, 0, dataLen);

                // verify checksum
                char check = checksumChar(chunk, 1);
                // Any mismatch throws, so one changed character rejects the whole string.
                if(check != chunk[dataLen - 1]) {
                    throw new IllegalStateException("unformat valid code error " + String.valueOf(chunk));
                }
                System.arraycopy(chunk, 0, saved, ci * 19, dataLen - 1);
            }

            // The prefix is stripped only after all checksums pass, since it is part of the first
            // chunk's data.
            return ChineseCodec.encode(String.valueOf(saved).substring(versionPrefix().length()));
        }
    }
}
