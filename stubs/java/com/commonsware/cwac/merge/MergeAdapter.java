// Stand-in for CWAC's MergeAdapter (library not served): a small working replacement. One
// ListAdapter showing the rows of several adapters one after another: counts, items, ids and
// views are taken from the piece that holds the position, and a change in any piece is passed on
// to the list. A recycled row is only handed back to the piece that made it.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MergeAdapter extends BaseAdapter {
    private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();
    private final Map<View, ListAdapter> rowOwners = new WeakHashMap<View, ListAdapter>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public MergeAdapter() {
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getItem(position);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getItemId(position);
            }
            position -= size;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                // CWAC's MergeAdapter reports the pieces' view types through getViewTypeCount and
                // getItemViewType; this stub keeps BaseAdapter's single view type, so a recycled
                // row is reused only when rowOwners shows the same piece made it.
                View reuse = convertView != null && rowOwners.get(convertView) == piece ? convertView : null;
                View row = piece.getView(position, reuse, parent);
                rowOwners.put(row, piece);
                return row;
            }
            position -= size;
        }
        return null;
    }
}
