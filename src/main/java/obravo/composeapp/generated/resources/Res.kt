/*
 * Res resolves resource paths against the fixed prefix
 * composeResources/obravo.composeapp.generated.resources/, either reading the file's bytes in a
 * suspend call or returning its URI string.
 */
package obravo.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(ExperimentalResourceApi::class)
object Res {
    /**
     * For example, readBytes("files/a.txt") reads
     * composeResources/obravo.composeapp.generated.resources/files/a.txt, so path should not start
     * with a slash.
     */
    public suspend fun readBytes(path: String): ByteArray =
        readResourceBytes("composeResources/obravo.composeapp.generated.resources/" + path)

    public fun getUri(path: String): String =
        getResourceUri("composeResources/obravo.composeapp.generated.resources/" + path)

    public object drawable

    public object string

    public object array

    public object plurals

    public object font
}
