/*
 * Turns strings into byte arrays and back through a fixed 256-entry character table, one byte per
 * character. encode looks up each character's table index with indexOf and shifts it down by 128,
 * so index 0 becomes byte -128 and index 255 becomes byte 127. decode shifts each byte back up by
 * 128 to index the same table, so a string made only of table characters survives a round trip
 * unchanged. charAt and indexOf expose the raw table lookup in both directions.
 */
package com.ximalaya.ting.kid.util;

public class ChineseCodec {

    // Maps each byte value (offset by 128) to a character
    private static final char[] CHAR_TABLE = new char[]{
            '\u5efa', '\u5229', '\u8d77', '\u91cf', '\u4efb', '\u88ab', '\u6765', '\u770b', '\u4e94',
            '\u51fa', '\u90e8', '\u996d', '\u4e5f', '\u548c', '\u5c55', '\u5916', '\u4e8c', '\u4ee5',
            '\u4f4d', '\u897f', '\u95f4', '\u6570', '\u76f8', '\u7ea7', '\u56de', '\u5c71', '\u6761',
            '\u5929', '\u5f0f', '\u8fdb', '\u5de5', '\u6210', '\u4e2d', '\u65b9', '\u5173', '\u901a',
            '\u65b0', '\u671f', '\u7b49', '\u628a', '\u505a', '\u624b', '\u8c61', '\u7ba1', '\u5c06',
            '\u5b83', '\u660e', '\u8981', '\u8fc7', '\u8f83', '\u6837', '\u4e1a', '\u5475', '\u4e86',
            '\u5411', '\u4e24', '\u6307', '\u738b', '\u5ea6', '\u8fd8', '\u679c', '\u5468', '\u56db',
            '\u8868', '\u4ef6', '\u4e49', '\u4e48', '\u54c8', '\u533a', '\u798f', '\u91cc', '\u4e00',
            '\u5e38', '\u610f', '\u8ba1', '\u5bb6', '\u7136', '\u5b50', '\u5b9e', '\u79cd', '\u5f62',
            '\u5148', '\u9a6c', '\u6c11', '\u57fa', '\u9ad8', '\u9898', '\u5b66', '\u5316', '\u6d3b',
            '\u563f', '\u5f88', '\u5979', '\u95ee', '\u4e5d', '\u793e', '\u662f', '\u5219', '\u56e0',
            '\u4e2a', '\u4ee3', '\u6700', '\u603b', '\u8fd9', '\u80fd', '\u8001', '\u5218', '\u7acb',
            '\u672c', '\u81ea', '\u4e09', '\u7ec4', '\u540e', '\u7ea2', '\u5728', '\u522b', '\u4e0a',
            '\u4e50', '\u4eec', '\u8fb9', '\u53ca', '\u4e0d', '\u6c14', '\u4e0e', '\u800c', '\u6c34',
            '\u7531', '\u5185', '\u5fc5', '\u597d', '\u5b9a', '\u5236', '\u8bf4', '\u7269', '\u7a0b',
            '\u5408', '\u9648', '\u62c9', '\u591a', '\u4e3a', '\u5e72', '\u96c5', '\u6708', '\u6c42',
            '\u7ed3', '\u745e', '\u6cd5', '\u7528', '\u5174', '\u4eba', '\u5e76', '\u4e8e', '\u60c5',
            '\u529b', '\u884c', '\u7684', '\u6216', '\u5c0f', '\u90a3', '\u4f7f', '\u51b3', '\u4e4b',
            '\u4ece', '\u6bd4', '\u5e94', '\u4f46', '\u54c1', '\u5982', '\u7406', '\u7b2c', '\u5927',
            '\u4e0b', '\u5206', '\u6587', '\u5c11', '\u5168', '\u5fc3', '\u7279', '\u751f', '\u6b21',
            '\u8def', '\u5458', '\u60f3', '\u5c31', '\u559c', '\u7ebf', '\u89d2', '\u53bb', '\u6b64',
            '\u6d41', '\u89c1', '\u5e73', '\u91cd', '\u4f53', '\u7740', '\u5df2', '\u5934', '\u4f5c',
            '\u65e5', '\u53d1', '\u5f20', '\u4ea7', '\u5f3a', '\u52a0', '\u5230', '\u6ca1', '\u516c',
            '\u7edf', '\u4f1a', '\u63a5', '\u65f6', '\u4e9b', '\u6240', '\u4f60', '\u6211', '\u76f4',
            '\u540c', '\u65e0', '\u77e5', '\u6d77', '\u7535', '\u8d28', '\u8bbe', '\u8fd0', '\u5f97',
            '\u89e3', '\u5e74', '\u63d0', '\u53ea', '\u90fd', '\u957f', '\u6709', '\u8bba', '\u4e8b',
            '\u9762', '\u52a8', '\u70b9', '\u6839', '\u53d8', '\u7f8e', '\u4ed6', '\u539f', '\u7cfb',
            '\u53ef', '\u524d', '\u5f53', '\u6b63', '\u8005', '\u5404', '\u751c', '\u53c8', '\u4e3b',
            '\u6599', '\u56fe', '\u5bf9', '\u5f00',
    };

    /**
     * Produces one byte per UTF-16 char of the text; a null text throws NullPointerException at
     * length().
     */
    public static byte[] encode(String text) {
        byte[] bytes = new byte[text.length()];
        char[] chars = text.toCharArray();
        for (int i = 0; i < bytes.length; i++) {
            // Example: index 5 gives byte -123. A character missing from the table gets index -1,
            // and (byte)(-129) wraps to 127, so it decodes as the table's last entry instead of
            // itself.
            bytes[i] = (byte) (indexOf(chars[i]) - 128);
        }
        return bytes;
    }

    public static String decode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte aByte : bytes) {
            // Every byte value -128..127 maps to a valid index 0..255, so decode never goes out of
            // bounds.
            sb.append(CHAR_TABLE[128 + aByte]);
        }
        return sb.toString();
    }

    /**
     * No range check: an index outside 0..255 throws ArrayIndexOutOfBoundsException.
     */
    public static char charAt(int index) {
        return CHAR_TABLE[index];
    }

    /**
     * Linear scan returning the first matching position, or -1 when the character is absent.
     */
    public static int indexOf(char c) {
        for (int i = 0; i < CHAR_TABLE.length; i++) {
            if (CHAR_TABLE[i] == c) {
                return i;
            }
        }
        return -1;
    }

}
