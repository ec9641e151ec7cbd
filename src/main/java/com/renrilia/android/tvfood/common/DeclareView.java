package com.renrilia.android.tvfood.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read by ViewMapper through reflection at runtime, so it needs RUNTIME retention and fields only.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DeclareView {
    public String name() default "";

    public int id() default 0;

    /**
     * Either "this" or the name of a listener field of the same class (see ViewMapper).
     */
    public String click() default "";

    public String tag() default "";
}
