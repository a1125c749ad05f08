/*
 * Groups small device helpers in a singleton: an email regex, the device model, system string
 * lookup and a photo loader that shrinks large images. The loader reads the file twice, first only
 * its bounds to choose a scale factor, then the full bitmap, which it resizes by that factor.
 */
package app.ext

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import java.util.regex.Pattern

@Instrumented
object DeviceHelper {


    /**
     * Accepts 1 to 256 listed characters, then "@", a label starting with a letter or digit, and
     * at least one dot-separated label of 2 to 64 characters.
     */
    val emailPattern: Pattern =
            Pattern.compile("^[a-zA-Z0-9\\`\\!\\?\\#\\$\\&\\*\\/\\^\\`\\{\\}\\|\\=\\.\\_\\%\\+\\-]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{1,63}" +
                    ")+")

    /**
     * Spaces become underscores, so "Pixel 7" yields "Pixel_7".
     */
    fun getDeviceModel() = Build.MODEL?.replace(" ", "_") ?: "UNKNOWN"


    fun getSystemString(id: Int) = Resources.getSystem().getString(id)

    fun loadScaledBitmap(photoPath: String): Bitmap {

        val options: BitmapFactory.Options = BitmapFactory.Options().apply {
            // First decode with inJustDecodeBounds=true to check dimensions
            inJustDecodeBounds = true
        }
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // kept.
        BitmapFactoryInstrumentation.decodeFile(photoPath, options)

        /* How much are we scaling the image */
        val scale: Double =
            when {
                // Tall image capped at 4000 high, e.g. 3000x6000 gives 4000/6000 ≈ 0.667 and a
                // 2000x4000 result.
                options.outHeight > options.outWidth && options.outHeight > 4000 -> 4000.0/options.outHeight
                options.outWidth > options.outHeight && options.outWidth > 2000 -> 2000.0/options.outWidth
                else -> {
                    // Square images, and any within their limit, keep their size.
                    1.0
                }
            }

        /* Read the image file into a bitmap */
        val tmp = BitmapFactoryInstrumentation.decodeFile(photoPath)

        /* Scale the bitmap image */
        return Bitmap.createScaledBitmap(
                tmp,
                (tmp.width * scale).toInt(),
                (tmp.height * scale).toInt(),
                true)
    }


}
