/*
 * Shows one open order passed in through the intent, lets the user set or nudge stop-loss and
 * take-profit prices, and sends either a modify-order or a close-position request to the server.
 * initView reads the order, finds the product's cached quote, fills the views and starts a
 * one-second Timer. Each tick recomputes prices, floating profit and the allowed price band in
 * count_profit_loss, then re-validates both stop fields in cheakLoss and cheakProfit. Those
 * methods share the price fields and the lossCheak/profitCheak and Canloss/Canprofit flags, and
 * position_update reads the same fields. The timer must be cancelled, which happens in onDestroy
 * and on a forced logout.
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

@EActivity(R.layout.activity_position_detail)
public class PositionDetailActivity extends SwipeBackActivity {
    /**
     * Shown before both server requests and dismissed in their callbacks, so the user cannot fire
     * a second request while one is pending.
     */
    private MyLoadingDialog myLoadingDialog;
    /**
     * Held so the anonymous listeners and runnables below can build toasts, dialogs and colours
     * without qualifying the outer this.
     */
    private Context mContext = this;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Util.isShowing = false;
    }

    @ViewById
    Button cancel_to_menu;

    @ViewById
    Button cancel_to_account;

    @ViewById
    TextView tital_name;

    @ViewById
    TextView ProfitAndLoss;       //浮动盈亏

    @ViewById
    TextView product_name;

    @ViewById
    TextView market_price;        //最新现价

    @ViewById
    TextView user_state;          //用户状态


    @ViewById
    TextView order_count;         //手数
    @ViewById
    TextView direction;           //方向
    @ViewById
    TextView open_price;          //开仓价
    @ViewById
    TextView the_loss_size;       //参考止损价
    @ViewById
    TextView the_get_size;        //参考止盈价
    @ViewById
    TextView cangxi;              //仓息
    @ViewById
    TextView poundage;            //手续费
    @ViewById
    TextView serial_number;         //流水号
    @ViewById
    TextView open_time;            //开仓时间
    @ViewById
    TextView netprofit;            //浮动净利



    @ViewById
    EditText stop_loss_tv;          //止损输入框

    @ViewById
    EditText stop_get_tv;           //止盈输入框

    @ViewById
    LinearLayout layout_loss;

    @ViewById
    LinearLayout layout_profit;

    @ViewById
    CheckBox stop_loss_cheakbox;       //设置止损选择框

    @ViewById
    CheckBox stop_get_cheakbox;         //设置止盈选择框

    @ViewById
    Button stop_loss_jian;             //设置止损减按钮

    @ViewById
    Button stop_loss_jia;               //设置止损加按钮

    @ViewById
    Button stop_get_jia;                //设置止盈加

    @ViewById
    Button stop_get_jian;                //设置止盈减


    @ViewById
    Button position_sure;
    @ViewById
    Button position_update;


    /**
     * Both are rounded to Scale in count_profit_loss: SellPrice = baseNum * close, and BuyPrice
     * adds the quote's fixed spread; e.g. baseNum 1, close 100.5, fixedly 0.3 gives SellPrice
     * 100.5 and BuyPrice 100.8.
     */
    private float SellPrice;        //当前卖价
    private float BuyPrice;         //当前买价
    private float loss_size;         //参考的损失值（单位）
    private float profit_size;        //参考的盈利值（单位）
    /**
     * Set once in initView from whether the order's deal name contains 买; every suggestion and
     * validation branch is chosen by it.
     */
    private int entrust_type = 0;     //判断是买还是卖，1代表的是买，0代表的是卖
    private boolean lossCheak = false;      //判断是否有设止损
    private boolean profitCheak = false;    //判断是否有设止盈
    /**
     * Cleared by cheakLoss/cheakProfit when the typed price fails validation; position_update
     * refuses to send while either is false.
     */
    private boolean Canloss = true;
    private boolean Canprofit = true;
    /**
     * Starts at 1.0 and is replaced on each timer tick by Util.getPoint of the user's scale, once
     * user info is cached.
     */
    private float addLoss = (float) 1.0;          //默认的添加损失（步长）
    private float addProfit = (float) 1.0;
    /**
     * Copied from the matching quote; position_update and position_sure both refuse to send unless
     * it is 1.
     */
    private int IsAllowCloseTrade = 1;           //是否要允许平仓


    /**
     * Reference price plus and minus the product's profit size, recomputed every tick; the stop
     * fields are checked against this band.
     */
    private float mostHigh;       //价格容许升得最高的位置
    private float mostLow;        //价格容许跌到最低得位置

    /**
     * The price the position would close at: the sell price for a buy order and the buy price for
     * a sell order. It is also sent as ClosePrice and as the stop price when a stop is switched
     * off.
     */
    private float market;                //市场最新价
    private int Scale = 2;                  //保留的小数位
    /**
     * Quote time of the matching product, sent as OpenTime when modifying and as CloseTime when
     * closing.
     */
    private String time;                    //最新的更新时间


    /**
     * Re-read from Cache on every lookup, so a refreshed cache is picked up on the next tick.
     */
    private ArrayList<OfferBean> offerBeens;      //报价的列表


    /**
     * Runs once after view injection. The intent must carry a parcelable OrderBean under
     * "OrderBean", because every later method reads bean.
     */
    @AfterViews
    void initView() {
        myLoadingDialog = new MyLoadingDialog(mContext, R.style.custom_dialog);
        tital_name.setText("在手订单详情");
        cancel_to_account.setVisibility(View.GONE);
        cancel_to_menu.setBackgroundResource(R.drawable.cancel_bg);
        bean = getIntent().getParcelableExtra("OrderBean");
        product_name.setText(bean.getProductName() + " / ");

        // count_profit_loss is annotated @UiThread, so it runs on the main thread here and when
        // the timer thread calls it.
        count_profit_loss();    //计算浮动盈亏


        direction.setText(bean.getDealName());
        open_price.setText("开仓价:" + bean.getOpenPrice());
        order_count.setText("手数:" + bean.getOrderCount());
        direction.setText("方向:" + bean.getDealName());


        // First product whose name matches case-insensitively wins; with no match, Scale stays 2,
        // loss_size and profit_size stay 0 and IsAllowCloseTrade stays 1.
        offerBeens = Cache.getOfferBeanArrayList();
        for (int i = 0; i < offerBeens.size(); i++) {
            if (bean.getProductName().equalsIgnoreCase(offerBeens.get(i).getProductName())) {
                Scale = offerBeens.get(i).getScale();
                loss_size = offerBeens.get(i).getLossSize();
                profit_size = offerBeens.get(i).getProfitSize();
                IsAllowCloseTrade = offerBeens.get(i).getIsAllowCloseTrade();
                break;
            }
        }
        // A buy position loses when the price falls, so its stop-loss sits below the current price
        // and its take-profit above; a sell position is the mirror image.
        if (bean.getDealName().contains("买")) {                    //买卖方向不同，参考值的加减方向也不同
            entrust_type = 1;
            the_loss_size.setText("参考：当前价格-" + loss_size);
            the_get_size.setText("参考：当前价格+" + profit_size);
        } else {
            entrust_type = 0;
            the_loss_size.setText("参考：当前价格+" + loss_size);
            the_get_size.setText("参考：当前价格-" + profit_size);
        }
        poundage.setText("手续费:" + bean.getProcessFee());
        cangxi.setText("隔夜费:" + bean.getInterest());
        serial_number.setText("流水号:" + bean.getOrderNum());
        open_time.setText("开仓时间:" + bean.getOpenTime());


        // An IsLoss of 1 means the order already has a stop-loss, so its price is pre-filled. The
        // checkbox and text are set before their listeners are attached further down, so this does
        // not trigger changeloss or the text watcher.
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

        // Recomputed after the bean values are shown, then both checks colour the pre-filled
        // fields and set Canloss/Canprofit before the user touches anything.
        count_profit_loss();    //计算浮动盈亏
        cheakLoss();
        cheakProfit();

        // First run is immediate, then every 1000 ms on the Timer's own thread; both timer and
        // task are cancelled in onDestroy and on a forced logout.
        timer = new Timer();
        myTimer = new MyTimer();
        timer.schedule(myTimer, 0, 1000);    //每秒刷新一次

        // Toggling stores the flag, then changeprofit fills a suggested price. That setText fires
        // the text watcher, which runs cheakProfit.
        stop_get_cheakbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                profitCheak = b;
                changeprofit();
            }
        });
        stop_loss_cheakbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                lossCheak = b;
                changeloss();
            }
        });


        // Re-validates after every edit, including edits made by the plus/minus buttons and
        // changeloss.
        stop_loss_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                cheakLoss();
            }
        });
        stop_get_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                cheakProfit();
            }
        });
        // Parses the field, adds one step, rounds to Scale and writes it back; e.g. "100.5" with
        // the default step 1.0 becomes 101.5. Empty or non-numeric text makes Float.valueOf throw,
        // which is caught, so the field is left unchanged.
        stop_get_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String get_jia = stop_get_tv.getText().toString();
                    float get_jia_int = Float.valueOf(get_jia);
                    get_jia_int += addProfit;
                    get_jia_int = Util.keepFloat(Scale, get_jia_int);
                    stop_get_tv.setText("" + get_jia_int);
                } catch (Exception e) {

                }
            }
        });
        // Same as the plus button but subtracts addProfit.
        stop_get_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String get_jian = stop_get_tv.getText().toString();
                    float get_jian_int = Float.valueOf(get_jian);
                    get_jian_int -= addProfit;
                    get_jian_int = Util.keepFloat(Scale, get_jian_int);
                    stop_get_tv.setText("" + get_jian_int);
                } catch (Exception e) {

                }
            }
        });
        // Stop-loss counterparts of the two take-profit buttons, stepping by addLoss.
        stop_loss_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String loss_jia = stop_loss_tv.getText().toString();
                    float loss_jia_int = Float.valueOf(loss_jia);
                    loss_jia_int += addLoss;
                    loss_jia_int = Util.keepFloat(Scale, loss_jia_int);
                    stop_loss_tv.setText("" + loss_jia_int);
                } catch (Exception e) {

                }
            }
        });
        stop_loss_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String loss_tv = stop_loss_tv.getText().toString();
                    float loss_tv_int = Float.valueOf(loss_tv);
                    loss_tv_int -= addLoss;
                    loss_tv_int = Util.keepFloat(Scale, loss_tv_int);
                    stop_loss_tv.setText("" + loss_tv_int);
                } catch (Exception e) {

                }
            }
        });
        // The back button just closes this screen; the timer is stopped in onDestroy.
        cancel_to_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * When checked, an order that already had a stop reuses its stored price. Otherwise a price is
     * suggested one loss_size beyond the close price on the losing side: e.g. a buy with SellPrice
     * 100.5 and loss_size 2 gets 98.5. When unchecked, the section is hidden and Canloss reset so
     * an unused field cannot block submission.
     */
    private void changeloss() {            //改变止损的状态
        if (lossCheak) {
            if (bean.getIsLoss() == 1) {
                stop_loss_tv.setText(bean.getLossPrice());
            } else {
                if (entrust_type == 0) {
                    float showPrice = Util.keepFloat(Scale, BuyPrice + loss_size);
                    stop_loss_tv.setText("" + showPrice);
                } else if (entrust_type == 1) {
                    float showPrice = Util.keepFloat(Scale, SellPrice - loss_size);
                    stop_loss_tv.setText("" + showPrice);
                }
            }
        } else {
            layout_loss.setVisibility(View.GONE);
            Canloss = true;
        }
    }

    /**
     * Mirrors changeloss: a sell order gets BuyPrice - profit_size and a buy order gets SellPrice
     * + profit_size, unless the order already had a take-profit.
     */
    private void changeprofit() {
        if (profitCheak) {
            if (bean.getIsProfit() == 1) {
                stop_get_tv.setText(bean.getProfitPrice());
            } else {
                if (entrust_type == 0) {
                    float showPrice = Util.keepFloat(Scale, BuyPrice - profit_size);
                    stop_get_tv.setText("" + showPrice);
                } else if (entrust_type == 1) {
                    float showPrice = Util.keepFloat(Scale, SellPrice + profit_size);
                    stop_get_tv.setText("" + showPrice);
                }
            }
        } else {
            layout_profit.setVisibility(View.GONE);
            Canprofit = true;
        }
    }

    /**
     * A sell order's take-profit must not exceed mostLow, and a buy order's must not be below
     * mostHigh. Any value under 1.0 or unparsable text is also rejected, turning the field red and
     * clearing Canprofit. E.g. sell with SellPrice 100 and profit size 2: mostLow is 98, so 98.5
     * turns red and 97 passes.
     */
    @UiThread
    void cheakProfit() {
        if (profitCheak) {
            layout_profit.setVisibility(View.VISIBLE);

            if (entrust_type == 0) {
                try {
                    float changeprofit = Float.valueOf(stop_get_tv.getText().toString());
                    if (changeprofit > mostLow) {
                        stop_get_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                        Canprofit = false;
                    } else {
                        stop_get_tv.setBackgroundResource(R.drawable.white_tuoyuan);
                        Canprofit = true;
                    }
                    // Runs after the band check so it can override a pass; only one red/white
                    // decision is kept.
                    if (changeprofit < (float) 1.0) {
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
                    if (changeprofit < mostHigh) {
                        stop_get_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                        Canprofit = false;
                    } else {
                        stop_get_tv.setBackgroundResource(R.drawable.white_tuoyuan);
                        Canprofit = true;
                    }
                    if (changeprofit < (float) 1.0) {
                        stop_get_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                        Canprofit = false;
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

    /**
     * A sell order's stop-loss must be at least mostHigh, and a buy order's at most mostLow, plus
     * the same 1.0 floor and parse check as cheakProfit. E.g. buy with BuyPrice 100.8 and profit
     * size 2: mostLow is 98.8, so 99 is rejected and 98 passes.
     */
    @UiThread
    void cheakLoss() {
        if (lossCheak) {
            layout_loss.setVisibility(View.VISIBLE);
            if (entrust_type == 0) {  //卖的损失

                try {
                    float changeloss = Float.valueOf(stop_loss_tv.getText().toString());
                    if (changeloss < mostHigh) {
                        stop_loss_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                        Canloss = false;
                    } else {
                        stop_loss_tv.setBackgroundResource(R.drawable.white_tuoyuan);
                        Canloss = true;
                    }
                    if (changeloss < (float) 1.0) {
                        stop_loss_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                        Canloss = false;
                    }
                } catch (Exception e) {
                    stop_loss_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                    Canloss = false;
                }
            } else if (entrust_type == 1) {      //买的损失
                try {
                    float changeloss = Float.valueOf(stop_loss_tv.getText().toString());
                    Log.i("cheak_loss", changeloss + "----" + mostLow);
                    if (changeloss > mostLow) {
                        stop_loss_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                        Canloss = false;
                    } else {
                        stop_loss_tv.setBackgroundResource(R.drawable.white_tuoyuan);
                        Canloss = true;
                    }
                    if (changeloss < (float) 1.0) {
                        stop_loss_tv.setBackgroundResource(R.drawable.red_tuoyuan);
                        Canloss = false;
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
     * Looks up the order's product in the cached quotes and derives the buy, sell and close
     * prices, the band and floating profit, all rounded to Scale. A buy earns (market - open) *
     * contract * lots, and a sell earns the reverse; e.g. buy, open 100, market 101.5, contract
     * 10, 2 lots gives 30. With no matching quote, profit_loss stays 0 and the price fields keep
     * their last values.
     */
    @UiThread
    void count_profit_loss() {
        float profit_loss = 0;
        if (bean.getDealName().contains("买")) {                       //当是买的时候
            offerBeens = Cache.getOfferBeanArrayList();
            for (int i = 0; i < offerBeens.size(); i++) {
                if (bean.getProductName().equalsIgnoreCase(offerBeens.get(i).getProductName())) {
                    Scale = offerBeens.get(i).getScale();
                    market = Util.keepFloat(Scale, offerBeens.get(i).getBaseNum() * offerBeens.get(i).getClose());
                    BuyPrice = Util.keepFloat(Scale, offerBeens.get(i).getBaseNum() * offerBeens.get(i).getClose() + offerBeens.get(i).getFixedly());
                    SellPrice = Util.keepFloat(Scale, offerBeens.get(i).getBaseNum() * offerBeens.get(i).getClose());
                    IsAllowCloseTrade = offerBeens.get(i).getIsAllowCloseTrade();
                    time = offerBeens.get(i).getTime();
                    // For a buy order the band is centred on BuyPrice, while the sell branch below
                    // centres it on SellPrice.
                    mostHigh = Util.keepFloat(Scale, BuyPrice + offerBeens.get(i).getProfitSize());
                    mostLow = Util.keepFloat(Scale, BuyPrice - offerBeens.get(i).getProfitSize());
                    profit_loss = Util.keepFloat(Scale, (Util.keepFloat(Scale, (market - Float.valueOf(bean.getOpenPrice()))) * offerBeens.get(i).getContract()) * bean.getOrderCount());
                    break;
                }
            }
        } else {

            offerBeens = Cache.getOfferBeanArrayList();
            for (int i = 0; i < offerBeens.size(); i++) {
                if (bean.getProductName().equalsIgnoreCase(offerBeens.get(i).getProductName())) {
                    Scale = offerBeens.get(i).getScale();
                    market = Util.keepFloat(Scale, offerBeens.get(i).getBaseNum() * offerBeens.get(i).getClose() + offerBeens.get(i).getFixedly());
                    BuyPrice = Util.keepFloat(Scale, offerBeens.get(i).getBaseNum() * offerBeens.get(i).getClose() + offerBeens.get(i).getFixedly());
                    SellPrice = Util.keepFloat(Scale, offerBeens.get(i).getBaseNum() * offerBeens.get(i).getClose());
                    IsAllowCloseTrade = offerBeens.get(i).getIsAllowCloseTrade();
                    time = offerBeens.get(i).getTime();
                    mostHigh = Util.keepFloat(Scale, SellPrice + offerBeens.get(i).getProfitSize());
                    mostLow = Util.keepFloat(Scale, SellPrice - offerBeens.get(i).getProfitSize());
                    profit_loss = Util.keepFloat(Scale, (Util.keepFloat(Scale, (Float.valueOf(bean.getOpenPrice()) - market)) * offerBeens.get(i).getContract()) * bean.getOrderCount());
                    break;
                }
            }
        }

        // A positive value gets an explicit plus sign and red_but; zero or a loss shows green_but.
        if (profit_loss > 0) {
            ProfitAndLoss.setText("浮动盈亏" + "+" + Util.keepFloat(Scale, profit_loss));
            ProfitAndLoss.setTextColor(mContext.getResources().getColor(R.color.red_but));
        } else {
            ProfitAndLoss.setText("浮动盈亏" + Util.keepFloat(Scale, profit_loss));
            ProfitAndLoss.setTextColor(mContext.getResources().getColor(R.color.green_but));
        }
        // Net figure adds the order's process fee and overnight interest, each parsed from its
        // string, to the floating profit.
        float net_profit_loss = profit_loss + Float.valueOf(bean.getProcessFee()) + Float.valueOf(bean.getInterest());       //净利润
        if (net_profit_loss > 0) {
            netprofit.setTextColor(mContext.getResources().getColor(R.color.red_but));
            netprofit.setText("浮动净利" + ": " + "+" + Util.keepFloat(Scale, net_profit_loss));      //净利润
        } else {
            netprofit.setTextColor(mContext.getResources().getColor(R.color.green_but));
            netprofit.setText("浮动净利" + ": " + Util.keepFloat(Scale, net_profit_loss));      //净利润
        }
        market_price.setText("现价" + ":" + Util.keepFloat(Scale, market));
    }

    /**
     * Maps the user's risk rate against the liquidation and balance-warning rates. Below
     * liquidation, only an exact 0.0 shows safe and anything else shows danger; from liquidation
     * up to the warning rate shows warning; above that shows safe. E.g. liquidation 30, warning
     * 50: 10 gives danger, 40 warning, 60 safe.
     */
    @UiThread
    void UpdateState() {
        Float risk = Cache.getUserInfo().getLossWarnRate();
        if (risk < Double.valueOf(Cache.getUserInfo().getLiquidationRate())) {
            // ("" + risk) is "0.0" only for a positive zero, so this picks out accounts with no
            // risk at all.
            if (("" + risk).equals("0.0")) {
                user_state.setText("风险率:" + Util.keepFloat(Scale, risk) + "%" + " | " + "状态:安全");
                user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            } else {
                user_state.setText("风险率:" + Util.keepFloat(Scale, risk) + "%" + " | " + "状态:危险");
                user_state.setTextColor(mContext.getResources().getColor(R.color.red_but));
            }
        } else if (risk >= Double.valueOf(Cache.getUserInfo().getLiquidationRate()) && risk < Double.valueOf(Cache.getUserInfo().getBalanceWarnRate())) {
            user_state.setText("风险率:" + Util.keepFloat(Scale, risk) + "%" + " | " + "状态:警告");
            user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
        } else {
            user_state.setText("风险率:" + Util.keepFloat(Scale, risk) + "%" + " | " + "状态:安全");
            user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
        }
        // Status 1 or 3 stops the timer, so no further ticks run, and shows a forced-logout dialog
        // whose button calls removeALL.
        if (Cache.getUserInfo().getStatus() == 1) {
            timer.cancel();
            myTimer.cancel();
            AlterDialog alterDialog = new AlterDialog(mContext, R.style.custom_dialog, "您已被强制下线!");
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
            AlterDialog alterDialog = new AlterDialog(mContext, R.style.custom_dialog, "您已被强制下线!");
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
     * Set once in initView from the intent extra and only read afterwards.
     */
    private OrderBean bean;
    /**
     * Holds the most recent server-error dialog from update or pingcang.
     */
    private AlterDialog alter;

    /**
     * Both stop fields must be valid, and the user must be allowed to trade, within valid time,
     * and the product must allow closing. A disabled stop is sent as flag 2 with the current
     * market price; an enabled one as flag 1 with the typed price rounded to Scale. If a
     * JSONException occurs, the partly filled object is still sent.
     */
    @Click
    void position_update() {            //修改订单
        if (Canloss && Canprofit) {
            if ((Cache.getUserInfo().getIsAllowTrade() == 1) && (Cache.getUserInfo().getIsValidTime() == 1) && (IsAllowCloseTrade == 1)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    if (lossCheak) {
                        jsonObject.put("IsLoss", 1);
                        jsonObject.put("LossPrice", "" + Util.keepFloat(Scale, Float.valueOf(stop_loss_tv.getText().toString())));
                    } else {
                        jsonObject.put("IsLoss", 2);
                        jsonObject.put("LossPrice", "" + Util.keepFloat(Scale, market));
                    }
                    if (profitCheak) {
                        jsonObject.put("IsProfit", 1);
                        jsonObject.put("ProfitPrice", "" + Util.keepFloat(Scale, Float.valueOf(stop_get_tv.getText().toString())));
                    } else {
                        jsonObject.put("IsProfit", 2);
                        jsonObject.put("ProfitPrice", "" + Util.keepFloat(Scale, market));
                    }
                    jsonObject.put("OrderID", bean.getID());
                    jsonObject.put("OpenTime", time);
                    jsonObject.put("BuyPrice", "" + BuyPrice);
                    jsonObject.put("SellPrice", "" + SellPrice);
                    jsonObject.put("PlatformName", "K8S_android");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                myLoadingDialog.show();
                update(jsonObject.toString());
            } else {
                Toast.makeText(mContext, "该产品暂时不能操作", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "请填写正确的止损止盈", Toast.LENGTH_SHORT).show();
        }
    }

    @Background
    void update(String json) {

        MyHttpManager.getInstance().request(json, "Order", "Query5714", new HttpHandler() {
            @Override
            public void success(String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String Code = jsonObject.getString("Code");
                    final String Message = jsonObject.getString("Message");
                    if (Code.equalsIgnoreCase("0")) {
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
                                alter = new AlterDialog(mContext, R.style.custom_dialog, Message);
                                alter.show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    failure(string);
                }
            }

            @Override
            public void failure(String string) {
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


    /**
     * Uses the same three permission checks as position_update but does not require valid stop
     * fields. It sends the latest quote time and market price as the close time and price.
     */
    @Click
    void position_sure() {      //平仓
        if ((Cache.getUserInfo().getIsAllowTrade() == 1) && (Cache.getUserInfo().getIsValidTime() == 1) && (IsAllowCloseTrade == 1)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("CloseTime", time);   //最新的更新时间
                jsonObject.put("ClosePrice", "" + market);     //现在的最新的现价
                jsonObject.put("ID", bean.getID());            //订单id
                jsonObject.put("PlatformName", "K8S_android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            myLoadingDialog.show();
            pingcang(jsonObject.toString());

        } else {
            Toast.makeText(mContext, "该产品暂时不能操作", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike update, a malformed reply is only logged and shows no message, but the finally block
     * still dismisses the loading dialog for every reply that reaches success.
     */
    @Background
    void pingcang(String json) {

        Log.i("pingc", json);
        MyHttpManager.getInstance().request(json, "Order", "Query5705", new HttpHandler() {
            @Override
            public void success(String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String Code = jsonObject.getString("Code");
                    final String Message = jsonObject.getString("Message");
                    if (Code.equalsIgnoreCase("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                Toast.makeText(mContext, "平仓成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alter = new AlterDialog(mContext, R.style.custom_dialog, Message);
                                alter.show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myLoadingDialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void failure(String string) {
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

    /**
     * Created in initView; onDestroy cancels both, so it relies on initView having run.
     */
    private Timer timer;
    private MyTimer myTimer;

    /**
     * Cancelling stops ticks from queuing view updates after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        myTimer.cancel();
    }

    //下面是一个定时器
    private class MyTimer extends TimerTask {
        /**
         * Runs on the Timer thread. When user info is cached, it refreshes both step sizes and
         * queues the risk display. Then it queues the price recompute and both validations on the
         * main thread, so stop fields re-colour as the market moves even without edits.
         */
        @Override
        public void run() {

            if (Cache.getUserInfo() != null) {
                addLoss = Util.getPoint((int) Cache.getUserInfo().getScale());     //默认的添加损失（步长）
                addProfit = Util.getPoint((int) Cache.getUserInfo().getScale());
                UpdateState();
            }
            count_profit_loss();
            cheakLoss();
            cheakProfit();
        }
    }

}
