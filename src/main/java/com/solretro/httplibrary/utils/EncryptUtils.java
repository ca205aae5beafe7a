/*
 * Static helpers that hash a string to a lowercase hex MD5 digest and draw a random integer from
 * an inclusive range, returned as decimal text.
 */
package com.solretro.httplibrary.utils;

import java.security.MessageDigest;
import java.util.Random;

public class EncryptUtils {


    public static String getMD5(String str) {
        //结果
        byte[] secretBytes;
        try {
            //获取摘要器MessageDigest
            MessageDigest md = MessageDigest.getInstance("MD5");
            //通过摘要器对字符串的二进制字节数组进行hash计算
            secretBytes = md.digest(str.getBytes());
            StringBuilder sb = new StringBuilder(40);
            for (byte bt : secretBytes) {
                // A byte below 0x10 would print as one digit, so a 0 is prepended; 0x0a becomes
                // "0a", keeping the digest at 32 characters.
                if ((bt & 0xff) >> 4 == 0) {
                    sb.append("0").append(Integer.toHexString(bt & 0xff));
                } else {
                    sb.append(Integer.toHexString(bt & 0xff));
                }
            }
            return sb.toString();
        } catch (Exception ignored) {

        }
        // Reached only when hashing throws, including for a null str.
        return null;
    }

    /**
     * 获取一个随机数
     *
     * @param min min
     * @param max max
     * @return 随机数
     */
    public static String getRandom(int min, int max) {
        // Adding 1 makes max reachable: min 1000, max 9999 gives nextInt(9000), so 1000 to 9999.
        return String.valueOf(min + new Random().nextInt(max - min + 1));
    }
}
