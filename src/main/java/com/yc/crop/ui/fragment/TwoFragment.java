/*
 * Shows the images saved in the "imagePhoto" folder as a grid, which also serves as a delete
 * screen. The header button switches the adapter into selection mode, where taps collect paths in
 * adapter.entities. A second press deletes those files and reloads. Outside selection mode, a tap
 * opens the image viewer at that position.
 */
package com.yc.crop.ui.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.yc.basis.base.BaseFragment;
import com.yc.basis.http.BasisInfo;
import com.yc.basis.satusbar.StatusBarUtil;
import com.yc.basis.utils.File10Util;
import com.yc.crop.R;
import com.yc.crop.adapter.TwoAdapter;

import java.io.File;
import java.util.ArrayList;

public class TwoFragment extends BaseFragment {
    private TextView delete;
    private GridView gv;
    private TwoAdapter adapter;
    private ArrayList<String> mData=new ArrayList<>();
    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarHeight(findViewById(R.id.tv_two_title));
        delete = (TextView) findViewById(R.id.tv_two_delete);
        delete.setOnClickListener(this);
        gv = (GridView) findViewById(R.id.gv_two);
        adapter=new TwoAdapter(getActivity(),mData);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener((parent, view, position, id) -> {
            // In selection mode a tap only records the path. Nothing is removed from disk until
            // the header button is pressed again.
            if (adapter.isDelete){
                adapter.entities.add(mData.get(position));
                adapter.notifyDataSetChanged();
            }else {
                BasisInfo.startPhotoLook(mData,position);
            }
        });
    }

    @Override
    protected void initData() {
        isDelete();
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_two;
    }

    @Override
    public void baseClick(View v) {
        if (v.getId()==R.id.tv_two_delete){
            if (adapter.isDelete){
                // Deletes the collected files, clears the selection and leaves selection mode
                // before reloading, so the grid and adapter.entities agree again.
                for (int i=0;i<adapter.entities.size();i++){
                    new File(adapter.entities.get(i)).delete();
                }
                adapter.entities.clear();
                adapter.isDelete=false;
                loadPhoto();
            }else {
                adapter.isDelete=true;
                adapter.notifyDataSetChanged();
            }
            isDelete();
        }
    }
    private void isDelete(){
        if (adapter.isDelete){
            delete.setText("删除");
        }else {
            delete.setText("选择");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up images saved while another screen was in front.
        loadPhoto();
    }
    private void loadPhoto(){
        String path= File10Util.getBasePath("imagePhoto");
        File[] files=new File(path).listFiles();
        mData.clear();
        // Walks the listing from its end, so mData holds the files in reverse listing order. An
        // empty folder shows the no-message view.
        for (int i=files.length-1;i>=0;i--){
            mData.add(files[i].getAbsolutePath());
        }
        adapter.notifyDataSetChanged();
        if (mData.size()==0){
            showNoMessage();
        }else {
            removeNoMessage();
        }
    }
}
