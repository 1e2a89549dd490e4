/*
 * Provides the platform's actual values for five extension properties on Res, each a map from a
 * name to one kind of resource: drawables, strings, string arrays, plurals and fonts. Each map is
 * created empty on first access and is exposed only through the read-only Map type.
 */
package obravo.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(ExperimentalResourceApi::class)
public actual val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    mutableMapOf<String, DrawableResource>()
}

@OptIn(InternalResourceApi::class, ExperimentalResourceApi::class)
public actual val Res.allStringResources: Map<String, StringResource> by lazy {
    mutableMapOf<String, StringResource>()
}

@OptIn(InternalResourceApi::class, ExperimentalResourceApi::class)
public actual val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>()
}

@OptIn(InternalResourceApi::class, ExperimentalResourceApi::class)
public actual val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>()
}

@OptIn(ExperimentalResourceApi::class)
public actual val Res.allFontResources: Map<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>()
}
