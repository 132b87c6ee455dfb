/*
 * Holds a fixed result code and message that can only be built through Builder, since the
 * constructor is private; a Builder left unset gives Code 0 and a null MSG.
 */
package com.example.administrator.bluetest.fvblue.http;

/**
 * The outcome handed to a listener: Code 0 for success, with a message.
 */
public class State {
    public final int Code;
    public final String MSG;

    private State(int code, String msg) {
        Code = code;
        MSG = msg;
    }

    public static class Builder {
        private int code;
        private String msg;

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setMSG(String msg) {
            this.msg = msg;
            return this;
        }

        public State build() {
            return new State(code, msg);
        }
    }
}
