/*
 * Shows one entrusted order from the launching Intent, lets the user edit its entrust price and
 * optional stop-loss and take-profit prices, and sends either the edit or a cancellation to the
 * server. initView fills the views from the order and its matching cached quote, wires listeners,
 * and starts a one-second Timer. Each tick reprices the market, revalidates all three prices and
 * refreshes the user's risk line. The validators set the shared flags CanDeal, Canloss and
 * Canprofit, which position_update reads before building its JSON and calling update in the
 * background. Server replies come back to the UI thread, and the screen finishes when the reply
 * code is "0".
 */
package com.example.zhangle.keightsys_s.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.Utils.SwipeBackActivity;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.HttpHandler;
import com.example.zhangle.keightsys_s.bean.OfferBean;
import com.example.zhangle.keightsys_s.bean.OrderBean;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.manager.MyHttpManager;
import com.example.zhangle.keightsys_s.view.AlterDialog;
import com.example.zhangle.keightsys_s.view.MyLoadingDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_entrust_detail)
public class EntrustDetailActivity extends SwipeBackActivity {

    @ViewById
    CheckBox stop_get_cheakbox;
    @ViewById
    CheckBox stop_loss_cheakbox;
    @ViewById
    Button cancel_to_account;
    @ViewById
    Button cancel_to_menu;
    @ViewById
    Button stop_get_jia;
    @ViewById
    Button stop_get_jian;
    @ViewById
    Button position_update;
    @ViewById
    Button position_sure;
    @ViewById
    Button stop_loss_jia;
    @ViewById
    Button stop_loss_jian;
    @ViewById
    EditText stop_loss_tv;
    @ViewById
    EditText stop_get_tv;
    @ViewById
    EditText new_deal_price;
    @ViewById
    TextView user_state;
    @ViewById
    TextView tital_name;
    @ViewById
    TextView the_loss_size;
    @ViewById
    TextView the_get_size;
    @ViewById
    TextView direction;
    @ViewById
    TextView ProfitAndLoss;
    @ViewById
    TextView market_price;
    @ViewById
    TextView weituo_price;
    @ViewById
    TextView weituo_time;
    @ViewById
    TextView product_name;
    @ViewById
    TextView now_price;
    @ViewById
    TextView order_count;
    @ViewById
    TextView serial_number;
    @ViewById
    TextView open_time;
    @ViewById
    LinearLayout layout_loss;
    @ViewById
    LinearLayout layout_profit;

    /**
     * Task scheduled on timer. Both are created in initView and cancelled in onDestroy, or earlier
     * in UpdateState when the user is forced offline.
     */
    private MyTimer myTimer;
    private Timer timer;
    /**
     * The order being shown, read from the Intent extra "OrderBean". Its DeputePrice is the base
     * for every default and limit computed on this screen.
     */
    private OrderBean bean;
    private Context mContext = this;
    /**
     * Current market price for the product, recomputed on each count_profit_loss call. It stays
     * 0.0f until a quote whose name matches the order is found.
     */
    private float market;
    /**
     * 1 when the order's DealName contains "买", otherwise 0. It picks which side of the entrust
     * price the stop prices must lie on.
     */
    private int entrust_type = 0;
    /**
     * Per-product offsets copied from the matching quote in initView. loss_size and profit_size
     * give default stop prices. entrust_size is the minimum gap between the entrust price and the
     * market.
     */
    private float loss_size;
    private float profit_size;
    private float entrust_size;
    /**
     * Mirror the two checkboxes. They are set from the order's IsLoss and IsProfit in initView,
     * then by the checkbox listeners.
     */
    private boolean lossCheak = false;
    private boolean profitCheak = false;
    private ArrayList<OfferBean> offerBeens;
    /**
     * Validation results for the stop-loss and take-profit fields. A disabled stop counts as
     * valid, so it never blocks position_update.
     */
    private boolean Canloss = true;
    private boolean Canprofit = true;
    /**
     * Entrust price plus and minus the quote's ProfitSize, recomputed in count_profit_loss.
     * cheakLoss and cheakProfit compare the stop fields against these two bounds.
     */
    private float most_entrust_high;
    private float most_entrust_low;
    private AlterDialog alter;
    private MyLoadingDialog myLoadingDialog;
    /**
     * Result of the entrust-price check in count_profit_loss. Any parse failure there also sets it
     * to false.
     */
    private boolean CanDeal = true;
    /**
     * Steps used by the plus and minus buttons. They start at 1 and are replaced on every timer
     * tick by Util.getPoint of the user's scale.
     */
    private float addLoss = 1;
    private float addProfit = 1;
    private String time;
    private float mostLow;
    private float mostHigh;
    /**
     * Product trading permission from the quote. Only 1 lets position_update and position_sure
     * proceed.
     */
    private int IsAllowCloseTrade = 1;
    /**
     * Scale passed to every Util.keepFloat call. It defaults to 2 until a matching quote supplies
     * its own value.
     */
    private int Scale=2;

