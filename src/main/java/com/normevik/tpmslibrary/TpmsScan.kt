/*
 * Formats a byte array as uppercase, space-separated, two-digit hex text.
 */
package com.normevik.tpmslibrary

import java.util.Locale

fun byte2HexStr(bytes: ByteArray?): String? {
    if (bytes == null) return ""
    val stringBuilder = StringBuilder()
    for (item in bytes) {
        // Masking with 0xFF turns a negative byte such as -1 into ff rather than ffffffff.
        val str = Integer.toHexString((item.toInt() and 0xFF))
        // pad single-digit values to two hex characters
        if (str.length == 1) {
            stringBuilder.append("0")
        }
        stringBuilder.append(str)
        // The last byte also gets a space, so {0x0A, 0xFF} yields "0A FF ".
        stringBuilder.append(" ")
    }
    return stringBuilder.toString().toUpperCase(Locale.getDefault())
}
