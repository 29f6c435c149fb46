/*
 * A source element that also carries a MetadataInfo value as metadata.
 */
package metadata

import descriptors.SourceElement
import metadatainfo.MetadataInfo

interface MetadataHolder : SourceElement {
    val metadata: MetadataInfo
}
