/*
 * Joins callable-member descriptor behavior with the deserialized context's table and source
 * accessors.
 */
package deserialized

import descriptors.CallableMemberDescriptor

interface DeserializedClass : CallableMemberDescriptor, DeserializedContext
