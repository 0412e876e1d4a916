/*
 * Unchecked exception type for SDK errors, with a default message.
 */
package com.rentario.api;

/*SDK异常*/
public class WHException extends RuntimeException {

    public WHException() {
        super("whsdk_exception");
    }

    public WHException(String message) {
        super(message);
    }
}
