/*
 * Common answer shape of API calls: a success flag and a message, read from JSON.
 */
package com.brimetix.sellmall.model;

public class Res extends BaseModel {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
