// Stand-in for the host platform's annotation marking a service method that works on a data source.
package com.kingdee.abi.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Associate {

    boolean data() default false;
}
