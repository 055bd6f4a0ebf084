/*
 * Carries a StarHotelCropList and a refresh flag; with no constructor, both fields are assigned
 * directly.
 */
package com.selvavik.hotel.event;

import com.selvavik.hotel.model.StarHotelCropList;

/**星级酒店现金券使用后更新*/

public class CropListEvent {
    public StarHotelCropList croplist;
    public boolean refreshHoteldetail;//刷新酒店详情页面
}
