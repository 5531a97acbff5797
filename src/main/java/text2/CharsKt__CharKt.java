package text2;

// Kotlin multifile part behind the facade; its functions are not used here.
public class CharsKt__CharKt {
}
