package com.jalbevio.commons.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an API method whose JSON reply wraps the wanted value in a root field; value() names that
 * field. Read at runtime by Service.ServiceBuilder, which registers a deserializer that unwraps it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SerializationRoot {

	/**
	 * The root field name: with "data", a reply {"data": {...}} yields the inner object.
	 */
	String value();

}
