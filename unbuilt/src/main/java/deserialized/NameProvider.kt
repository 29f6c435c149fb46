/*
 * A source element that can also report a display name string.
 */
package deserialized

import descriptors.SourceElement

interface NameProvider : SourceElement {
    fun getDisplayName(): String
}
