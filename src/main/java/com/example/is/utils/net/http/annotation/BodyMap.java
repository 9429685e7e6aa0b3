/*
 * Runtime-retained parameter annotation carrying a single encoded flag, which is false whenever
 * the annotation is written without arguments.
 */
package com.example.is.utils.net.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 *
 * body 的 Map 的参数注解(将map放到Body里)
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BodyMap {
    boolean encoded() default false;
}
