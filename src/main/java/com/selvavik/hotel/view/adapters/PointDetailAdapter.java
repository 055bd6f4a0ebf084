/*
 * Feeds an expandable list of point records grouped by the date list of a PointDetailModel. Each
 * group is a PointDate showing its pointYear, and each child is a PointItem showing its date,
 * hotel and signed point change. The count and getter methods all read pointDetailModel.date and
 * return zero or null when the model or list is missing. getGroupView adds the model's total to
 * the first group only, and getChildView insets the separator on every child except the last.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavik.hotel.model.PointDetailModel;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.R;

public class PointDetailAdapter extends BaseExpandableListAdapter {

    PointDetailModel pointDetailModel;

    Context          context;

    public PointDetailAdapter(Context ctx, PointDetailModel model){

        this.context = ctx;
        this.pointDetailModel = model;

    }

    @Override
    public int getGroupCount() {

        // A null model or an empty or null date list gives no groups.
        if(this.pointDetailModel !=null  && Util.getListSize(this.pointDetailModel.date)>0){

            return Util.getListSize(this.pointDetailModel.date);

        }

        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Only the model and the date list are null-checked, so groupPosition must be a valid
        // index; a group whose pointItems is null or empty counts as having no children.
        if (this.pointDetailModel != null
                && this.pointDetailModel.date != null
                && Util.getListSize(this.pointDetailModel.date.get(groupPosition).pointItems) > 0) {

            return Util.getListSize(this.pointDetailModel.date.get(groupPosition).pointItems);

        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {

        // Returns null only when there are no groups, so the views below never ask for a group in
        // that case.
        if (this.pointDetailModel != null && Util.getListSize(this.pointDetailModel.date) > 0) {

            return this.pointDetailModel.date.get(groupPosition);

        }

        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        if (this.pointDetailModel != null
                && this.pointDetailModel.date != null
                && Util.getListSize(this.pointDetailModel.date.get(groupPosition).pointItems) > 0) {

            // childPosition must be within that group's pointItems.
            return this.pointDetailModel.date.get(groupPosition).pointItems.get(childPosition);

        }

        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; hasStableIds returns false, so the list does not rely on them
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder holder = null;

        if (convertView == null) {

            holder = new GroupHolder();

            // Inflating against the parent with attachToRoot false lets the row's layout params
            // fit the list without adding the row twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.point_detail_group_item, parent, false);
            holder.grouptitle = (TextView) convertView.findViewById(R.id.grouptitle);
            holder.groupTotalPoint = (TextView) convertView.findViewById(R.id.groupTotalPoint);
            convertView.setTag(holder);
        }else
            holder = (GroupHolder) convertView.getTag();

        PointDetailModel.PointDate date = (PointDetailModel.PointDate)getGroup(groupPosition);

        holder.grouptitle.setText(date.pointYear);
        // The total is shown only on the first group, and the else branch hides it because a
        // recycled view may come from group 0.
        if(groupPosition==0){
            holder.groupTotalPoint.setVisibility(View.VISIBLE);
            String groupTotalPoint = "总积分:  " + pointDetailModel.totalPoint;
            holder.groupTotalPoint.setText(groupTotalPoint);
        }else {
            holder.groupTotalPoint.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {

        ChildHolder holder =null;
        if (convertView == null) {

            holder = new ChildHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.point_detail_child_item, parent, false);

            holder.tv_change = (TextView) convertView.findViewById(R.id.tv_change);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_hotelName = (TextView) convertView.findViewById(R.id.tv_hotelName);
            holder.sepline = (View) convertView.findViewById(R.id.sepline);

            convertView.setTag(holder);
        }else
            holder = (ChildHolder) convertView.getTag();


        PointDetailModel.PointItem item = (PointDetailModel.PointItem)getChild(groupPosition,childPosition);
        PointDetailModel.PointDate date = (PointDetailModel.PointDate)getGroup(groupPosition);

        String date_str = "";
        // Keeps only the text before the first space, so a value holding a date and a time shows
        // just the date; a value without a space, or null, is used as is.
        if(item.consume_date!=null && item.consume_date.contains(" ")){
            date_str = item.consume_date.split(" ")[0];
        }else{
            date_str = item.consume_date;
        }
        holder.tv_date.setText(date_str);
        holder.tv_hotelName.setText(item.consume_hotel);
        String change = "";
        // A non-empty point value wins. Otherwise the sign comes from charge and credit: charge
        // "0分" with credit "50分" gives "+50分", the reverse gives a minus before the charge, and
        // both zero or both non-zero leave the text empty.
        if(!TextUtils.isEmpty(item.point)){
            change = item.point;
        }else {
            if(TextUtils.equals(item.charge, "0分") && !TextUtils.equals(item.credit , "0分")){
                change = "+"+item.credit;
            }else if(!TextUtils.equals(item.charge, "0分") && TextUtils.equals(item.credit , "0分")){
                change = "-"+item.charge ;
            }
        }

        holder.tv_change.setText(change);

        // The cast requires sepline's parent in the child layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.sepline.getLayoutParams();
        // The last child of a group gets a full-width line, and the others get a 15dp left inset;
        // the margin is set both ways because views are recycled.
        if(childPosition == date.pointItems.size()-1){
            params.setMargins(0, 0, 0, 0);
        }else{
            params.setMargins(ViewUtility.dip2pixel(context,15), 0, 0, 0);
        }

        holder.sepline.setLayoutParams(params);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected, so taps on point rows do not select them.
        return false;
    }


    private class GroupHolder{

        public TextView grouptitle;
        public TextView groupTotalPoint;

    }


    private class ChildHolder{

        TextView tv_date;

        TextView tv_change;

        TextView tv_hotelName;

        View sepline;

    }
}