    /**
     * Resets the shared Util.isShowing flag to false once the activity has finished creating.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Util.isShowing = false;
    }

    @AfterViews
    void initView() {
        myLoadingDialog = new MyLoadingDialog(mContext, R.style.custom_dialog);
        cancel_to_account.setVisibility(View.INVISIBLE);
        tital_name.setText("委托订单详情");
        cancel_to_menu.setBackgroundResource(R.drawable.cancel_bg);

        // The order is read from the Intent before anything else, because every later line reads
        // from bean.
        bean = getIntent().getParcelableExtra("OrderBean");
        Log.i("contacts--->", bean.toString());

        product_name.setText(bean.getProductName() + " / ");
        direction.setText(bean.getDealName());
        new_deal_price.setText(bean.getDeputePrice());
        order_count.setText("手数:" + bean.getOrderCount());
        direction.setText("方向:" + bean.getDealName() + "(" + bean.getDeputeName() + ")");
        // EntrustDeadLine 1 shows today only, 2 shows this week, and any other value shows long
        // term. Without cached user info the label is left as it is.
        if (Cache.getUserInfo() != null) {
            if (Cache.getUserInfo().getEntrustDeadLine() == 1) {
                weituo_time.setText("委托有效期:当日有效");
            } else if (Cache.getUserInfo().getEntrustDeadLine() == 2) {
                weituo_time.setText("委托有效期:本周有效");
            } else {
                weituo_time.setText("委托有效期:长期有效");
            }
        }
        // Case-insensitive match on product name. The first matching quote supplies Scale, the
        // three offsets and IsAllowCloseTrade. With no match these keep their defaults: offsets 0,
        // Scale 2, permission 1.
        offerBeens = Cache.getOfferBeanArrayList();
        for (int i = 0; i < offerBeens.size(); i++) {
            if (bean.getProductName().equalsIgnoreCase(offerBeens.get(i).getProductName())) {
                Scale = offerBeens.get(i).getScale();
                loss_size = offerBeens.get(i).getLossSize();
                profit_size = offerBeens.get(i).getProfitSize();
                entrust_size = offerBeens.get(i).getEntrustSize();
                IsAllowCloseTrade = offerBeens.get(i).getIsAllowCloseTrade();
                break;
            }
        }
        // For a buy order the reference hints read entrust price minus loss_size and plus
        // profit_size. A sell order reverses both signs.
        if (bean.getDealName().contains("买")) {
            entrust_type = 1;
            the_loss_size.setText("参考：委托价格-" + loss_size);
            the_get_size.setText("参考：委托价格+" + profit_size);
        } else {
            entrust_type = 0;
            the_loss_size.setText("参考：委托价格+" + loss_size);
            the_get_size.setText("参考：委托价格-" + profit_size);
        }
        serial_number.setText("流水号:" + bean.getOrderNum());
        open_time.setText("委托时间:" + bean.getCreateTime());
        weituo_price.setText("委托价格:" + bean.getDeputePrice());
        // Stop fields are only pre-filled when the stop is already active on the order. Otherwise
        // they stay empty until the user ticks the box.
        if (bean.getIsLoss() == 1) {
            stop_loss_tv.setText(bean.getLossPrice());
            stop_loss_cheakbox.setChecked(true);
            lossCheak = true;
        } else {
            lossCheak = false;
        }
        if (bean.getIsProfit() == 1) {
            stop_get_cheakbox.setChecked(true);
            stop_get_tv.setText(bean.getProfitPrice());
            profitCheak = true;
        } else {
            profitCheak = false;
        }
        // Runs the three validators once so colours and flags are correct before the first tick.
        // The timer then repeats them every 1000 ms, starting with no delay.
        count_profit_loss();
        cheakLoss();
        cheakProfit();
        timer = new Timer();
        myTimer = new MyTimer();
        timer.schedule(myTimer, 0, 1000);


        // Listeners are attached only after the initial setChecked calls, so restoring the order's
        // state does not trigger changeprofit or changeloss.
        stop_get_cheakbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                // Only the flag and the field text change here. The take-profit layout becomes
                // visible when cheakProfit next runs, either from the text watcher firing on
                // setText or from the timer.
                profitCheak = check;
                changeprofit();
            }
        });
        stop_loss_cheakbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                lossCheak = check;
                changeloss();
            }
        });
        // Every edit of the entrust price reruns count_profit_loss, so the field colour and
        // CanDeal follow the typed text at once.
        new_deal_price.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                count_profit_loss();

            }
        });
        // Edits to the stop-loss price revalidate it immediately, without waiting for the next
        // tick.
        stop_loss_tv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                cheakLoss();

            }
        });

        // Edits to the take-profit price revalidate it immediately in the same way.
        stop_get_tv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                cheakProfit();
            }
        });

        // Adds addProfit to the take-profit price. With a step of 1, 100 becomes 101. Text that
        // does not parse is ignored silently, so the button does nothing. The setText call fires
        // the text watcher, which runs cheakProfit.
        stop_get_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String get_jia = stop_get_tv.getText().toString();
                    float get_jia_int = Float.valueOf(get_jia);
                    get_jia_int = get_jia_int + addProfit;
                    get_jia_int = Util.keepFloat(Scale, get_jia_int);
                    stop_get_tv.setText(get_jia_int + "");
                } catch (Exception e) {
                }
            }
        });

        // Subtracts addProfit from the take-profit price. Non-numeric text is ignored in the same
        // way, and the new text is revalidated through the watcher.
        stop_get_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String get_jian = stop_get_tv.getText().toString();
                    float get_jian_int = Float.valueOf(get_jian);
                    get_jian_int = get_jian_int - addProfit;
                    get_jian_int = Util.keepFloat(Scale, get_jian_int);
                    stop_get_tv.setText(get_jian_int + "");
                } catch (Exception e) {

                }
            }
        });


        // Adds addLoss to the stop-loss price. The watcher on stop_loss_tv then runs cheakLoss on
        // the new value.
        stop_loss_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String loss_jia = stop_loss_tv.getText().toString();
                    float loss_jia_int = Float.valueOf(loss_jia);
                    loss_jia_int = loss_jia_int + addLoss;
                    loss_jia_int = Util.keepFloat(Scale, loss_jia_int);
                    stop_loss_tv.setText(loss_jia_int + "");
                } catch (Exception e) {

                }
            }
        });
        // Subtracts addLoss from the stop-loss price. Parse failures are swallowed, leaving the
        // field unchanged.
        stop_loss_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String loss_tv = stop_loss_tv.getText().toString();
                    float loss_tv_int = Float.valueOf(loss_tv);
                    loss_tv_int = loss_tv_int - addLoss;
                    loss_tv_int = Util.keepFloat(Scale, loss_tv_int);
                    stop_loss_tv.setText(loss_tv_int + "");
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Closes the screen without sending anything to the server.
     */
    @Click
    void cancel_to_menu() {
        finish();
    }

