/*
 * Tracks which star hotel crops are bound: binding holds bound entries, canbinding those still
 * open, and entries move between the two lists matched by set_name. It builds a short display text
 * of bound names and a JSON array of bound set_code values, and clone gives the copy its own lists
 * so adding or removing on the copy leaves the original lists unchanged.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class StarHotelCropList extends BaseModel {


    public String brand_type;

    public ArrayList<StarHotelCrop> binding;
    public ArrayList<StarHotelCrop> canbinding;
    public String nobind_desc;//未绑定的说明
    public String binding_max;//绑定最大数量


    /**
     * Joins the first five bound names with spaces and adds "..." once a sixth exists; for seven
     * entries named A to G this gives "A B C D E..." with no space before the dots. Returns an
     * empty string when Util.getListSize reports no entries.
     */
    public String createBindingText() {
        if (Util.getListSize(binding) > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < binding.size(); i++) {
                if (i >= 5) {
                    sb.append("...");
                    break;
                }
                StarHotelCrop crop = binding.get(i);
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(crop.set_name);
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Removes the first open entry with the same set_name, then appends the given crop to binding,
     * creating the list if needed; the crop is appended even when no match was found, and binding
     * does not check for an entry already there.
     */
    public void moveUnbind2Bind(StarHotelCrop crop) {
        if (Util.getListSize(canbinding) > 0) {
            Iterator<StarHotelCrop> iterator = canbinding.iterator();
            while (iterator.hasNext()) {
                StarHotelCrop next = iterator.next();
                if (TextUtils.equals(next.set_name, crop.set_name)) {
                    // The list is changed through remove rather than the iterator, and the break
                    // right after keeps the iterator from being advanced past that change.
                    canbinding.remove(next);
                    break;
                }
            }
        }

        if (binding == null) {
            binding = new ArrayList<>();
        }

        binding.add(crop);
    }

    /**
     * Mirror of moveUnbind2Bind: drops the first bound entry with the same set_name and appends
     * the crop to canbinding, creating that list if it is null.
     */
    public void moveBind2Unbind(StarHotelCrop crop) {
        if (Util.getListSize(binding) > 0) {
            Iterator<StarHotelCrop> iterator = binding.iterator();
            while (iterator.hasNext()) {
                StarHotelCrop next = iterator.next();
                if (TextUtils.equals(next.set_name, crop.set_name)) {
                    binding.remove(next);
                    break;
                }
            }
        }

        if (canbinding == null) {
            canbinding = new ArrayList<>();
        }

        canbinding.add(crop);
    }

    /**
     * Matches by set_name only, so a different object with the same name counts as bound; a null
     * crop gives false.
     */
    public boolean isBinded(StarHotelCrop crop) {
        if (crop == null) {
            return false;
        }
        if (Util.getListSize(binding) > 0) {
            Iterator<StarHotelCrop> iterator = binding.iterator();
            while (iterator.hasNext()) {
                StarHotelCrop next = iterator.next();
                if (TextUtils.equals(next.set_name, crop.set_name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public StarHotelCropList clone() throws CloneNotSupportedException {
        StarHotelCropList clonemodel = new StarHotelCropList();
        clonemodel.brand_type = brand_type;
        // ArrayList.clone is shallow, so the copy gets new lists but shares the StarHotelCrop
        // objects with the original. Null lists become empty ones, and nobind_desc and binding_max
        // stay null in the copy.
        clonemodel.binding = binding == null ? new ArrayList<StarHotelCrop>() : (ArrayList<StarHotelCrop>) binding.clone();
        clonemodel.canbinding = canbinding == null ? new ArrayList<StarHotelCrop>() : (ArrayList<StarHotelCrop>) canbinding.clone();
        return clonemodel;
    }

    /**
     * Collects the set_code of each bound entry in list order; the array is empty when nothing is
     * bound.
     */
    public JSONArray createBindJarray() {
        JSONArray jArray = new JSONArray();
        if (Util.getListSize(binding) > 0) {
            Iterator<StarHotelCrop> iterator = binding.iterator();
            while (iterator.hasNext()) {
                StarHotelCrop next = iterator.next();
                jArray.add(next.set_code);
            }
        }
        return jArray;
    }


    public static class StarHotelCrop implements InnModel {
        public String set_name;
        public String set_code;

    }
}
