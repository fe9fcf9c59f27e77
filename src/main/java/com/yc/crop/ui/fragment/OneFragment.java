/*
 * Home screen that lists five image tools. Tapping one records its type code and makes sure
 * storage permission is held. It then opens the shared photo picker with count limits for that
 * type. When the picker returns, the chosen paths go to the matching editor screen. The type code
 * in select is the only state linking the tap, the permission callback, the picker and the result,
 * so it must keep its value across those calls.
 */
package com.yc.crop.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BaseFragment;
import com.yc.basis.satusbar.StatusBarUtil;
import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.PermissionUtils;
import com.yc.crop.R;
import com.yc.crop.adapter.OneAdapter;
import com.yc.crop.entity.TypeEntity;
import com.yc.crop.ui.CropWbdzActivity;
import com.yc.crop.ui.EditPhotoWbdActivity;
import com.yc.crop.ui.SelectPhotoOkNewActivity;

import java.util.ArrayList;
import java.util.List;

public class OneFragment extends BaseFragment {
    private RecyclerView rlv;
    private OneAdapter adapter;
    /**
     * permissionCode is checked again in onRequestPermissionsResult and photoCode in
     * onActivityResult, so each must match the call that started the request.
     */
    private final int permissionCode =2101;
    private final int photoCode =2102;
    private List<TypeEntity> mData=new ArrayList<>();
    private int select;

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarHeight(findViewById(R.id.tv_one_title));
        rlv = (RecyclerView) findViewById(R.id.rlv_one);
        rlv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Display order differs from the type codes: the image-edit entry comes last but has type
        // 2. All later branching uses the type, not the list position.
        mData.add(new TypeEntity(R.drawable.zhizuoshipin,1,"切图"));
        mData.add(new TypeEntity(R.drawable.pingtu,3,"拼图"));
        mData.add(new TypeEntity(R.drawable.ziyouping,4,"自由拼"));
        mData.add(new TypeEntity(R.drawable.pingchangtu,5,"拼长图"));
        mData.add(new TypeEntity(R.drawable.tupianbiaoji,2,"图片编辑"));
        adapter=new OneAdapter(getActivity(),mData);
        rlv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        adapter.setRecyclerOnIntemClickListener((view, position) -> {
            // select must be set before the permission check, because the pick resumed after the
            // grant, the picker limits and onActivityResult all read it.
            select=mData.get(position).type;
            if (isPermission()) {
                selectPhoto();
            }
        });
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_one;
    }

    @Override
    public void baseClick(View v) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Resumes the pick for the type already held in select once permissionCode is granted.
        if (requestCode == permissionCode && PermissionUtils.verificationPermission(getActivity(), permissions)) {
            selectPhoto();
        }
    }

    private void selectPhoto() {
        Intent intent=new Intent(getContext(), SelectPhotoActivity.class);
        // Types 1 and 2 pick exactly one image, type 4 allows 1 to 9, and types 3 and 5 need 2 to
        // 9. For example, select=5 skips the first branch because it is above 2, skips the second
        // because it equals 5, and lands on min 2.
        if (select<=2){
            intent.putExtra("max",1);
            intent.putExtra("min",1);
        }else if (select!=3&&select!=5){
            intent.putExtra("max",9);
            intent.putExtra("min",1);
        }else {
            intent.putExtra("max",9);
            intent.putExtra("min",2);
        }
        startActivityForResult(intent,photoCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (photoCode==requestCode&&resultCode==Activity.RESULT_OK){
            Intent intent;
            // The picker returns its chosen paths under "data", and the single-image tools use
            // only the first entry.
            ArrayList<String> da=data.getStringArrayListExtra("data");
            if (select==1){//切图
                intent=new Intent(getContext(), CropWbdzActivity.class);
                intent.putExtra("path",da.get(0));
            }else if (select==2){//图片编辑
                intent=new Intent(getContext(), EditPhotoWbdActivity.class);
                intent.putExtra("path",da.get(0));
            }else {
                // Types 3, 4 and 5 share one screen and are told apart by an extra "type" of 1, 2
                // or 3 respectively.
                intent=new Intent(getContext(), SelectPhotoOkNewActivity.class);
                intent.putExtra("photos",da);
                if (select==3){//拼图
                    intent.putExtra("type",1);
                }else if (select==4){//自由拼
                    intent.putExtra("type",2);
                }else {//长图
                    intent.putExtra("type",3);
                }
            }
            startActivity(intent);
        }
    }

    private boolean isPermission(){
        // Checks read and write external storage with the shared permissionCode. When it returns
        // false, the pick resumes only through onRequestPermissionsResult with that same code.
        return PermissionUtils.isPermission(getActivity(),"该操作需要存储权限，用于获取本地图片",new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},permissionCode);
    }
}
