/*
 * Non-instantiable class whose public members all come from its superclass.
 */
package text2;

@meta.KotlinMetadata(version = {1, 5, 1}, parts = {"kotlin/text/CharsKt__CharJVMKt", "kotlin/text/CharsKt__CharKt"}, flags = 1, k = 4)
public final class CharsKt extends CharsKt__CharKt {
    private CharsKt() {
    }
}
