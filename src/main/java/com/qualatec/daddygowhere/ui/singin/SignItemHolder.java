/*
 * Binds one day cell of the sign-in grid: its day label, coin amount, coin tier icon and
 * checkmark. The checkmark comes from the item's day compared with the server's streak day and
 * today's signed flag. signin() lets the fragment tick today's cell after a successful request
 * without rebinding it.
 */
package com.qualatec.daddygowhere.ui.singin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.daddygowhere.net.ResponseSignItemsGet;
import com.qualatec.daddygowhere.vo.SignItem;
import com.qualatec.dadwheregoing.R;

public class SignItemHolder {
    private View v_root;
    private TextView tv_day, tv_coin;
    private ImageView iv_yes, iv_coin_grade;
    private final char[] days = {'一','二','三','四','五','六','七'};
    private final int[] coin_drawables = {R.drawable.sign_coin_l, R.drawable.sign_coin_m, R.drawable.sign_coin_h, R.drawable.sign_coin_cool};
    private SignItem item;
    private ResponseSignItemsGet response;

    SignItemHolder(View view,SignItem item,ResponseSignItemsGet response) {
        this.v_root = view;
        this.item = item;
        this.response = response;
        init();
    }

    void init() {
        tv_day = (TextView) v_root.findViewById(R.id.tv_day);
        tv_coin = (TextView) v_root.findViewById(R.id.tv_coin);
        iv_yes= (ImageView) v_root.findViewById(R.id.iv_yes);
        iv_coin_grade = (ImageView) v_root.findViewById(R.id.iv_coin_grade);
        iv_yes.setVisibility(View.INVISIBLE);
        // Days before the streak day are ticked. The streak day itself is ticked only when today
        // is signed (signined == 1).
        if(item.id - 4 < response.signining || (item.id - 4 == response.signining && response.signined == 1)){
            iv_yes.setVisibility(View.VISIBLE);
        }else{
            iv_yes.setVisibility(View.INVISIBLE);
        }
        // item.id - 5 turns ids 5 to 11 into indexes 0 to 6 of days.
        tv_day.setText("第"+days[item.id-5]+"天");
        // Two days share each tier: days 1–2 get the low icon, 3–4 medium, 5–6 high, and day 7 the
        // last. For example, id 11 gives 6 / 2 = 3.
        iv_coin_grade.setImageResource(coin_drawables[(item.id - 5) / 2]);
        tv_coin.setText("+"+item.coinNum);
    }

    void signin(boolean signed) {
        iv_yes.setVisibility(signed?View.VISIBLE:View.INVISIBLE);
    }
}
