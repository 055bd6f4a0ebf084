/*
 * Pass-through expandable adapter: each call returns the wrapped adapter's answer. An observer
 * registered on the wrapped adapter re-sends its change and invalidation notices to this adapter's
 * own observers, so a list that holds only the wrapper still refreshes.
 */
package com.selvavik.hotel.widget.FloatingGroupExpandableListView;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Adapter set on a FloatingGroupExpandableListView. It hands every call to the wrapped adapter,
 * and a change reported by the wrapped adapter reaches the list too.
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Set once in the constructor; every method reads from it.
	 */
	private final BaseExpandableListAdapter mWrappedAdapter;

	public WrapperExpandableListAdapter(BaseExpandableListAdapter adapter) {
		mWrappedAdapter = adapter;
		// Registered in the constructor, so notices from the wrapped adapter reach this wrapper's
		// observers from the start.
		mWrappedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Gives callers the real adapter, for example to change its data and call its own notify
	 * methods, which the observer then forwards.
	 */
	public BaseExpandableListAdapter getWrappedAdapter() {
		return mWrappedAdapter;
	}

	@Override
	public int getGroupCount() {
		return mWrappedAdapter.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mWrappedAdapter.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mWrappedAdapter.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mWrappedAdapter.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mWrappedAdapter.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mWrappedAdapter.getChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return mWrappedAdapter.hasStableIds();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return mWrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return mWrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return mWrappedAdapter.isChildSelectable(groupPosition, childPosition);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mWrappedAdapter.areAllItemsEnabled();
	}

	/**
	 * Emptiness is the wrapped adapter's own answer rather than one worked out from getGroupCount.
	 */
	@Override
	public boolean isEmpty() {
		return mWrappedAdapter.isEmpty();
	}

	/**
	 * Expand and collapse notices reach the wrapped adapter, so any state it keeps from them stays
	 * in step.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		mWrappedAdapter.onGroupExpanded(groupPosition);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		mWrappedAdapter.onGroupCollapsed(groupPosition);
	}

	/**
	 * View type counts and types come from the wrapped adapter, so the list recycles views by that
	 * adapter's view types.
	 */
	@Override
	public int getGroupTypeCount() {
		return mWrappedAdapter.getGroupTypeCount();
	}

	@Override
	public int getGroupType(int groupPosition) {
		return mWrappedAdapter.getGroupType(groupPosition);
	}

	@Override
	public int getChildTypeCount() {
		return mWrappedAdapter.getChildTypeCount();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return mWrappedAdapter.getChildType(groupPosition, childPosition);
	}
}
