package com.torneno.webapi;

import com.torneno.suiteapi.type.Type;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies that a Java type corresponds to the WebApiEndpointDesignObject CDT.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target( value = {ElementType.METHOD, ElementType.TYPE, ElementType.PARAMETER} )
@Type(namespace= "http://www.appian.com/ae/types/2009", name="WebApiEndpointDesignObject")
public @interface WebApiDataType { }
