// Stand-in for Umeng's SHARE_MEDIA (Umeng social SDK): the sign-in platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN
}