    /**
     * Called when the stop-loss box changes. When ticked, an already active stop restores the
     * order's LossPrice; otherwise a default is computed. With entrust price 100 and loss_size 5,
     * a sell order gets 105 and a buy order gets 95. Unticking hides the row and marks the
     * stop-loss as valid.
     */
    private void changeloss() {
        if (lossCheak) {
            if (bean.getIsLoss() == 1) {    //止损已生效
                stop_loss_tv.setText(bean.getLossPrice());
            } else {
                if (entrust_type == 0) {
                    float showPrice = Util.keepFloat(Scale, Float.valueOf(bean.getDeputePrice()) + loss_size);
                    stop_loss_tv.setText("" + showPrice);
                } else if (entrust_type == 1) {
                    float showPrice = Util.keepFloat(Scale, Float.valueOf(bean.getDeputePrice()) - loss_size);
                    stop_loss_tv.setText("" + showPrice);
                }
            }
        } else {
            layout_loss.setVisibility(View.GONE);
            Canloss = true;
        }
    }

    /**
     * Same as changeloss, mirrored for take-profit. With entrust price 100 and profit_size 5, a
     * sell order defaults to 95 and a buy order to 105.
     */
    private void changeprofit() {
        if (profitCheak) {
            if (bean.getIsProfit() == 1) {  //止盈已生效
                stop_get_tv.setText(bean.getProfitPrice());
            } else {
                if (entrust_type == 0) {
                    float showPrice = Util.keepFloat(Scale, Float.valueOf(bean.getDeputePrice()) - profit_size);
                    stop_get_tv.setText("" + showPrice);
                } else if (entrust_type == 1) {
                    float showPrice = Util.keepFloat(Scale, Float.valueOf(bean.getDeputePrice()) + profit_size);
                    stop_get_tv.setText("" + showPrice);
                }
            }
        } else {
            layout_profit.setVisibility(View.GONE);
            Canprofit = true;
        }
    }

