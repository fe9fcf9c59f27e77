/*
 * Supplies a fixed list of fourteen audio file names and lists the files in the app's "video"
 * folder.
 */
package com.yc.crop.utils;

import com.yc.basis.utils.File10Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioUtils {
    private static List<String> audio=new ArrayList<>();
    /**
     * Fills the static list only while it is empty, so repeated getKeys calls add no duplicates.
     */
    private static void init(){
        if (audio.size()==0){
            audio.add("a1.mp3");
            audio.add("a2.mp3");
            audio.add("a3.mp3");
            audio.add("a4.mp3");
            audio.add("a5.mp3");
            audio.add("beach.m4r");
            audio.add("christmas.m4r");
            audio.add("friend.m4r");
            audio.add("happy.m4r");
            audio.add("love.m4r");
            audio.add("movie.m4r");
            audio.add("positive.m4r");
            audio.add("summer.m4r");
            audio.add("travel.m4r");
        }
    }

    /**
     * Returns the shared list itself, so a caller that changes it changes what later calls see.
     */
    public static List<String> getKeys(){
        init();
        return audio;
    }

    public static List<String> getAllVideo(){
        List<String> videos=new ArrayList<>();
        File file=new File(File10Util.getBasePath("video"));
        // A missing or empty folder yields an empty list rather than null.
        if (file.exists()&&file.listFiles().length>0){
            File[] files=file.listFiles();
            for (int i=0;i<files.length;i++){
                videos.add(files[i].getAbsolutePath());
            }
        }
        return videos;
    }

}
