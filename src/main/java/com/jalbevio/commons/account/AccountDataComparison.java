/*
 * Runtime field annotation that tells AccountManager how a numeric field counts as changed:
 * SMALLER, BIGGER or NOT_EQUAL.
 */
package com.jalbevio.commons.account;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AccountDataComparison {

    ComparisonType value();

    enum ComparisonType {
        SMALLER,
        NOT_EQUAL,
        BIGGER
    }

}
