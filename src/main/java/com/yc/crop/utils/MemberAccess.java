/*
 * Gates member-only features on the login and VIP flags read through SPUtils. Both public require
 * variants lead into the private require. It lets active members straight through; for everyone
 * else it shows a dialog explaining the requirement and returns false. entry also finishes the
 * activity however that dialog is closed. checkWorker applies the same test by throwing
 * IOException instead of showing any UI.
 */
package com.yc.crop.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.yc.basis.utils.SPUtils;
import com.yc.crop.ui.VipActivity;

import java.io.IOException;

public final class MemberAccess {
    public static final String BASIC_DRAFT = "basic-draft";
    public static final String RIGHTS = "会员专享：切图、图片编辑、自由拼、拼长图、拼图会员模板、创意九宫格、批量水印与压缩、马赛克与模糊、图文故事模板、智能截图拼接、长图分页、人像抠图及多项目管理。";
    public static final String FREE = "普通用户仅可使用拼图中标注免费的模板及其基础调整、保存导出。其他创作功能均为会员专享。";

    public static boolean restricted(Activity a) {
        return a instanceof com.yc.crop.ui.CropWbdzActivity
                || a instanceof com.yc.crop.ui.EditPhotoWbdActivity
                || a instanceof com.yc.crop.ui.FreeFightNmActivity
                || a instanceof com.yc.crop.ui.LongPictureWcActivity;
    }

    /**
     * Both flags must hold, so a stored VIP flag without a login still counts as inactive.
     */
    public static boolean active() {
        return SPUtils.isLogin() && SPUtils.isVip();
    }

    public static boolean require(Activity a, String feature) {
        return require(a, feature, false);
    }

    public static boolean entry(Activity a, String feature) {
        return require(a, feature, true);
    }

    private static boolean require(Activity a, String feature, boolean finishOnClose) {
        if (active()) return true;
        // A finishing or destroyed activity gets no dialog, but the feature is still refused.
        if (a.isFinishing() || a.isDestroyed()) return false;
        String status = SPUtils.isLogin() ? "当前不是有效会员，开通或续费后可使用。" : "登录并开通会员后可使用。";
        new AlertDialog.Builder(a)
                .setTitle(feature + " · 会员专享")
                .setMessage(status + "\n\n" + FREE + "\n\n已保存的作品和会员项目会保留，不会因到期自动删除。")
                .setNegativeButton("暂不开通", (dialog, which) -> { if (finishOnClose) a.finish(); })
                .setPositiveButton("查看会员权益", (dialog, which) -> {
                    a.startActivity(new Intent(a, VipActivity.class));
                    if (finishOnClose) a.finish();
                })
                .setOnCancelListener(dialog -> { if (finishOnClose) a.finish(); })
                .show();
        // Returns false at once while the dialog is still showing, and the user's later choice
        // does not change this result.
        return false;
    }

    public static void checkWorker() throws IOException {
        if (!active()) {
            throw new IOException("该功能需要有效会员，请登录并开通或续费后重试");
        }
    }

    private MemberAccess() {
    }
}
