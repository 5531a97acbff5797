package meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Kotlin class metadata kept on the compiled facades.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface KotlinMetadata {
    /**
     * version and k have no default, so every use must give them.
     */
    int[] version();

    String[] parts() default {};

    int flags() default 0;

    int k();
}
