/*
 * Pairs each MIME string with an integer type whose values are distinct powers of two, and
 * converts either form back to an entry.
 */
package com.dalvatra.voyage.enums

enum class BoomMime(val type: Int, val content: String) {

    JPG(1, "image/jpeg"),
    PNG(2, "image/png"),
    GIF(4, "image/gif"),
    WEBP(8, "image/webp"),
    IMAGE_TOTAL(16, "image/*"),
    TXT(32, "text/plain"),
    NONE_TYPE(256, "application/octet-stream");

    companion object {

        // 根据type转换为对应的BoomMime，未匹配时为NONE_TYPE
        fun translateByType(type: Int): BoomMime = when (type) {
            JPG.type -> JPG
            PNG.type -> PNG
            GIF.type -> GIF
            WEBP.type -> WEBP
            TXT.type -> TXT
            else -> NONE_TYPE
        }

        fun translateByString(string: String): BoomMime {
            return when (string) {
                JPG.content -> JPG
                PNG.content -> PNG
                GIF.content -> GIF
                WEBP.content -> WEBP
                TXT.content -> TXT
                else -> NONE_TYPE
            }
        }
    }
}
