package com.dorvolio.live.client;

/**
 * Unchecked failure of a client operation.
 */
public class LiveChessClientException extends RuntimeException {

    public LiveChessClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
