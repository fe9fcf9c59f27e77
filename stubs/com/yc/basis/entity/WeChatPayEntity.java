// Stand-in for the maker's base library com.yc.basis (not served here): entity.WeChatPayEntity.
package com.yc.basis.entity;

/** Order parameters the WeChat SDK needs to open its payment sheet. */
public class WeChatPayEntity {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}
