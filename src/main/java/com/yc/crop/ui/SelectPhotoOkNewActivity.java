/*
 * Shows the photos passed in the "photos" extra as a four-column grid that ends in one null entry,
 * drawn as an add tile, and lets the user delete, drag to reorder, add more through
 * SelectPhotoActivity or replace one through EditPhotoWbdActivity. The adapter, the drag callback
 * and onActivityResult all edit the same mData list, and each keeps the null entry last. The
 * "type" extra sets the photo limit (9 for types 1 and 2, 15 otherwise) and the screen that next()
 * opens. next() passes on a copy of the list without the null entry, and for type 2 it first
 * requires login and, above 4 photos, VIP.
 */
package com.yc.crop.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.GlideUtil;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.basis.widget.RlvMoveItem;
import com.yc.crop.R;
import com.yc.crop.dialog.LoginDialog;
import com.yc.crop.event.CloseEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectPhotoOkNewActivity extends BasisBaseActivity {
    /**
     * Request codes that let onActivityResult tell a picker result from an editor result.
     */
    private final int photoCode = 10103;
    private final int editCode = 10104;
    /**
     * Defaults to 1 when the extra is absent; any value other than 1, 2 or 3 gives the 15-photo
     * limit and makes next() do nothing.
     */
    private int type;
    /**
     * Photo paths followed by a single null entry, so index size()-1 is always the add tile and
     * the photo count is size()-1.
     */
    private ArrayList<String> mData = new ArrayList<>();
    private CommonRecyclerAdapter<String> adapter;
    private RecyclerView rlv;
    private CommonDialog dialog;
    /**
     * Position of the photo sent to the editor, so the edited path can be put back in the same
     * place.
     */
    private int photoIndex;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_photo_ok);
        type = getIntent().getIntExtra("type", 1);
        // The caller must supply the "photos" list; addAll needs a non-null collection.
        mData.addAll(getIntent().getStringArrayListExtra("photos"));
        // Appended after the incoming photos so the add tile starts out last.
        mData.add(null);

        // Shown by next() when a non-VIP user picks more than 4 photos for type 2; its confirm
        // button opens VipActivity.
        dialog = new CommonDialog(this);
        dialog.setDesc("非VIP最多只能选择4张图片哦，开通VIP享受更多功能。");
        dialog.setOk("前往开通");
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object s) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }
        });

        rlv = findViewById(R.id.rlv_select_photo_ok);
        rlv.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new CommonRecyclerAdapter<String>(this, mData, R.layout.activity_select_photo_ok_item) {
            @Override
            public void convert(RecyclerViewHolder holder, String item, int position) {
                ImageView iv = holder.getView(R.id.iv_photo_ok_item_icon);
                ImageView ivDelete = holder.getView(R.id.iv_photo_ok_item_delete);

                // An empty entry is drawn as the add tile, with the add icon and no delete button,
                // so the null entry cannot be deleted.
                if (DataUtils.isEmpty(item)) {
                    GlideUtil.loadImage(R.drawable.photo_tianjia, iv);
                    ivDelete.setVisibility(View.GONE);
                } else {
                    GlideUtil.filletPhoto(item, iv, 4);
                    ivDelete.setVisibility(View.VISIBLE);
                }

                // The position is read at click time, not from the bound position, because earlier
                // deletes and moves shift the indices.
                ivDelete.setOnClickListener(v -> {
                    mData.remove(holder.getAdapterPosition());
                    adapter.notifyDataSetChanged();
                });
            }
        };
        rlv.setAdapter(adapter);

        ItemTouchHelper helper = new ItemTouchHelper(new RlvMoveItem() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Any move from or onto the last slot is refused so the add tile never leaves the
                // end of the list.
                if (viewHolder.getAdapterPosition() == mData.size() - 1 || target.getAdapterPosition() == mData.size() - 1) {
                    Toaster.toast("添加图片功能不能移动");
                    return false;
                }
                // Example: with [a, b, c, null], moving 0 to 2 removes a to give [b, c, null],
                // then inserts it at 2 to give [b, c, a, null].
                int from = viewHolder.getAdapterPosition(), to = target.getAdapterPosition();
                // Move the backing list first, the same way the grid moves, so mData keeps the
                // order the grid shows.
                mData.add(to, mData.remove(from));
                adapter.notifyItemMoved(from, to);
                return true;
            }
        });
        helper.attachToRecyclerView(rlv);
    }

    @Override
    protected void initData() {
        setTitleText("选择图片");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("下一步");
        rightText.setOnClickListener(this);

        // A tap on the last slot opens the picker; a tap on any other slot opens the editor for
        // that photo.
        adapter.setRecyclerOnIntemClickListener((view, position) -> {
            if (position == mData.size() - 1) {
                if (type == 1 || type == 2) {
                    // size() counts the add tile, so 10 means 9 photos already chosen; with 5
                    // photos (size 6) the picker gets max 9 - 5 = 4.
                    if (mData.size() >= 10) {
                        Toaster.toast("最多只能选择9张图片哦");
                        return;
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SelectPhotoActivity.class);
                        intent.putExtra("max", 9 - (mData.size() - 1));
                        intent.putExtra("min", 0);
                        startActivityForResult(intent, photoCode);
                    }
                } else {
                    // Same rule with a limit of 15: size 16 means 15 photos, and with 10 photos
                    // the picker gets max 5.
                    if (mData.size() >= 16) {
                        Toaster.toast("最多只能选择15张图片哦");
                        return;
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SelectPhotoActivity.class);
                        intent.putExtra("max", 15 - (mData.size() - 1));
                        intent.putExtra("min", 0);
                        startActivityForResult(intent, photoCode);
                    }
                }
            } else {
                Intent intent = new Intent(getApplicationContext(), EditPhotoWbdActivity.class);
                intent.putExtra("path", mData.get(position));
                intent.putExtra("className", "SelectPhotoOkActivity");
                photoIndex = position;
                startActivityForResult(intent, editCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == photoCode && resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("data");
            // Inserting at size()-1 puts the new paths before the add tile; with [a, null] and a
            // result [b, c], the list becomes [a, b, c, null].
            mData.addAll(mData.size() - 1, list);
            adapter.notifyDataSetChanged();
        } else if (requestCode == editCode && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            // The edited path replaces the entry at its old index, so the order stays the same.
            mData.remove(photoIndex);
            mData.add(photoIndex, path);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseEvent event) {
        // Closes this screen only for this one flag value; other CloseEvents are ignored.
        if ("关闭图片选择界面".equals(event.flag)) {
            finish();
        }
    }

    @Override
    public void baseClick(View view) {
        if (view.getId() == R.id.tv_title_right) {
            next();
        }
    }

    private void next() {
        // Works on a copy so that dropping the add tile leaves mData and the grid untouched.
        ArrayList<String> list = new ArrayList<>(mData);
        list.remove(list.size() - 1);
        if (type == 1) {
            // mData includes the add tile, so size() <= 2 means fewer than 2 photos.
            if (mData.size() <= 2) {
                Toaster.toast("请选择最少2张图片");
                return;
            }
            Intent intent = new Intent(getApplicationContext(), PuzzlesWbdActivity.class);
            intent.putExtra("photos", list);
            intent.putExtra("title", "拼图");
            startActivity(intent);
        } else if (type == 2) {
            // size() < 2 means that only the add tile is left, with no photos.
            if (mData.size() < 2) {
                Toaster.toast("请选择最少1张图片");
                return;
            }
            // Login is checked before the VIP limit, so a logged-out user sees the login dialog
            // first.
            if (!SPUtils.isLogin()) {
                new LoginDialog(this).myShow();
                return;
            }
            // list holds only photos, so 5 or more photos without VIP shows the upgrade dialog
            // instead of continuing.
            if (list.size() > 4 && !SPUtils.isVip()) {
                dialog.myShow();
            } else {
                Intent intent = new Intent(getApplicationContext(), FreeFightNmActivity.class);
                intent.putExtra("photos", list);
                startActivity(intent);
            }
        } else if (type == 3) {
            // Same minimum of 2 photos as type 1, since the add tile is counted in size().
            if (mData.size() <= 2) {
                Toaster.toast("请选择最少2张图片");
                return;
            }
            Intent intent = new Intent(getApplicationContext(), LongPictureWcActivity.class);
            intent.putExtra("photos", list);
            startActivity(intent);
        }
    }
}
