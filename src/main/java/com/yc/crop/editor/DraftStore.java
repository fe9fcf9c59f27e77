/*
 * Keeps one editor draft in an app-private folder: a PNG of the base image plus a state.json that
 * points at it. save() commits by renaming a temp file over state.json, and load() accepts a draft
 * only if its image still sits in that folder.
 */
package com.yc.crop.editor;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.UUID;

import org.json.JSONObject;

public final class DraftStore {
    private static File dir(Context c) { File d=new File(c.getFilesDir(),"editor_draft"); d.mkdirs(); return d; }
    public static boolean exists(Context c){ try{return load(c)!=null;}catch(Exception e){return false;} }
    /**
     * A missing state file, or one over 1 MiB, reads as no draft, while a parsed state whose
     * source is outside the folder or gone throws instead.
     */
    public static EditorState load(Context c) throws Exception { File d=dir(c), f=new File(d,"state.json"); if(!f.isFile()||f.length()>1048576)return null; StringBuilder b=new StringBuilder(); try(Reader r=new InputStreamReader(new FileInputStream(f),"UTF-8")){char[]a=new char[4096];int n;while((n=r.read(a))!=-1)b.append(a,0,n);} EditorState s=EditorState.from(new JSONObject(b.toString())); File src=new File(s.source); if(!src.getCanonicalFile().getParentFile().equals(d.getCanonicalFile())||!src.isFile())throw new IOException("草稿图片已失效"); return s; }
    /**
     * If the rename fails, the new PNG is deleted and the previous state.json and its image stay.
     * Only after success are all other PNGs removed.
     */
    public static void save(Context c,Bitmap base,EditorState state)throws Exception{ File d=dir(c),png=new File(d,UUID.randomUUID()+".png"); try(OutputStream o=new FileOutputStream(png)){if(!base.compress(Bitmap.CompressFormat.PNG,100,o))throw new IOException("草稿保存失败");} EditorState saved=new EditorState(png.getAbsolutePath(),state.filter,state.layers); File tmp=new File(d,"state.tmp"); try(Writer w=new OutputStreamWriter(new FileOutputStream(tmp),"UTF-8")){w.write(saved.json().toString());} if(!tmp.renameTo(new File(d,"state.json"))){png.delete();throw new IOException("草稿提交失败，旧草稿已保留");} File[] old=d.listFiles(); if(old!=null)for(File f:old)if(!f.equals(png)&&f.getName().endsWith(".png"))f.delete(); }
    public static void clear(Context c){ File[] fs=dir(c).listFiles(); if(fs!=null)for(File f:fs)f.delete(); }
    private DraftStore(){}
}
