/*
 * Linear undo and redo stack of editor states, capped at 40, with the cursor on the current state.
 */
package com.yc.crop.editor;

import java.util.ArrayList;

public final class EditorHistory {
    private final ArrayList<EditorState> states=new ArrayList<>();
    private int cursor=-1;
    private String original;
    public void start(EditorState state){states.clear();cursor=-1;original=state.signature();push(state);}
    /**
     * A state with the same signature as the current one is ignored. Pushing after an undo drops
     * the redo tail, and a 41st state evicts the oldest.
     */
    public void push(EditorState state){if(cursor>=0&&states.get(cursor).signature().equals(state.signature()))return;while(states.size()>cursor+1)states.remove(states.size()-1);states.add(state);cursor++;if(states.size()>40){states.remove(0);cursor--;}}
    public boolean canUndo(){return cursor>0;} public boolean canRedo(){return cursor+1<states.size();}
    public EditorState undo(){return canUndo()?states.get(--cursor):null;} public EditorState redo(){return canRedo()?states.get(++cursor):null;}
    public boolean dirty(){return cursor>=0&&!states.get(cursor).signature().equals(original);}
}
