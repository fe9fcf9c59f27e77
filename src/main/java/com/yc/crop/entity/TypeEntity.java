package com.yc.crop.entity;

/**
 * A tool tile: a drawable icon, the type code the screen switches on, and the label shown.
 */
public class TypeEntity {
    public int icon;
    public int type;
    public String name;

    public TypeEntity(int icon, int type, String name) {
        this.icon = icon;
        this.type = type;
        this.name = name;
    }
}
