package pair;

/**
 * Two values kept together, such as the feedback info's gift package and mail address.
 */
public class ValuePair<F, S> {
    public final F first;
    public final S second;

    public ValuePair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
