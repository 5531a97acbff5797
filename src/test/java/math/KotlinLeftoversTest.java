/*
 * Checks values read through plain fields and reflection: a constant equal to Math.PI, switch-map
 * arrays that turn Variance ordinals into case numbers, two resource ids, and the KotlinMetadata
 * and SinceVersion annotations kept at run time.
 */
package math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import meta.KotlinMetadata;
import meta.SinceVersion;
import org.junit.Test;
import variance.Variance;
import variance.VarianceSwitchMap;
import variance.VarianceWhenMapping;

public class KotlinLeftoversTest {

    @Test
    public void constantsSwitchMapsAndResourceIds() {
        // A delta of 0 demands that the two doubles are exactly equal.
        assertEquals(Math.PI, MathKt.PI, 0);
        int[] map = VarianceSwitchMap.$SwitchMap$variance$Variance;
        // The array is indexed by ordinal, so reading it at each constant's ordinal checks the
        // case number given to INVARIANT, IN and OUT in turn.
        assertArrayEquals(new int[]{1, 2, 3}, new int[]{map[Variance.INVARIANT.ordinal()], map[Variance.IN.ordinal()], map[Variance.OUT.ordinal()]});
        // These two mapping arrays differ only by the trailing $ in their names, and they give
        // case 1 to different constants.
        assertEquals(1, VarianceWhenMapping.$SwitchMap$variance$Variance[Variance.IN.ordinal()]);
        assertEquals(1, VarianceWhenMapping.$SwitchMap$variance$Variance$[Variance.INVARIANT.ordinal()]);
        assertEquals(2131231381, androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner);
        assertEquals(2131231383, androidx.lifecycle.viewmodel.savedstate.R.id.view_tree_view_model_store_owner);
    }

    @Test
    public void metadataIsReadableAtRunTime() throws Exception {
        KotlinMetadata math = MathKt.class.getAnnotation(KotlinMetadata.class);
        assertArrayEquals(new int[]{1, 5, 1}, math.version());
        assertEquals("kotlin/math/MathKt__MathJVMKt", math.parts()[1]);
        assertEquals(1, math.flags());
        assertEquals(4, math.k());
        // All three classes are expected to carry the same k value as MathKt.
        for (Class<?> facade : new Class<?>[]{ranges.RangesKt.class, text2.CharsKt.class, time.DurationUnitKt.class}) {
            assertEquals(4, facade.getAnnotation(KotlinMetadata.class).k());
        }
        KotlinMetadata mapping = VarianceSwitchMap.class.getAnnotation(KotlinMetadata.class);
        assertEquals(3, mapping.k());
        // The parts count and the flags are checked together through their sum, which is expected
        // to be zero.
        assertEquals(0, mapping.parts().length + mapping.flags());
        // getMethod finds noOp only if it is public, and getAnnotation returns the annotation only
        // if it is retained at run time.
        assertEquals("1.2", MathKt.class.getMethod("noOp").getAnnotation(SinceVersion.class).version());
    }
}
