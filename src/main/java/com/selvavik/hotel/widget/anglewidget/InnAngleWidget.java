package com.selvavik.hotel.widget.anglewidget;

/**
 * @doc自定义View的角标接口定义
 **/
public interface InnAngleWidget {

    /**
     * 设置角标信息
     *
     * @param option 角标属性
     */
    void setAngleInfo(AngleOption option);

}
