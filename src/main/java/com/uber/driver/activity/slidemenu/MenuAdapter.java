/*
 * ArrayAdapter for the drawer menu with two row layouts: a header for Category items and a
 * clickable row for any other HomeSet. Each row is tagged with its position under the menu drawer
 * library's active-position id. When the row at the active position is built, that view is
 * reported to the MenuListener.
 */
package com.uber.driver.activity.slidemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.uber.driver.R;
import com.uber.driver.model.HomeSet;

import java.util.List;

/**
 * Menu rows: a Category is a header showing its title, any other HomeSet shows its homeName.
 */
public class MenuAdapter extends ArrayAdapter<HomeSet> {

    public interface MenuListener {
        void onActiveViewChanged(View v);
    }

    private MenuListener mListener;
    /**
     * -1 means no row is active, so the listener is not called until setActivePosition gets a real
     * index.
     */
    private int mActivePosition = -1;

    public MenuAdapter(Context context, int resource, List<HomeSet> objects) {
        super(context, resource, objects);
    }

    public void setListener(MenuListener listener) {
        mListener = listener;
    }

    public void setActivePosition(int activePosition) {
        mActivePosition = activePosition;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header and 1 an item. The ids must lie in 0..getViewTypeCount()-1 so that
        // the list recycles header views only into header rows.
        return getItem(position) instanceof Category ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers can't be clicked or selected.
        return !(getItem(position) instanceof Category);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeSet item = getItem(position);
        boolean header = item instanceof Category;
        // The cast holds only if both row layouts have a TextView as their root.
        TextView v = (TextView) convertView;
        if (v == null) {
            v = (TextView) LayoutInflater.from(getContext()).inflate(
                    header ? R.layout.menu_row_category : R.layout.menu_row_item, parent, false);
        }
        v.setText(header ? ((Category) item).mTitle : item.getHomeName());
        // The tag gives the menu drawer library the row's position under its own id.
        v.setTag(net.simonvt.menudrawer.R.id.mdActiveViewPosition, position);
        if (position == mActivePosition && mListener != null) {
            mListener.onActiveViewChanged(v);
        }
        return v;
    }
}
