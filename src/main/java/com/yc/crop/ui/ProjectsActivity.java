/*
 * Shows the user's saved editing projects as a grid of cards, where tapping a card opens the
 * editor and its corner button offers rename or delete. onResume checks membership and then calls
 * refresh, which loads in the background through ExportJob. Before loading, any old single draft
 * in DraftStore is moved into ProjectStore, and the rows are rebuilt when the list arrives. Rename
 * and delete both go through change, which checks access again, runs the store call through
 * ExportJob and calls refresh on success. initView must run before refresh, because refresh fills
 * items and collectionCount.
 */
package com.yc.crop.ui;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.utils.Toaster;
import com.yc.crop.R;
import com.yc.crop.editor.DraftStore;
import com.yc.crop.editor.ProjectStore;
import com.yc.crop.utils.ExportJob;
import com.yc.crop.utils.MemberAccess;
import com.yc.crop.widget.CreativeIllustration;
import com.yc.crop.widget.StudioUi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 多项目列表：查看、续编、重命名和删除可恢复的编辑项目。 */
public class ProjectsActivity extends BasisBaseActivity {
    /**
     * Holds the card rows or the empty state, and is cleared on each refresh.
     */
    private LinearLayout items;
    /**
     * Subtitle that refresh replaces with the project count, or with the default line when there
     * are no projects.
     */
    private TextView collectionCount;
    private int dp(float v){return StudioUi.dp(this,v);}
    private LinearLayout column(){LinearLayout l=new LinearLayout(this);l.setOrientation(LinearLayout.VERTICAL);return l;}

    @Override protected void initView() {
        // Inflating the title layout with attach set to true places it first in the root column,
        // above the header.
        LinearLayout r=column(); r.setBackgroundColor(StudioUi.PAPER); getLayoutInflater().inflate(R.layout.g_title2,r,true);
        LinearLayout h=column(); h.setPadding(dp(22),dp(18),dp(22),dp(18)); h.addView(StudioUi.text(this,"灵感，留在这里",24,StudioUi.INK,true));
        collectionCount=StudioUi.text(this,"每一次创作，都可以接着完成。",13,StudioUi.MUTED,false); LinearLayout.LayoutParams hp=new LinearLayout.LayoutParams(-1,-2); hp.topMargin=dp(9); h.addView(collectionCount,hp); r.addView(h);
        ScrollView s=new ScrollView(this); s.setFillViewport(true); s.setVerticalScrollBarEnabled(false);
        // Height 0 with weight 1 makes the list take the height left below the header.
        items=column(); items.setPadding(dp(18),dp(2),dp(18),dp(24)); s.addView(items); r.addView(s,new LinearLayout.LayoutParams(-1,0,1));
        setContentView(r);
    }
    @Override protected void initData() { setTitleText("我的创作项目"); }

    /**
     * Runs on every resume, so the list reloads after coming back from the editor or a rename.
     */
    @Override protected void onResume(){super.onResume(); if(MemberAccess.entry(this,"多项目管理")) refresh();}

