package util

import java.nio.charset.Charset

/**
 * The charset the session token's signing key is read in.
 */
object CharsetHolder {
    val charset: Charset = Charsets.UTF_8
}
