/*
 * Holds annotations that are computed only when first needed, through a lazy value created by the
 * storage manager.
 */
package deserialized

import names.FqName
import annotationmodel.AnnotationContainer
import annotationmodel.AnnotationItem
import storage.StorageManager

open class LazyAnnotations(storageManager: StorageManager, compute: () -> List<AnnotationItem>) :
    AnnotationContainer {
    /**
     * Nothing runs at construction; compute is wrapped and deferred until annotationList is first
     * read.
     */
    private val annotationsValue = storageManager.createLazyValue(compute)

    private val annotationList: List<AnnotationItem>
        get() = annotationsValue()

    /**
     * Defers to the AnnotationContainer default for this lookup.
     */
    override fun findAnnotation(fqName: FqName): AnnotationItem? {
        return super.findAnnotation(fqName)
    }

    override fun hasAnnotation(fqName: FqName): Boolean {
        return super.hasAnnotation(fqName)
    }

    /**
     * isEmpty and iterator both read annotationList, so either call can trigger the deferred
     * computation.
     */
    override fun isEmpty(): Boolean {
        return annotationList.isEmpty()
    }

    override fun iterator(): Iterator<AnnotationItem> {
        return annotationList.iterator()
    }
}