    /**
     * 修改之后和修改之前的判断
     */
    @UiThread
    void cheakProfit() {
        // As an @UiThread method it is posted to the main thread even when the timer thread calls
        // it. For a sell order the take-profit must be at or below most_entrust_low and at least
        // 1. With entrust price 100 and ProfitSize 5 the bound is 95, so 96 turns red and 94
        // passes. A buy order needs at least most_entrust_high, here 105.
        if (profitCheak) {

            layout_profit.setVisibility(View.VISIBLE);
            if (entrust_type == 0) {
                try {
                    float changeprofit = Float.valueOf(stop_get_tv.getText().toString());
                    if (changeprofit > most_entrust_low) {
                        stop_get_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                        Canprofit = false;
                    } else {
                        stop_get_tv.setBackgroundResource(R.drawable.white_tuoyuan);
                        Canprofit = true;
                    }
                    // This second check runs after the bound check and can override a white
                    // result. For example, 0.5 passes the bound but still ends red with Canprofit
                    // false.
                    if (changeprofit < 1) {
                        stop_get_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                        Canprofit = false;
                    }
                } catch (Exception e) {
                    stop_get_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                    Canprofit = false;
                }
            } else if (entrust_type == 1) {
                try {
                    float changeprofit = Float.valueOf(stop_get_tv.getText().toString());
                    if (changeprofit < most_entrust_high) {
                        stop_get_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                        Canprofit = false;
                    } else {
                        stop_get_tv.setBackgroundResource(R.drawable.white_tuoyuan);
                        Canprofit = true;
                    }

                } catch (Exception e) {
                    stop_get_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                    Canprofit = false;
                }
            }
        } else {
            layout_profit.setVisibility(View.GONE);
            Canprofit = true;
        }
    }

    @UiThread
    void cheakLoss() {
        // For a sell order the stop-loss must be at or above most_entrust_high and at least 1. For
        // a buy order it must be at or below most_entrust_low. Both bounds come from ProfitSize,
        // not loss_size. With entrust price 100 and ProfitSize 5, a sell stop of 104 is red and a
        // buy stop of 96 is red.
        if (lossCheak) {
            layout_loss.setVisibility(View.VISIBLE);
            if (entrust_type == 0) {
                try {
                    float changeloss = Float.valueOf(stop_loss_tv.getText().toString());
                    if (changeloss < most_entrust_high) {
                        stop_loss_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                        Canloss = false;
                    } else {
                        stop_loss_tv.setBackgroundResource(R.drawable.white_tuoyuan);
                        Canloss = true;
                    }
                    if (changeloss < 1) {
                        stop_loss_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                        Canloss = false;
                    }
                } catch (Exception e) {
                    stop_loss_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                    Canloss = false;
                }
            } else if (entrust_type == 1) {
                try {
                    float changeloss = Float.valueOf(stop_loss_tv.getText().toString());
                    if (changeloss > most_entrust_low) {
                        stop_loss_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                        Canloss = false;
                    } else {
                        stop_loss_tv.setBackgroundResource(R.drawable.white_tuoyuan);
                        Canloss = true;
                    }
                } catch (Exception e) {
                    stop_loss_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                    Canloss = false;
                }
            }
        } else {
            layout_loss.setVisibility(View.GONE);
            Canloss = true;
        }
    }

