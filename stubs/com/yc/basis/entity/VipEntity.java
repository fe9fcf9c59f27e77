// Stand-in for the maker's base library com.yc.basis (not served here): entity.VipEntity.
package com.yc.basis.entity;

/** One membership plan with its price per payment method. */
public class VipEntity {
    public String id;
    public String name;
    public String zfbMoney;
    public String wxMoney;

    public VipEntity(String id, String name, String zfbMoney, String wxMoney) {
        this.id = id;
        this.name = name;
        this.zfbMoney = zfbMoney;
        this.wxMoney = wxMoney;
    }
}
