/*
 * Declares one shared integer response code for result checks.
 */
package com.jaltalor.platform.http.bean;

public interface ResultState {

    int COMMON_CODE_SUCCESS = 10000;
}