    private void refresh(){
        // Checked here as well as in onResume, because change also calls refresh after saving.
        if(!MemberAccess.require(this,"多项目管理"))return;
        // The draft is saved under the id "legacy-draft" before it is cleared, so a failed save
        // leaves the old draft in place.
        ExportJob.run(this,"正在打开你的创作…",()->{ if(DraftStore.exists(this)){ProjectStore.saveFromPath(this,"legacy-draft",DraftStore.load(this));DraftStore.clear(this);} return ProjectStore.list(this); },projects->{
            items.removeAllViews(); collectionCount.setText(projects.isEmpty()?"每一次创作，都可以接着完成。":projects.size()+" 份创作 · 灵感随时接着写"); if(projects.isEmpty()){empty();return;}
            // Screens 600dp or wider get three columns, and narrower screens get two.
            int columns=getResources().getConfiguration().screenWidthDp>=600?3:2; LinearLayout row=null;
            // Cards fill lanes i % columns, and a new row starts at lane 0. The Space fillers keep
            // the last card the same width as the others: with 5 projects and 3 columns, (3 - 5 %
            // 3) % 3 = 1 filler, while a full row gives 0. Here row is never null because the list
            // is not empty.
            for(int i=0;i<projects.size();i++){int lane=i%columns; if(lane==0){row=new LinearLayout(this);row.setBaselineAligned(false);LinearLayout.LayoutParams rp=new LinearLayout.LayoutParams(-1,-2);rp.bottomMargin=dp(14);items.addView(row,rp);} LinearLayout.LayoutParams cp=new LinearLayout.LayoutParams(0,-2,1); if(lane>0)cp.leftMargin=dp(12); row.addView(projectCard(projects.get(i),columns),cp);} int spare=(columns-projects.size()%columns)%columns; for(int i=0;i<spare;i++){Space filler=new Space(this);LinearLayout.LayoutParams fp=new LinearLayout.LayoutParams(0,1,1);fp.leftMargin=dp(12);row.addView(filler,fp);}});
    }
    private View projectCard(ProjectStore.Project p,int columns){
        LinearLayout card=column(); StudioUi.surface(card,0xffffffff,20,0,true); card.setClipToOutline(true); card.setContentDescription(p.name+"，继续创作"); card.setFocusable(true); card.setOnClickListener(v->open(p));
        // Takes the screen width, subtracts 36dp for the list padding and 12dp for each gap, and
        // splits the rest across the columns. For example, 360dp with 2 columns gives (360 - 36 -
        // 12) / 2 = 156dp, so the image is 127.92dp tall.
        float cardWidth=(float)(getResources().getConfiguration().screenWidthDp-36-(columns-1)*12)/columns; int imageHeight=dp(cardWidth*0.82f);
        FrameLayout coverFrame=new FrameLayout(this); coverFrame.setBackgroundColor(0xffe7ecdf);
        ImageView cover=new RoundedThumbnail(); cover.setScaleType(ImageView.ScaleType.CENTER_CROP); cover.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // override limits the decoded bitmap size, not the size shown on screen.
        Glide.with(this).load(p.state.source).override(dp(260),dp(240)).into(cover);
        coverFrame.addView(cover,new FrameLayout.LayoutParams(-1,-1)); card.addView(coverFrame,new LinearLayout.LayoutParams(-1,imageHeight));
        // The button has its own click listener, so a tap on it opens manage and does not open the
        // card.
        TextView more=StudioUi.text(this,"•••",17,StudioUi.INK,true); more.setGravity(Gravity.CENTER); more.setContentDescription("管理项目："+p.name); StudioUi.surface(more,0xeeffffff,13,0,true); FrameLayout.LayoutParams mp=new FrameLayout.LayoutParams(dp(44),dp(36),Gravity.TOP|Gravity.END);mp.setMargins(dp(8),dp(8),dp(8),0);coverFrame.addView(more,mp);more.setOnClickListener(v->manage(p));
        // p.updated is read as epoch milliseconds and shown as month.day hour:minute.
        LinearLayout body=column(); body.setPadding(dp(13),dp(13),dp(13),dp(14)); TextView name=StudioUi.text(this,p.name,15,StudioUi.INK,true); name.setMaxLines(1);name.setEllipsize(TextUtils.TruncateAt.END);body.addView(name); LinearLayout.LayoutParams dateParams=new LinearLayout.LayoutParams(-1,-2); dateParams.topMargin=dp(7); body.addView(StudioUi.text(this,new SimpleDateFormat("MM.dd HH:mm",Locale.CHINA).format(new Date(p.updated))+" · 已保存",11,StudioUi.MUTED,false),dateParams); TextView action=StudioUi.text(this,"继续创作  →",12,StudioUi.CORAL,true); LinearLayout.LayoutParams actionParams=new LinearLayout.LayoutParams(-1,-2); actionParams.topMargin=dp(15); body.addView(action,actionParams); card.addView(body);
        return card;
    }
    /**
     * The start button returns to MainActivity on tab 0. CLEAR_TOP with SINGLE_TOP reuses an
     * existing instance instead of stacking a new one.
     */
    private void empty(){LinearLayout e=column();e.setGravity(Gravity.CENTER);e.setPadding(dp(20),dp(20),dp(20),dp(35));items.addView(e,new LinearLayout.LayoutParams(-1,-1));e.addView(new CreativeIllustration(this, 7, 0, false),new LinearLayout.LayoutParams(-1,dp(220)));TextView t=StudioUi.text(this,"下一份灵感，等你开启",20,StudioUi.INK,true);t.setGravity(Gravity.CENTER);e.addView(t);TextView s=StudioUi.text(this,"从一张照片开始。\n文字、贴纸和编辑进度，会自动留在这里。",13,StudioUi.MUTED,false);s.setGravity(Gravity.CENTER);s.setLineSpacing(dp(5),1);LinearLayout.LayoutParams sp=new LinearLayout.LayoutParams(-1,-2);sp.topMargin=dp(13);e.addView(s,sp);Button b=new Button(this);b.setText("开始创作");StudioUi.button(b,true);e.addView(b,new LinearLayout.LayoutParams(dp(190),dp(48)));((LinearLayout.LayoutParams)b.getLayoutParams()).topMargin=dp(25);b.setOnClickListener(v->startActivity(new Intent(this,MainActivity.class).putExtra("tab",0).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP)));}
    /**
     * The editor gets only the project id and loads the rest itself.
     */
    private void open(ProjectStore.Project p){if(MemberAccess.require(this,"多项目管理"))startActivity(new Intent(this,EditPhotoWbdActivity.class).putExtra("projectId",p.id));}
    private void manage(ProjectStore.Project p){
        new AlertDialog.Builder(this).setTitle(p.name).setItems(new String[]{"重命名","删除项目"},(d,w)->{
            // Item 0 is rename, and any other item is delete. The name is limited to 40
            // characters.
            if(w==0){EditText input= new EditText(this);input.setText(p.name);input.setSelectAllOnFocus(true);input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});new AlertDialog.Builder(this).setTitle("给创作起个名字").setView(input).setNegativeButton("取消",null).setPositiveButton("保存",(x,y)->change(()->ProjectStore.rename(this,p.id,input.getText().toString()))).show();}
            else new AlertDialog.Builder(this).setTitle("删除这个项目？").setMessage("仅删除可编辑项目，已保存到相册的图片会保留。").setNegativeButton("保留项目",null).setPositiveButton("删除",(x,y)->change(()->ProjectStore.delete(this,p.id))).show();
        }).show();
    }
    /**
     * Lets rename and delete throw checked exceptions into the background job.
     */
    private interface Change{void run()throws Exception;}
    private void change(Change c){
        if(!MemberAccess.require(this,"多项目管理"))return;
        // The work returns true only so the job has a result to pass on. Success refreshes the
        // list, and the last argument receives failures.
        ExportJob.run(this,"正在保存修改…",()->{c.run();return true;},ok->refresh(),Toaster::toast);
    }
    @Override public void baseClick(View view) { }
    @Override protected boolean followsSystemFontScale(){return true;}
    /**
     * Rounds only the top corners, so the image meets the square text body below it.
     */
    private final class RoundedThumbnail extends AppCompatImageView {
        private final Path clip=new Path();
        RoundedThumbnail(){super(ProjectsActivity.this);}
        @Override protected void onDraw(Canvas canvas){
            // The radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // so the bottom pairs are 0. restoreToCount removes the clip before anything else is
            // drawn.
            int state=canvas.save(); float r=dp(20); clip.reset();
            clip.addRoundRect(new RectF(0,0,getWidth(),getHeight()),new float[]{r,r,r,r,0,0,0,0},Path.Direction.CW); canvas.clipPath(clip); super.onDraw(canvas); canvas.restoreToCount(state);
        }
    }
}