    /**
     * 判断当前价格距离市价的差和当前价格
     */
    @UiThread
    void count_profit_loss() {
        // Buy orders price the market as BaseNum times Close plus Fixedly, and sell orders leave
        // out Fixedly. With BaseNum 1, Close 100 and Fixedly 0.5, that gives 100.5 for a buy and
        // 100 for a sell. The quote list is re-read from Cache on each call, so every tick sees
        // fresh prices.
        if (bean.getDealName().contains("买")) {    //判断当前价格是买
            offerBeens = Cache.getOfferBeanArrayList();
            for (int i = 0; i < offerBeens.size(); i++) {
                if (bean.getProductName().equalsIgnoreCase(offerBeens.get(i).getProductName())) {
                    Scale = offerBeens.get(i).getScale();
                    market = offerBeens.get(i).getBaseNum() * offerBeens.get(i).getClose()+offerBeens.get(i).getFixedly();
                    IsAllowCloseTrade = offerBeens.get(i).getIsAllowCloseTrade();
                    time = offerBeens.get(i).getTime();
                    mostHigh = Util.keepFloat(Scale,market + offerBeens.get(i).getProfitSize());
                    mostLow = Util.keepFloat(Scale,market - offerBeens.get(i).getProfitSize());

                    // These bounds depend only on the entrust price and ProfitSize, so they move
                    // when the user edits new_deal_price. They are taken from the order's stored
                    // DeputePrice, not from the edited field.
                    most_entrust_high = Util.keepFloat(Scale,Float.valueOf(bean.getDeputePrice())+ offerBeens.get(i).getProfitSize());
                    most_entrust_low = Util.keepFloat(Scale,Float.valueOf(bean.getDeputePrice())- offerBeens.get(i).getProfitSize());
                    break;
                }
            }

        } else {
            offerBeens = Cache.getOfferBeanArrayList();
            for (int i = 0; i < offerBeens.size(); i++) {
                if (bean.getProductName().equalsIgnoreCase(offerBeens.get(i).getProductName())) {
                    Scale = offerBeens.get(i).getScale();
                    market = offerBeens.get(i).getBaseNum() * offerBeens.get(i).getClose();
                    IsAllowCloseTrade = offerBeens.get(i).getIsAllowCloseTrade();
                    time = offerBeens.get(i).getTime();
                    mostHigh = Util.keepFloat(Scale,market + offerBeens.get(i).getProfitSize());
                    mostLow = Util.keepFloat(Scale,market - offerBeens.get(i).getProfitSize());

                    most_entrust_high = Util.keepFloat(Scale,Float.valueOf(bean.getDeputePrice())+ offerBeens.get(i).getProfitSize());
                    most_entrust_low = Util.keepFloat(Scale,Float.valueOf(bean.getDeputePrice())- offerBeens.get(i).getProfitSize());
                    break;
                }
            }
        }

        // Distance is the absolute gap between the order's stored entrust price and the current
        // market. With entrust 98 and market 100.5 it shows 2.5 after Util.keepFloat.
        ProfitAndLoss.setText("距离：" + Math.abs(Util.keepFloat(Scale,Float.valueOf(bean.getDeputePrice()) - market)));
        market_price.setText("现价:" + Util.keepFloat(Scale,market));
        try {
            if (bean.getDealName().contains("买")) {
                // A buy limit order must be at or below market - entrust_size; other buy orders
                // must be at or above market + entrust_size. For example, with market 100 and
                // entrust size 3, the limits are <=97 and >=103. Sell orders mirror this. A value
                // outside the range, or no number at all, turns the field red and clears CanDeal.
                if (bean.getDeputeName().contains("限价")) {
                        now_price.setText("<=" + Util.keepFloat(Scale,market - entrust_size));
                        if (Float.valueOf(new_deal_price.getText().toString()) <= market-entrust_size) {
                            CanDeal = true;
                            new_deal_price.setBackgroundResource(R.drawable.white_tuoyuan);
                        } else {
                            CanDeal = false;
                            new_deal_price.setBackgroundResource(R.drawable.red_tuoyuan);
                        }
                } else {
                        now_price.setText(">=" + Util.keepFloat(Scale,market + entrust_size));
                        if (Float.valueOf(new_deal_price.getText().toString()) >= market+entrust_size) {
                            CanDeal = true;
                            new_deal_price.setBackgroundResource(R.drawable.white_tuoyuan);
                        } else {
                            CanDeal = false;
                            new_deal_price.setBackgroundResource(R.drawable.red_tuoyuan);
                        }

                }
            } else {
                if (bean.getDeputeName().contains("限价")) {
                        now_price.setText(">=" + Util.keepFloat(Scale,market + entrust_size));
                        if (Float.valueOf(new_deal_price.getText().toString()) >= market+entrust_size) {
                            CanDeal = true;
                            new_deal_price.setBackgroundResource(R.drawable.white_tuoyuan);
                        } else {
                            CanDeal = false;
                            new_deal_price.setBackgroundResource(R.drawable.red_tuoyuan);
                        }
                } else {
                        now_price.setText("<=" + Util.keepFloat(Scale,market - entrust_size));
                        if (Float.valueOf(new_deal_price.getText().toString()) <= market-entrust_size) {
                            new_deal_price.setBackgroundResource(R.drawable.white_tuoyuan);
                            CanDeal = true;
                        } else {
                            CanDeal = false;
                            new_deal_price.setBackgroundResource(R.drawable.red_tuoyuan);
                        }

                }
            }
        } catch (Exception e) {
            // Text in new_deal_price that cannot be parsed lands here, so an empty field blocks
            // submission.
            CanDeal = false;
            new_deal_price.setBackgroundResource(R.drawable.red_tuoyuan);
        }
    }

