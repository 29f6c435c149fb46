/*
 * Declares what deserialized descriptors expose: an optional container source, a type table, a
 * name resolver and an optional name provider.
 */
package deserialized

import descriptors.DeclarationDescriptor
import descriptors.DescriptorWithSource
import containers.ContainerSource
import tables.NameResolver
import tables.TypeTable

interface DeserializedContext : DeclarationDescriptor, DescriptorWithSource {
    fun getContainerSource(): ContainerSource?

    fun getTypeTable(): TypeTable

    fun getNameResolver(): NameResolver

    fun getContainerInfo(): NameProvider?
}
