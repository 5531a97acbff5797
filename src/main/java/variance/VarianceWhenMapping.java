/*
 * Holds two lookup tables indexed by Variance ordinal, each with its own case numbering, so
 * different switch sites can use different orders.
 */
package variance;

import meta.KotlinMetadata;

// Maps Variance constants to switch case indices.
@KotlinMetadata(version = {1, 5, 1}, k = 3)
public final class VarianceWhenMapping {
    // In the first table IN is 1, INVARIANT is 2 and OUT is 3.
    public static final int[] $SwitchMap$variance$Variance = new int[Variance.values().length];
    public static final int[] $SwitchMap$variance$Variance$;

    static {
        $SwitchMap$variance$Variance[Variance.IN.ordinal()] = 1;
        $SwitchMap$variance$Variance[Variance.INVARIANT.ordinal()] = 2;
        $SwitchMap$variance$Variance[Variance.OUT.ordinal()] = 3;
        // In the second table INVARIANT is 1, IN is 2 and OUT is 3; any constant left unset reads
        // 0.
        $SwitchMap$variance$Variance$ = new int[Variance.values().length];
        $SwitchMap$variance$Variance$[Variance.INVARIANT.ordinal()] = 1;
        $SwitchMap$variance$Variance$[Variance.IN.ordinal()] = 2;
        $SwitchMap$variance$Variance$[Variance.OUT.ordinal()] = 3;
    }
}
