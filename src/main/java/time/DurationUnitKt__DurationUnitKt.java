package time;

// Kotlin multifile part behind the facade; its functions are not used here.
public class DurationUnitKt__DurationUnitKt {
}
