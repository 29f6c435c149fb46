/*
 * Describes a class constructor read from a serialized proto message. It keeps the proto, name
 * resolver, type table and version requirement table alongside the descriptor state held by
 * FunctionDescriptorImpl. The accessors hand these back to callers working through
 * DeserializedContext. createSubstitutedCopy carries the same serialized data into each copy, so a
 * substituted constructor still reads names and types from the same tables. A null source falls
 * back to SourceElement.NO_SOURCE.
 */
package deserialized

import names.Name
import descriptors.CallableDescriptor
import descriptors.CallableMemberDescriptor
import descriptors.ClassDescriptor
import descriptors.ConstructorDescriptor
import descriptors.DeclarationDescriptor
import descriptors.SourceElement
import annotationmodel.AnnotationContainer
import descriptorimpl.FunctionDescriptorImpl
import protos.ProtoBufConstructor
import tables.NameResolver
import tables.TypeTable
import tables.VersionRequirementTable

class DeserializedConstructor(
    containingDeclaration: ClassDescriptor,
    original: ConstructorDescriptor?,
    annotations: AnnotationContainer,
    isPrimary: Boolean,
    kind: CallableMemberDescriptor.Kind,
    private val proto: ProtoBufConstructor,
    private val nameResolver: NameResolver,
    private val typeTable: TypeTable,
    private val versionRequirementTable: VersionRequirementTable,
    private val containerSource: NameProvider?,
    source: SourceElement? = null
) : DeserializedClass, FunctionDescriptorImpl(containingDeclaration, original, annotations, isPrimary, kind,
    source ?: SourceElement.NO_SOURCE
) {
    /**
     * Returns the proto message passed in, narrowing the interface's nullable ContainerSource
     * return type to ProtoBufConstructor.
     */
    override fun getContainerSource(): ProtoBufConstructor = proto

    fun getVersionRequirementTable(): VersionRequirementTable = versionRequirementTable

    override fun getTypeTable(): TypeTable = typeTable

    override fun getNameResolver(): NameResolver = nameResolver

    override fun getContainerInfo(): NameProvider? = containerSource

    protected override fun createSubstitutedCopy(
        newOwner: DeclarationDescriptor,
        original: CallableDescriptor?,
        kind: CallableMemberDescriptor.Kind,
        name: Name?,
        annotations: AnnotationContainer,
        source: SourceElement
    ): DeserializedConstructor {
        // Only owner, original, kind, annotations and source change in the copy, and the name
        // argument is ignored. The casts throw if newOwner is not a ClassDescriptor or original is
        // a non-null non-constructor, while a null original passes.
        val descriptor = DeserializedConstructor(
            newOwner as ClassDescriptor,
            original as ConstructorDescriptor?,
            annotations,
            isPrimary,
            kind,
            proto,
            nameResolver,
            typeTable,
            versionRequirementTable,
            containerSource,
            source
        )
        // Hands the copy this constructor's current type parameters before returning it.
        descriptor.initialize(typeParameters)
        return descriptor
    }

    /**
     * These four flags are fixed to false whatever the proto holds.
     */
    override fun isExternal(): Boolean = false

    override fun isInline(): Boolean = false

    override fun isExpect(): Boolean = false

    override fun isActual(): Boolean = false

}
