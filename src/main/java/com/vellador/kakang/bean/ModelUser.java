package com.vellador.kakang.bean;

/**
 * The user as the server's replies carry it.
 */
public class ModelUser {
    private String ID;
    private String NICK_NAME;
    private String AVATAR;
}
