// Stand-in for the host platform's annotation asking the invoker to associate data with a service method.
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
