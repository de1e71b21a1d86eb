/*
 * Two-valued tag, LOCAL or SERVER, with no data attached.
 */
package com.obnono.qpoin.constant;

public enum SourceType {

    LOCAL,
    SERVER;

}
