/*
 * A LinearLayout that inflates the residemenu_cost layout into itself and shows a balance and a
 * coupon in two text views. The int overloads take string resource ids; the String balance
 * overloads add a fixed label prefix and show 0 when the text is empty or the word "null".
 */
package com.bravanor.thumb.ResideMenu;

import android.app.Service;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.thumb.R;

public class ResideMenuCost extends LinearLayout {

    private TextView tv_cost;
    private TextView tv_coupon;

    public ResideMenuCost(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Both ints go to setText(int), so they must be string resource ids, not amounts.
     */
    public ResideMenuCost(Context context, int costtile,int mCoupon) {
        super(context);
        initViews(context);
        tv_cost.setText(costtile);
        tv_coupon.setText(mCoupon);
    }
    public ResideMenuCost(Context context, String costtile,String mCoupon) {
        super(context);
        initViews(context);
        // isEmpty also catches null, so equals is only reached with a non-null string.
        if (TextUtils.isEmpty(costtile)||costtile.equals("null")){
            tv_cost.setText("余额:"+"0");
        }else{
            tv_cost.setText("余额:"+costtile);
        }

        tv_coupon.setText(mCoupon);
    }

    /**
     * Every constructor calls this first, since both fields stay null until found here.
     */
    private void initViews(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.residemenu_cost, this);
        tv_cost = (TextView) findViewById(R.id.tv_cost);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
    }

    public void setCost(int title) {
        tv_cost.setText(title);
    }
    public void setCost(String title) {
        if (TextUtils.isEmpty(title)||title.equals("null")){
            tv_cost.setText("余额:"+"0");
        }else{
            tv_cost.setText("余额:"+title);
        }
    }
    public void setCoupon(int title) {
        tv_coupon.setText(title);
    }
    /**
     * Coupon text is shown as given, with no prefix or "null" handling.
     */
    public void setCoupon(String title) {
        tv_coupon.setText(title);
    }
}
