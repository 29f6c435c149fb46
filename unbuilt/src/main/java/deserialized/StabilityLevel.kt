/*
 * Lists a stable level and two unstable ones, FIR and IR.
 */
package deserialized

enum class StabilityLevel {
    STABLE,
    FIR_UNSTABLE,
    IR_UNSTABLE,
}
