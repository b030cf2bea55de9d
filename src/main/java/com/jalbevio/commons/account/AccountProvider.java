/*
 * Identity providers an account can be linked with.
 */
package com.jalbevio.commons.account;

public enum AccountProvider {
    Apple,
    Facebook;

}
