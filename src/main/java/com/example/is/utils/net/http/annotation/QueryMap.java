/*
 * Parameter annotation retained at runtime, with an encoded flag that stays false unless the use
 * site sets it explicitly.
 */
package com.example.is.utils.net.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 *
 * 参数为map的Query注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface QueryMap {
    boolean encoded() default false;
}
