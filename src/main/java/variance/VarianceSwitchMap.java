/*
 * Static table indexed by Variance ordinal, giving INVARIANT 1, IN 2 and OUT 3, so that code can
 * switch on a Variance through int cases; any unset entry reads 0.
 */
package variance;

import meta.KotlinMetadata;

// Maps Variance constants to switch case indices.
@KotlinMetadata(version = {1, 5, 1}, k = 3)
public final class VarianceSwitchMap {
    public static final int[] $SwitchMap$variance$Variance = new int[Variance.values().length];

    static {
        $SwitchMap$variance$Variance[Variance.INVARIANT.ordinal()] = 1;
        $SwitchMap$variance$Variance[Variance.IN.ordinal()] = 2;
        $SwitchMap$variance$Variance[Variance.OUT.ordinal()] = 3;
    }
}
