/*
 * Lists a fixed street-view entry at position 0, followed by one row for each resolved map
 * activity. getItemViewType decides the row kind by position alone. getItem shifts later positions
 * down by one to index the ResolveInfo list. getView then draws either the app's icon and label,
 * loaded through the application-wide package manager, or the fixed street-view icon and text.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.R;

import java.util.List;

public class MapResolveAdapter  extends BaseAdapter {

    
    public static final int TYPE_MAPAPP = 1;
    
    public static final int TYPE_SOSO = 2;
    
    List<ResolveInfo> mResolveInfos;
    
    LayoutInflater inflater;
    
    
    public MapResolveAdapter(Context context, List<ResolveInfo> list) {
        mResolveInfos = list;
        inflater = LayoutInflater.from(context);
    }
    
    
    @Override
    public int getCount() {
        
        // One extra row is always added for the street-view entry: three map apps give 4 rows, and
        // a null or empty list gives 1.
        int count = 0;
        if (Util.getListSize(mResolveInfos) <= 0) {
            count = 0;
        } else {
            count += mResolveInfos.size();
        }
        
        count ++ ;
        
        return count;
    }

    @Override
    public Object getItem(int position) {
        
        // 第0项为街景入口，其后依次为地图应用
        ResolveInfo info;
        
        // Positions 0 and 1 both map to index 0, so getItem(0) returns the first app when the list
        // is non-empty; getView asks for an item only on positions past 0.
        if(position > 0) {
            position -= 1;
        }
        
        // With no resolved apps every lookup returns null, which getView checks before drawing.
        if (Util.getListSize(mResolveInfos) <= 0) {
            info = null;
        } else {
            info =  mResolveInfos.get(position);
        }
        
        
        return info;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.map_resolve_view, null);
            
            holder = new ViewHolder();
            
            holder.icon_imv = (ImageView) convertView.findViewById(R.id.icon);
            holder.name_tv = (TextView) convertView.findViewById(R.id.name);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        int type = getItemViewType(position);
        
        switch (type) {
            case TYPE_MAPAPP:
                
                ResolveInfo resolveInfo = (ResolveInfo) getItem(position);
                
                if (resolveInfo != null && holder != null) {
                    // Icon and label are loaded on every bind through the global context's package
                    // manager, not the context given to the constructor.
                    holder.icon_imv.setImageDrawable(resolveInfo.loadIcon(InnmallAppContext.context.getPackageManager()));
                    holder.name_tv.setText(resolveInfo.activityInfo.loadLabel(InnmallAppContext.context.getPackageManager()));
                }
                
                break;
            case TYPE_SOSO:
                
                // Holders are recycled between row kinds, so this branch sets both the icon and
                // the text.
                holder.icon_imv.setImageResource(R.drawable.soso_icon);
                holder.name_tv.setText("查看街景");
                
                break;
            default:
                break;
        }
        
        
        
        return convertView;
    }
    
    class ViewHolder {
        ImageView icon_imv;
        TextView name_tv;
    }
    
    
    /**
     * Only position 0 is the street-view entry; every later position is a map app.
     */
    @Override
    public int getItemViewType(int position) {
        
        if (position == 0) {
            return TYPE_SOSO;
        } else {
            return TYPE_MAPAPP;
        }
        
    }
    


}
