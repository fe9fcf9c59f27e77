// Stand-in for the maker's base library com.yc.basis (not served here): base.ViewHolder.
package com.yc.basis.base;

import android.util.SparseArray;
import android.view.View;

/**
 * Row holder for CommonAdapter; kept as the row view's tag so each row looks its children up once.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