    /**
     * 用来加载用户的信息
     */
    @UiThread
    void UpdateState() {
        //更新用户信息
        Float risk = Cache.getUserInfo().getLossWarnRate();
        // Risk is first compared with LiquidationRate, then with BalanceWarnRate. With rates 50
        // and 80: risk 0 shows safe in blue, 30 shows danger in red, 60 shows warning, and 90
        // shows safe. Only an exact 0.0 counts as safe when risk is below the liquidation rate.
        if (risk < Double.valueOf(Cache.getUserInfo().getLiquidationRate())) {
            if (("" + risk).equals("0.0")) {
                user_state.setText("风险率:" + Util.keepFloat(Scale, risk) + "% | 状态:安全");
                user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            } else {
                user_state.setText("风险率:" + Util.keepFloat(Scale, risk) + "% | 状态:危险");
                user_state.setTextColor(mContext.getResources().getColor(R.color.red_but));
            }
        } else if (risk >= Double.valueOf(Cache.getUserInfo().getLiquidationRate()) && risk < Double.valueOf(Cache.getUserInfo().getBalanceWarnRate())) {
            user_state.setText("风险率:" + Util.keepFloat(Scale, risk) + "% | 状态:警告");
            user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
        } else {
            user_state.setText("风险率:" + Util.keepFloat(Scale, risk) + "% | 状态:安全");
            user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
        }

        // Status 1 and status 3 both stop the timer, so no further ticks run, and show a
        // forced-offline dialog. Its button calls removeALL.
        if (Cache.getUserInfo().getStatus() == 1) {
            timer.cancel();
            myTimer.cancel();
            final AlterDialog alterDialog = new AlterDialog(mContext, R.style.custom_dialog, "您已被强制下线!");
            alterDialog.show();
            alterDialog.setClickListener(new AlterDialog.ClickListener() {
                @Override
                public void tryAgain() {
                    removeALL();

                }
            });
        } else if (Cache.getUserInfo().getStatus() == 3) {
            timer.cancel();
            myTimer.cancel();
            final AlterDialog alterDialog = new AlterDialog(mContext, R.style.custom_dialog, "您已被强制下线!");
            alterDialog.show();
            alterDialog.setClickListener(new AlterDialog.ClickListener() {
                @Override
                public void tryAgain() {
                    removeALL();
                }
            });
        }
    }

