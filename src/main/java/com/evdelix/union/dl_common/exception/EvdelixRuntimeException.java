/*
 * Unchecked exception that carries only a message, handed straight to RuntimeException.
 */
package com.evdelix.union.dl_common.exception;

public class EvdelixRuntimeException extends RuntimeException {
    public EvdelixRuntimeException(String message) {
        super(message);
    }
}
