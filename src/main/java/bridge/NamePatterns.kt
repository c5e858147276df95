/* Pattern of a name start that initials must not cut: a combining mark (vowel sign, virama) joined to the letters before it. */
package bridge

import java.util.regex.Pattern

object NamePatterns {
    val prefixPattern: Pattern = Pattern.compile("\\p{M}")
}
