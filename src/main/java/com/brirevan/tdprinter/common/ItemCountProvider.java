/*
 * Source of an item count, read through its single getCount method.
 */
package com.brirevan.tdprinter.common;

public interface ItemCountProvider {

    int getCount();
}
