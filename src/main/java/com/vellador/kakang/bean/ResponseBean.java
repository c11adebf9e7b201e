package com.vellador.kakang.bean;

/**
 * The server's reply to every call: a code, a message, and the data as JSON text.
 */
public class ResponseBean {
    public static final int SUCCESS = 0;

    private int out_code;
    private String out_msg;
    private String out_bodydata;

    public int getOut_code() {
        return out_code;
    }

    public String getOut_msg() {
        return out_msg;
    }

    public String getOut_bodydata() {
        return out_bodydata;
    }

    @Override
    public String toString() {
        return "ResponseBean{out_code=" + out_code + ", out_msg=" + out_msg + ", out_bodydata=" + out_bodydata + "}";
    }
}
