/*
 * Lets an object supply its own copy; Storage.update calls it on list entries.
 */
package com.jalbevio.commons.storage;

public interface Copyable {
    public Object copy();
}
