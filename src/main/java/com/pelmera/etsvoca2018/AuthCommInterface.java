/*
 * Defines the four authentication result codes and the callback through which AuthComm delivers
 * one.
 */
package com.pelmera.etsvoca2018;

public interface AuthCommInterface {
    public Integer AUTH_SUCCEED = 1;
    public Integer AUTH_FAILED = 2;
    public Integer AUTH_ERROR_NETWORK = 3;
    public Integer AUTH_ERROR_UNKNOWN = 4;

    public void authStateCallback(Integer authState);
}
