/*
 * Non-instantiable holder of the math constants E and PI, taken from java.lang.Math, plus two
 * empty static methods; its other members come from its superclass.
 */
package math;

import meta.KotlinMetadata;
import meta.SinceVersion;

@KotlinMetadata(version = {1, 5, 1}, parts = {"kotlin/math/MathKt__MathHKt", "kotlin/math/MathKt__MathJVMKt"}, flags = 1, k = 4)
public final class MathKt extends MathKt__MathJVMKt {
    public static final double E = Math.E;
    public static final double PI = Math.PI;

    private MathKt() {
    }

    // Intentionally empty.
    @SinceVersion(version = "1.2")
    public static void noOp() {
    }

    // Intentionally empty.
    @SinceVersion(version = "1.2")
    public static void noOpAlternate() {
    }
}
