package math;

// Kotlin multifile part behind the facade; its functions are not used here.
public class MathKt__MathJVMKt {
}
