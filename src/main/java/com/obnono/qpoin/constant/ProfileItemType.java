/*
 * Four item kinds, header, separator, item and footer, carrying no data.
 */
package com.obnono.qpoin.constant;

public enum ProfileItemType {

    HEADER,
    SEPARATOR,
    ITEM,
    FOOTER;

}
