/*
 * Shows image files as a list of card tiles grouped under day headers. update() flattens the
 * caller's ordered path list into one entry list, where header rows carry only a label and tile
 * rows carry only a path. The view type, holder creation and binding all branch on that split. The
 * selected-path set belongs to the caller and is only read here, so after changing it the tiles
 * need a rebind, such as another update() call.
 */
package com.yc.crop.adapter;

import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.utils.GlideUtil;
import com.yc.crop.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class WorksAdapter extends RecyclerView.Adapter<WorksAdapter.Holder> {
    public interface Listener { void click(String path); void longClick(String path); }
    /**
     * A null path marks a header row, and header() and onBindViewHolder test that, not whether
     * header is set.
     */
    private static final class Entry { String header; String path; Entry(String h,String p){header=h;path=p;} }
    static final class Holder extends RecyclerView.ViewHolder { ImageView image; TextView caption, check; Holder(View v){super(v);} }
    private final ArrayList<Entry> entries=new ArrayList<>();
    private final Set<String> selected; private final Listener listener; private boolean selection;
    public WorksAdapter(Set<String> selected,Listener listener){this.selected=selected;this.listener=listener;}
    /**
     * A position outside the list returns false instead of throwing.
     */
    public boolean header(int position){return position>=0&&position<entries.size()&&entries.get(position).path==null;}
    public void update(List<String> files,boolean selection){
        this.selection=selection; entries.clear();
        SimpleDateFormat day=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today=day.format(new Date()); Calendar yesterday=Calendar.getInstance(); yesterday.add(Calendar.DAY_OF_YEAR,-1);
        String yesterdayText=day.format(yesterday.getTime()), previous="";
        // A header is added whenever a file's day differs from the previous file's, so grouping
        // follows input order: files from days A, A, B give header A, two tiles, header B, one
        // tile, and an unsorted list can repeat a day's header.
        for(String path:files){
            String d=day.format(new Date(new File(path).lastModified()));
            // Today's and yesterday's dates get fixed labels, and older days show the formatted
            // date itself.
            if(!d.equals(previous)){ String name=d.equals(today)?"今天":d.equals(yesterdayText)?"昨天":d; entries.add(new Entry(name,null)); previous=d; }
            entries.add(new Entry(null,path));
        }
        notifyDataSetChanged();
    }
    @Override public int getItemCount(){return entries.size();}
    @Override public int getItemViewType(int position){return header(position)?0:1;}
    /**
     * Converts dp to pixels with rounding; at density 2.75, 6 dp is 16.5 and rounds to 17 px.
     */
    private int dp(View v,int dp){return Math.round(dp*v.getResources().getDisplayMetrics().density);}
    /**
     * View type 0 becomes a full-width header text row. Anything else becomes a 128 dp card with
     * the image filling it, a caption strip along the bottom and a check badge in the top end
     * corner.
     */
    @Override public Holder onCreateViewHolder(ViewGroup p,int t){
        if(t==0){TextView h=new TextView(p.getContext());h.setTextSize(14);h.setTextColor(p.getResources().getColor(R.color.studio_muted));h.setPadding(dp(h,6),dp(h,16),0,dp(h,10));h.setLayoutParams(new RecyclerView.LayoutParams(-1,-2));return new Holder(h);}
        FrameLayout root=new FrameLayout(p.getContext()); RecyclerView.LayoutParams r=new RecyclerView.LayoutParams(-1,dp(root,128)); r.setMargins(dp(root,4),dp(root,4),dp(root,4),dp(root,4)); root.setLayoutParams(r); root.setBackgroundResource(R.drawable.studio_card); root.setClipToOutline(true);
        ImageView image=new ImageView(p.getContext()); image.setScaleType(ImageView.ScaleType.CENTER_CROP); root.addView(image,new FrameLayout.LayoutParams(-1,-1));
        TextView caption=new TextView(p.getContext()); caption.setTextSize(10); caption.setTextColor(0xffffffff); caption.setPadding(dp(root,6),dp(root,4),dp(root,6),dp(root,4)); caption.setBackgroundColor(0x99000000); root.addView(caption,new FrameLayout.LayoutParams(-1,-2,Gravity.BOTTOM));
        TextView check=new TextView(p.getContext()); check.setTextSize(18); check.setGravity(Gravity.CENTER); check.setTextColor(p.getResources().getColor(R.color.main_color)); check.setBackgroundResource(R.drawable.studio_soft); FrameLayout.LayoutParams cl=new FrameLayout.LayoutParams(dp(root,28),dp(root,28),Gravity.TOP|Gravity.END); cl.setMargins(0,dp(root,6),dp(root,6),0); root.addView(check,cl);
        Holder h=new Holder(root);h.image=image;h.caption=caption;h.check=check;return h;
    }
    @Override public void onBindViewHolder(final Holder h,int i){
        Entry e=entries.get(i); if(e.path==null){((TextView)h.itemView).setText(e.header);return;}
        // With no dot in the name, lastIndexOf gives -1, so the whole file name becomes the
        // extension text.
        GlideUtil.filletPhoto(e.path,h.image,12); String name=new File(e.path).getName(), ext=name.substring(name.lastIndexOf('.')+1).toUpperCase(Locale.ROOT);
        h.caption.setText(ext+" · "+Formatter.formatShortFileSize(h.itemView.getContext(),new File(e.path).length()));
        // The badge and the dimmed image appear only in selection mode; outside it, paths in the
        // set look like any other tile.
        h.check.setVisibility(selection?View.VISIBLE:View.GONE); h.check.setText(selected.contains(e.path)?"✓":"○"); h.image.setAlpha(selection&&selected.contains(e.path)?.65f:1f);
        // The listeners capture this entry's path at bind time, so a recycled holder reports the
        // path it was last bound to.
        h.itemView.setContentDescription("作品 "+name+(selected.contains(e.path)?"，已选择":"")); h.itemView.setOnClickListener(v->listener.click(e.path)); h.itemView.setOnLongClickListener(v->{listener.longClick(e.path);return true;});
    }
}
