/*
 * Non-instantiable class with no members of its own; its public members all come from its
 * superclass.
 */
package time;

import meta.KotlinMetadata;

@KotlinMetadata(version = {1, 5, 1}, parts = {"kotlin/time/DurationUnitKt__DurationUnitJvmKt", "kotlin/time/DurationUnitKt__DurationUnitKt"}, flags = 1, k = 4)
public final class DurationUnitKt extends DurationUnitKt__DurationUnitKt {
    private DurationUnitKt() {
    }
}
