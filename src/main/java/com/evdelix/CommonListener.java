/*
 * Single-method interface, so a lambda can implement it wherever one T result is delivered.
 */
package com.evdelix;

/**
 * A callback that hands over one result.
 */
public interface CommonListener<T> {
    void result(T t);
}
