// Stand-in for UltraViewPager's indicator builder: the settings of the page-dot indicator.
package com.tmall.ultraviewpager;

public interface IUltraIndicatorBuilder {

    IUltraIndicatorBuilder setOrientation(UltraViewPager.Orientation orientation);

    IUltraIndicatorBuilder setFocusColor(int color);

    IUltraIndicatorBuilder setNormalColor(int color);

    IUltraIndicatorBuilder setRadius(int radius);

    IUltraIndicatorBuilder setGravity(int gravity);

    IUltraIndicatorBuilder setMargin(int left, int top, int right, int bottom);

    void build();
}
