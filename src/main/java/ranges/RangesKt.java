/*
 * Non-instantiable class whose public members all come from its superclass.
 */
package ranges;

import meta.KotlinMetadata;

@KotlinMetadata(version = {1, 5, 1}, parts = {"kotlin/ranges/RangesKt__RangesKt", "kotlin/ranges/RangesKt___RangesKt"}, flags = 1, k = 4)
public final class RangesKt extends RangesKt___RangesKt {
    private RangesKt() {
    }
}
