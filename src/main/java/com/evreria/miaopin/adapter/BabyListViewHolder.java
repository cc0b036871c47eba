/*
 * Holds the views of one product list row so an adapter can fill a recycled row without looking
 * each view up again. The fields are public, and those without an initializer also start as null.
 */
package com.evreria.miaopin.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

class BabyListViewHolder {
    public TextView displayText = null;
    public TextView currency = null;
    public ImageView image = null;
    public TextView favCount = null;
    public ImageView shippingFree = null;
    public RatingBar rating = null;
    public View babyfav = null;
    public ImageView auto_post = null;
    public TextView originalPrice;
    public TextView discount;
    public TextView salePrice;
    public TextView ratingCount;
    public TextView mCutoff = null;
    public View mailView = null;
    public View parent;
}
