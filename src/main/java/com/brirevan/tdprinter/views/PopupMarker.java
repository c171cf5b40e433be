/*
 * Empty interface with no methods, usable only as a type tag.
 */
package com.brirevan.tdprinter.views;

public interface PopupMarker {
}
