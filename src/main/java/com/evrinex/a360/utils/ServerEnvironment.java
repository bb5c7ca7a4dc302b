/*
 * Four constants naming server environments; no behaviour is attached to them.
 */
package com.evrinex.a360.utils;

public enum ServerEnvironment {
    Staging, Internal, PreProd, Production
}
