/*
 * Shared constants: a key name for the run mode and a network timeout in seconds.
 */
package com.dortevex.base;

public interface Constants {


    String CURRENT_RUN_MODE = "CURRENT_RUN_MODE";
    int NETWORK_TIMEOUT_SECS = 15;
}
