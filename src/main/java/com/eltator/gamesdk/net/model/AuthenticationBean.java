package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

/** Real-name state of the signed-in user: code 1 = verified adult, 0 = not; age as the server reports it. */
public class AuthenticationBean {
    @SerializedName("code")
    private int code;
    @SerializedName("age")
    private int age;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
