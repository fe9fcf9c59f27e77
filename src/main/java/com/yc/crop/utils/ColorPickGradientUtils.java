/*
 * Maps a position along a colour bar to a colour by linear interpolation between six fixed stops
 * at 0, 0.2, 0.4, 0.6, 0.8 and 1. The stop colours are read from app resources when the class
 * loads.
 */
package com.yc.crop.utils;

import android.graphics.Color;

import com.yc.crop.MyApp;
import com.yc.crop.R;

public class ColorPickGradientUtils {
    public static final int[] PICKCOLORBAR_COLORS = { MyApp.context.getResources().getColor(R.color.color_FFFFFF),MyApp.context.getResources().getColor(R.color.color_FFFC00), MyApp.context.getResources().getColor(R.color.color_01B439), MyApp.context.getResources().getColor(R.color.color_00EAFF), MyApp.context.getResources().getColor(R.color.color_FF00C6),MyApp.context.getResources().getColor(R.color.color_000000)};

    public static final float[] PICKCOLORBAR_POSITIONS = { 0f, 0.2f, 0.4f, 0.6f, 0.8f,1f};

    private int[] mColorArr = PICKCOLORBAR_COLORS;
    private float[] mColorPosition = PICKCOLORBAR_POSITIONS;
    public int getColor(float pos){

        // Positions of 1 or more give the last stop, and anything at or below 0 gets the first
        // stop through the i == 0 branch.
        if(pos >= 1){
            return mColorArr[mColorArr.length - 1];
        }

        for(int i = 0;i < mColorPosition.length;i++){
            //大于上一个点的位置，小于下一个点的位置
            if(pos <= mColorPosition[i] ){

                if(i == 0){
                    return mColorArr[0];
                }

                int preColor = mColorArr[i - 1];
                int nextColor = mColorArr[i];

                //area 单位区域
                float percent = getAreaRatio(pos,mColorPosition[i - 1],mColorPosition[i]);
                return getColorFrom(preColor,nextColor,percent);
            }

        }

        return -1;

    }

    public int getColorFrom(int pre,int next,float percent){

        int redPre = Color.red(pre);
        int greenPre = Color.green(pre);
        int bluePre = Color.blue(pre);

        int redNext = Color.red(next);
        int greenNext = Color.green(next);
        int blueNext = Color.blue(next);

        // Adding 0.5 before the int cast rounds to the nearest value, and alpha is always set to
        // 255.
        int red = (int)(redPre + (redNext - redPre) * percent + 0.5);
        int green = (int)(greenPre + (greenNext - greenPre) * percent + 0.5);
        int blue = (int)(bluePre + (blueNext - bluePre) * percent + 0.5);

        return Color.argb(255, red,green, blue);
    }

    public float getAreaRatio(float pos,float startRange,float endRange){
        return (pos - startRange)/ (endRange - startRange);
    }
}
