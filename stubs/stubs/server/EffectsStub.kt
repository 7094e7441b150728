// Stand-in for the AI effects server, which no package serves: on the API stand-in's loopback
// server, each effect decodes the picture sent (form field "image", Base64) and answers a picture
// computed from it by a simple transform of its own, as Base64 PNG, with a log_id. A picture that
// does not decode gets an error answer without an image.
package stubs.server

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.util.Base64
import javax.imageio.ImageIO

/** The transforms, by endpoint: each maps a pixel's r, g, b, given the picture's luminance range. */
private val effects: Map<String, (Int, Int, Int, IntRange) -> Triple<Int, Int, Int>> = mapOf(
    // Posterized to four levels a channel.
    "selfie_anime" to { r, g, b, _ -> Triple(r / 64 * 85, g / 64 * 85, b / 64 * 85) },
    // Sepia tones from the luminance.
    "colourize" to { r, g, b, _ ->
        val y = (r * 299 + g * 587 + b * 114) / 1000
        Triple(minOf(255, y + 40), minOf(255, y + 20), y)
    },
    // Inverted.
    "tx_effect" to { r, g, b, _ -> Triple(255 - r, 255 - g, 255 - b) },
    // Cartoon: two levels a channel.
    "style_transfer" to { r, g, b, _ -> Triple(if (r > 127) 255 else 0, if (g > 127) 255 else 0, if (b > 127) 255 else 0) },
    // Contrast stretched over the luminance range.
    "dehaze" to { r, g, b, range ->
        val span = (range.last - range.first).coerceAtLeast(1)
        fun stretch(c: Int) = ((c - range.first) * 255 / span).coerceIn(0, 255)
        Triple(stretch(r), stretch(g), stretch(b))
    }
)

internal fun ApiStubServer.installEffects() {
    for ((name, transform) in effects) {
        json("/effects/$name") { body ->
            val form = body.split('&').filter { it.contains('=') }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val logId = nextLogId++
            val picture = runCatching { ImageIO.read(Base64.getMimeDecoder().decode(form["image"]).inputStream()) }.getOrNull()
            if (picture == null) {
                mapOf("log_id" to logId, "error_code" to 216201, "error_msg" to "image format error")
            } else {
                mapOf("log_id" to logId, "image" to Base64.getEncoder().encodeToString(png(apply(picture, transform))))
            }
        }
    }
}

private fun apply(picture: BufferedImage, transform: (Int, Int, Int, IntRange) -> Triple<Int, Int, Int>): BufferedImage {
    val lum = IntArray(picture.width * picture.height) { i ->
        val rgb = picture.getRGB(i % picture.width, i / picture.width)
        ((rgb shr 16 and 255) * 299 + (rgb shr 8 and 255) * 587 + (rgb and 255) * 114) / 1000
    }
    val range = (lum.minOrNull() ?: 0)..(lum.maxOrNull() ?: 255)
    val out = BufferedImage(picture.width, picture.height, BufferedImage.TYPE_INT_RGB)
    for (y in 0 until picture.height) for (x in 0 until picture.width) {
        val rgb = picture.getRGB(x, y)
        val (r, g, b) = transform(rgb shr 16 and 255, rgb shr 8 and 255, rgb and 255, range)
        out.setRGB(x, y, (r shl 16) or (g shl 8) or b)
    }
    return out
}

private fun png(picture: BufferedImage): ByteArray =
    ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