    /**
     * 修改订单按钮
     */
    @Click
    void position_update() {
        //修改订单
        try {
            // Both stop fields must parse even when their boxes are unticked, so an empty unticked
            // field still stops the submit here.
            Float.valueOf(stop_loss_tv.getText().toString());
            Float.valueOf(stop_get_tv.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, "请填写正确的止损止盈", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Float.valueOf(stop_loss_tv.getText().toString())<0||Float.valueOf(stop_get_tv.getText().toString())<0){
            Toast.makeText(mContext,"止损止盈价格不能小于0",Toast.LENGTH_SHORT).show();
        }else {
            // Checks run in order: stop flags, then product and user permissions, then CanDeal.
            // Only the first failing check shows its message.
            if (Canloss && Canprofit) {
                if (IsAllowCloseTrade != 1 || Cache.getUserInfo().getIsValidTime() != 1 || Cache.getUserInfo().getIsAllowTrade() != 1) {
                    Toast.makeText(mContext, "该产品暂时不能操作", Toast.LENGTH_SHORT).show();
                } else {
                    if (!CanDeal) {
                        Toast.makeText(mContext, "请填写正确的委托价格", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("DeputePrice", "" + Util.keepFloat(Scale,Float.valueOf(new_deal_price.getText().toString())));
                            // A disabled stop is sent with flag 2 and the current market price in
                            // place of a user price.
                            if (lossCheak) {
                                jsonObject.put("IsLoss", 1);
                                jsonObject.put("LossPrice", "" +Util.keepFloat(Scale, Float.valueOf(stop_loss_tv.getText().toString())));
                            } else {
                                jsonObject.put("IsLoss", 2);
                                jsonObject.put("LossPrice", "" + Util.keepFloat(Scale,market));
                            }
                            if (profitCheak) {
                                jsonObject.put("IsProfit", 1);
                                jsonObject.put("ProfitPrice", "" + Util.keepFloat(Scale,Float.valueOf(stop_get_tv.getText().toString())));
                            } else {
                                jsonObject.put("IsProfit", 2);
                                jsonObject.put("ProfitPrice", "" + Util.keepFloat(Scale,market));
                            }
                            jsonObject.put("OrderID", bean.getID());
                            jsonObject.put("PlatformName", "K8S_android");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The loading dialog is shown before the background request and is
                        // dismissed on each reply path inside update.
                        myLoadingDialog.show();
                        update(jsonObject.toString());
                    }
                }
            } else {
                Toast.makeText(mContext, "请填写正确的止损止盈", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Background
    void update(String json) {
        MyHttpManager.getInstance().request(json, "Order", "Query5910", new HttpHandler() {
            @Override
            public void success(String jsonString) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    final String code = json.getString("Code");
                    final String message = json.getString("Message");

                    // Code "0" means success: the screen closes and a toast confirms it. Any other
                    // code shows the server's Message in a dialog and keeps the screen open.
                    if (code.equalsIgnoreCase("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myLoadingDialog.dismiss();
                                finish();
                                Toast.makeText(mContext, "订单修改成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myLoadingDialog.dismiss();
                                alter = new AlterDialog(mContext, R.style.custom_dialog, message);
                                alter.show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks Code or Message is handled like a
                    // connection failure.
                    e.printStackTrace();
                    failure(jsonString);
                }
            }

            @Override
            public void failure(String jsonString) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myLoadingDialog.dismiss();
                        Toast.makeText(mContext, "连接服务器失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Click
    void position_sure() {
        // Uses the same permission gate as position_update. Cancelling does not check any of the
        // price flags.
        if (IsAllowCloseTrade != 1 || Cache.getUserInfo().getIsValidTime() != 1 || Cache.getUserInfo().getIsAllowTrade() != 1) {
            Toast.makeText(mContext, "该产品暂时不能操作", Toast.LENGTH_SHORT).show();
        } else {
            deleteOrder();
        }
    }

    /**
     * Sends only the order ID and platform name. The reply handling matches update, with a
     * different success toast.
     */
    @Background
    void deleteOrder() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ID", bean.getID());
            jsonObject.put("PlatformName", "K8S_android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyHttpManager.getInstance().request(jsonObject.toString(), "Order", "Query5904", new HttpHandler() {
            @Override
            public void success(String jsonString) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    String code = json.getString("Code");
                    final String message = json.getString("Message");
                    if (code.equalsIgnoreCase("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myLoadingDialog.dismiss();
                                finish();
                                Toast.makeText(mContext, "订单删除成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myLoadingDialog.dismiss();
                                alter = new AlterDialog(mContext, R.style.custom_dialog, message);
                                alter.show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    failure(jsonString);
                }
            }

            @Override
            public void failure(String jsonString) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myLoadingDialog.dismiss();
                        Toast.makeText(mContext, "连接服务器失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private class MyTimer extends TimerTask {
        @Override
        public void run() {
            if (Cache.getUserInfo() != null) {
                addLoss = Util.getPoint((int) Cache.getUserInfo().getScale());
                addProfit = Util.getPoint((int) Cache.getUserInfo().getScale());
                UpdateState();
            }
            count_profit_loss();
            cheakLoss();
            cheakProfit();
        }
    }

    /**
     * Cancels the timer so the task stops posting UI updates after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        myTimer.cancel();
    }
}
