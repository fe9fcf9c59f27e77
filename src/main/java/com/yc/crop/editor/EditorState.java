/*
 * Mutable editor snapshot whose JSON form is both the draft file format and, through signature(),
 * the equality key the history uses.
 */
package com.yc.crop.editor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EditorState {
    public String source; public int filter; public final JSONArray layers; public final long requestOrder=System.nanoTime();
    public EditorState(String s,int f,JSONArray l){source=s;filter=f;layers=l;}
    public JSONObject json(){JSONObject o=new JSONObject();try{o.put("source",source);o.put("filter",filter);o.put("layers",layers);}catch(JSONException e){throw new IllegalStateException(e);}return o;}
    /**
     * Missing layers become an empty array and a missing filter reads as 0, while more than 50
     * layers are rejected.
     */
    public static EditorState from(JSONObject o)throws JSONException{JSONArray l=o.optJSONArray("layers");if(l!=null&&l.length()>50)throw new JSONException("草稿图层过多");return new EditorState(o.getString("source"),o.optInt("filter"),l!=null?l:new JSONArray());}
    public String signature(){return json().toString();}
}
