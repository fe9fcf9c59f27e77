// Stand-in for the maker's base library com.yc.basis (not served here): entity.LoginEventEntity.
package com.yc.basis.entity;

/**
 * EventBus event posted after a sign-in attempt; flag "1" means signed in, anything else failed.
 */
public class LoginEventEntity {
    public String flag;

    public LoginEventEntity(String flag) {
        this.flag = flag;
    }
}
