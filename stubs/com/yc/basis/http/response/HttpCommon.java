// LOCAL STAND-IN for the maker's sign-in service (not rebuilt here), in place of
// com.yc.basis.http.response.HttpCommon. Users live only in SPUtils on this device and are never
// VIP: nothing here can grant a membership.
package com.yc.basis.http.response;

import com.yc.basis.entity.LoginEventEntity;
import com.yc.basis.entity.User;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

public class HttpCommon {

    /** Answers with the stored user, or an error when nobody is signed in. */
    public static void getUserInfo(BaseHttpListener listener) {
        if (SPUtils.isLogin()) listener.success(SPUtils.getUser());
        else listener.error("未登录");
    }

    /**
     * Local sign-in: stores a new non-member user under name, posts LoginEventEntity("1") and
     * answers success with the user. An empty name fails with LoginEventEntity("0").
     */
    public static void login(String name, BaseHttpListener listener) {
        if (DataUtils.isEmpty(name)) {
            EventBus.getDefault().post(new LoginEventEntity("0"));
            if (listener != null) listener.error("请输入昵称");
            return;
        }
        User user = new User();
        user.id = UUID.randomUUID().toString();
        user.name = name;
        SPUtils.setUser(user, "local-" + user.id);
        EventBus.getDefault().post(new LoginEventEntity("1"));
        if (listener != null) listener.success(user);
    }
}
