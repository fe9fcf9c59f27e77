// Stand-in for the maker's base library com.yc.basis (not served here): entity.User.
package com.yc.basis.entity;

/**
 * The signed-in user as kept by SPUtils. time is the VIP expiry in milliseconds; a value of
 * 1000 or less means no expiry date is known.
 */
public class User {
    public String id;
    public String name;
    public String photo;
    public boolean vip;
    public String vipId;
    public long time;
}
