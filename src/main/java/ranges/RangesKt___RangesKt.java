package ranges;

// Kotlin multifile part behind the facade; its functions are not used here.
public class RangesKt___RangesKt {
}
