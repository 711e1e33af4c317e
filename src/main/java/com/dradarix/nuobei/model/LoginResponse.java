/*
 * Gson fills the public fields by name; a code missing from the JSON is read as 0.
 */
package com.dradarix.nuobei.model;

/** Server answer carrying the user: {code, message, data}. */
public class LoginResponse {
    public int code;
    public String message;
    public UserModel data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public UserModel getData() {
        return data;
    }
}
