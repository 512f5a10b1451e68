/*
 * Builds the fixed 44-byte header that goes at the start of a WAV file from the lengths, sample
 * rate, channel count and byte rate the caller passes. The method derives none of these values
 * from another, so the caller must pass values that agree.
 */
package com.galnevex.kid.recorder.io;

public class WavHeader {
    /**
     * 生成 wav 文件头
     * @param mDataLength data 块长度
     * @param totalDataLen RIFF 块长度
     * @param mSampleRateInHz 采样率
     * @param channels 声道数
     * @param byteRate 字节率
     * @return 44 字节的文件头
     */
    public static byte[] buildWavHeader(long mDataLength, long totalDataLen, long mSampleRateInHz, int channels, long byteRate) {
        byte[] header = new byte[44];
        header[0] = 82;
        header[1] = 73;
        header[2] = 70;
        header[3] = 70;
        // Each length is stored as four bytes, lowest first: the value is shifted by 0, 8, 16 and
        // 24 bits and masked to 8 bits. A rate of 16000 gives 128, 62, 0, 0, and any bits above
        // the lowest 32 are dropped.
        header[4] = (byte) ((int) (totalDataLen & 255));
        header[5] = (byte) ((int) ((totalDataLen >> 8) & 255));
        header[6] = (byte) ((int) ((totalDataLen >> 16) & 255));
        header[7] = (byte) ((int) ((totalDataLen >> 24) & 255));
        header[8] = 87;
        header[9] = 65;
        header[10] = 86;
        header[11] = 69;
        header[12] = 102;
        header[13] = 109;
        header[14] = 116;
        header[15] = 32;
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;
        header[21] = 0;
        header[22] = (byte) channels;
        header[23] = 0;
        header[24] = (byte) ((int) (mSampleRateInHz & 255));
        header[25] = (byte) ((int) ((mSampleRateInHz >> 8) & 255));
        header[26] = (byte) ((int) ((mSampleRateInHz >> 16) & 255));
        header[27] = (byte) ((int) ((mSampleRateInHz >> 24) & 255));
        header[28] = (byte) ((int) (byteRate & 255));
        header[29] = (byte) ((int) ((byteRate >> 8) & 255));
        header[30] = (byte) ((int) ((byteRate >> 16) & 255));
        header[31] = (byte) ((int) ((byteRate >> 24) & 255));
        // Twice the channel count, so one channel gives 2 and two channels give 4.
        header[32] = (byte) (2 * channels);
        header[33] = 0;
        header[34] = 16;
        header[35] = 0;
        header[36] = 100;
        header[37] = 97;
        header[38] = 116;
        header[39] = 97;
        header[40] = (byte) ((int) (mDataLength & 255));
        header[41] = (byte) ((int) ((mDataLength >> 8) & 255));
        header[42] = (byte) ((int) ((mDataLength >> 16) & 255));
        header[43] = (byte) ((int) ((mDataLength >> 24) & 255));
        return header;
    }
}
