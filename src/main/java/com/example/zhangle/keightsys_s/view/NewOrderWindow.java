/*
 * Shows a full-screen popup for placing either a market order or a pending stop/limit order on one
 * product, then sends that order to the server. getWindow keeps one shared instance. setView must
 * run first: it stores the product id, order kind and side, inflates a fresh layout, wires every
 * control and starts a Timer. Every 500 ms the Timer reads the product's latest quote from Cache
 * and posts notifyData to the UI thread. The take-profit and stop-loss inputs hold offsets from a
 * reference price: cheakProfit and cheakLoss record whether they are valid, and ProfitAndLoss
 * turns them into absolute prices. The order button checks all flags, builds a JSON request and
 * hands it to createOrder, which posts it on a background thread.
 */
package com.example.zhangle.keightsys_s.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.activities.BaseActivity;
import com.example.zhangle.keightsys_s.bean.HttpHandler;
import com.example.zhangle.keightsys_s.bean.OfferBean;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.manager.MyHttpManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下订单弹出窗
 */
public class NewOrderWindow {

    /**
     * Static and replaced on every getWindow call, so the shared instance inflates views, builds
     * dialogs and posts UI work through the most recent caller's context and activity.
     */
    private static Context mContext;
    private static BaseActivity baseActivity;
    /**
     * The one shared instance. Its fields (order kind, side, entrust type, flags) carry over
     * between shows, while the views are rebuilt by each setView call.
     */
    private static NewOrderWindow window;

    /**
     * Both are created anew in initView each time setView runs, so no view outlives a single
     * showing.
     */
    private PopupWindow popupWindow;
    private View layout = null;

    /**
     * Key that getBean and initsize use to pick this product's OfferBean out of the cached quote
     * list.
     */
    private int productid;
    private int type = 1; // 1市价 2限价
    private int entrustType = 0; // 委托类型 0止损卖出 1止损买入 2限价卖出 3限价买入
    /**
     * 0 means buy and any other value sell, as showView labels it and as the market-order payload
     * maps it to Deal 1 or 2.
     */
    private int nowType = 0; // 交易类型 买入或卖出二者选一
    private boolean isbuy = false;

    private MyLoadingDialog loading;
    private TextView tital_name;

    private TextView new_product_name; // 产品名
    private TextView sale_price; // 卖出价
    private TextView buy_price; // 买入价

    private LinearLayout layout_type; // 市价选项
    private LinearLayout layout_type2; // 限价选项
    private LinearLayout layout_time; // 委托有效期选项
    private LinearLayout layout_price; // 委托价格选项

    private LinearLayout layout_profit; // 止盈线布局
    private LinearLayout layout_loss; // 止损线布局

    private Button market_price_deal; // 市价按钮
    private Button limited_price_deal; // 限价按钮
    private Button deal_sure; // 下单按钮
    private Button deal_cancel; // 取消按钮

    private TextView deal_type; // 交易动作选择点
    private TextView deal_type2; // 委托动作点
    private TextView deal_count; // 交易手数点
    private TextView entrust_time; // 有效期时间文本
    private TextView now_price; // 当前价格
    private TextView text_profit; // 止盈线横杆上的文本
    private TextView text_loss; // 止损线横杆上的文本
    private TextView profit_money; // 止盈金额
    private TextView loss_money; // 止损金额
    private EditText new_deal_price; // 委托价格输入框

    private CheckBox cheak_profit; // 止盈线复选按钮
    private CheckBox cheak_loss; // 止损线复选按钮

    private Button profit_add; // 止盈加号
    private Button profit_jian; // 止盈减号
    private Button loss_add; // 止损加号
    private Button loss_jian; // 止损减号

    private EditText profit; // 止盈线
    private EditText loss; // 止损线

    /**
     * Created per show in initdata and cancelled together in the dismiss listener, which ends the
     * 500 ms quote refresh for that showing.
     */
    private Timer timer;
    private MyTimer myTimer;
    /**
     * True while the matching checkbox is ticked. Decides whether the order carries the user's
     * absolute price (IsProfit/IsLoss 1) or a placeholder price with flag 2. setView resets both
     * to false.
     */
    private boolean isprofit = false;
    private boolean isloss = false;

    private FloorDialog floorDialog;
    /**
     * Holds whichever picker was opened last: side, entrust type or lot count.
     */
    private FloorDialog floorDialog2;

    /**
     * Latest quote for productid, replaced by initsize and on every timer tick; all price limits
     * and conversions read from it.
     */
    private OfferBean bean;
    /**
     * Sell-side price: the quote's close times getBaseNum(), passed through Util.keepFloat. The
     * buy side adds getFixedly() to it. Null until the first notifyData.
     */
    private Float close;

    /**
     * Validation results for the stop-loss and take-profit inputs, read by the order button. Being
     * static, a value survives dismissal and re-show until the input is validated again or its
     * checkbox is unticked.
     */
    private static boolean Canloss = true;
    private static boolean Canprofit = true;
    /**
     * Validation result for the entrust price, written by its TextWatcher and consulted by the
     * order button only for pending orders.
     */
    private boolean CanDeal = true;
    private AlterDialog alter;
    /**
     * While true, each notifyData tick rewrites the entrust price with a default taken from the
     * live quote. Tapping the price field sets it false so the user's value stays; picking an
     * entrust type sets it true again.
     */
    private boolean isChangeEntustPrice = true;
    /**
     * Step that the +/- buttons add or subtract. It stays 1.0 until notifyData sets both to
     * Util.getPoint of the user's scale.
     */
    private static float addLoss = 1.0f;
    private static float addProfit = 1.0f;

    /**
     * 获取实例对象
     *
     * @param context
     */
    public static NewOrderWindow getWindow(Context context, BaseActivity base) {
        // The context and activity are overwritten on each call, but the instance is created only
        // once, so later callers get the existing state.
        mContext = context;
        baseActivity = base;
        if (window == null) {
            window = new NewOrderWindow();
        }
        return window;
    }

    /**
     * 设置数据源与按钮
     *
     * @param tital
     * @param view
     */
    public void setView(TextView tital, View view, int id, int dealtype, int leixing) {
        // Cleared here because a fresh layout is inflated below, and its checkboxes set these
        // flags only when their checked state changes.
        isprofit = false;
        isloss = false;
        tital_name = tital;
        productid = id;
        // Type 1 is a market order, where leixing is the side (nowType). Any other type is a
        // pending order, where leixing is the entrust type code 0-3. These must be set before
        // initView, because init, showView and initsize read them.
        type = dealtype;
        if (type == 1) {
            nowType = leixing;
        } else {
            entrustType = leixing;
        }
        // Builds a new popup, wires the listeners and starts the refresh timer before the popup is
        // shown below view.
        initView();
        // Focusable so the EditTexts can take keyboard input; outside touches do not dismiss it.
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(view);
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Inflated without a parent because the PopupWindow becomes its container; the popup fills
        // the screen in both directions.
        layout = LayoutInflater.from(mContext).inflate(R.layout.layout_new_order, null);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.quanalpha));

        // init must run before initdata. init binds the views and attaches the TextWatchers, so
        // the default offsets that initsize writes are validated at once.
        init();
        initdata();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, through the cancel button or otherwise, stops the timer, so no
                // further notifyData calls touch this layout.
                Util.isShowing = false;
                myTimer.cancel();
                timer.cancel();
            }
        });
    }

    /**
     * 控件初始化
     */
    private void init() {
        loading = new MyLoadingDialog(mContext, R.style.custom_dialog);
        market_price_deal = (Button) layout.findViewById(R.id.market_price_deal);
        limited_price_deal = (Button) layout.findViewById(R.id.limited_price_deal);

        new_product_name = (TextView) layout.findViewById(R.id.new_product_name);

        layout_type = (LinearLayout) layout.findViewById(R.id.layout_type);
        layout_type2 = (LinearLayout) layout.findViewById(R.id.layout_type2);
        layout_time = (LinearLayout) layout.findViewById(R.id.layout_time);
        layout_price = (LinearLayout) layout.findViewById(R.id.layout_price);

        deal_count = (TextView) layout.findViewById(R.id.deal_count);
        deal_type = (TextView) layout.findViewById(R.id.deal_type);
        deal_type2 = (TextView) layout.findViewById(R.id.deal_type2);
        entrust_time = (TextView) layout.findViewById(R.id.entrust_time);
        new_deal_price = (EditText) layout.findViewById(R.id.new_deal_price);
        now_price = (TextView) layout.findViewById(R.id.now_price);

        cheak_profit = (CheckBox) layout.findViewById(R.id.cheak_profit);
        layout_profit = (LinearLayout) layout.findViewById(R.id.layout_profit);

        cheak_loss = (CheckBox) layout.findViewById(R.id.cheak_loss);
        layout_loss = (LinearLayout) layout.findViewById(R.id.layout_loss);

        sale_price = (TextView) layout.findViewById(R.id.sale_price);
        buy_price = (TextView) layout.findViewById(R.id.buy_price);

        deal_sure = (Button) layout.findViewById(R.id.deal_sure);
        deal_cancel = (Button) layout.findViewById(R.id.deal_cancel);

        profit_add = (Button) layout.findViewById(R.id.profit_add);
        profit_jian = (Button) layout.findViewById(R.id.profit_jian);
        loss_add = (Button) layout.findViewById(R.id.loss_add);
        loss_jian = (Button) layout.findViewById(R.id.loss_jian);

        profit = (EditText) layout.findViewById(R.id.profit);
        loss = (EditText) layout.findViewById(R.id.loss);

        loss_money = (TextView) layout.findViewById(R.id.loss_money);
        text_loss = (TextView) layout.findViewById(R.id.text_loss);
        profit_money = (TextView) layout.findViewById(R.id.profit_money);
        text_profit = (TextView) layout.findViewById(R.id.text_profit);

        // Shows how long a pending order stays valid, from the user's setting: 1 is today only, 2
        // is this week, anything else is long-term. Without user info the layout's own text stays.
        if (Cache.getUserInfo() != null) {
            if (Cache.getUserInfo().getEntrustDeadLine() == 1) {
                entrust_time.setText("当日有效");
            } else if (Cache.getUserInfo().getEntrustDeadLine() == 2) {
                entrust_time.setText("本周有效");
            } else {
                entrust_time.setText("长期有效");
            }
        }
        // Runs before the listeners are attached, so the tabs and labels already match the type
        // and side passed to setView.
        showView();

        // 止盈选项选中事件
        cheak_profit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking shows the take-profit row. Unticking also sets Canprofit true, so an
                // invalid value that is now hidden no longer blocks the order.
                if (isChecked) {
                    layout_profit.setVisibility(View.VISIBLE);
                    isprofit = true;
                } else {
                    Canprofit = true;
                    layout_profit.setVisibility(View.GONE);
                    isprofit = false;
                }

            }
        });

        // 止损选项选中事件
        cheak_loss.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same as the take-profit checkbox, applied to the stop-loss row and Canloss.
                if (isChecked) {
                    layout_loss.setVisibility(View.VISIBLE);
                    isloss = true;
                } else {
                    Canloss = true;
                    layout_loss.setVisibility(View.GONE);
                    isloss = false;
                }

            }
        });

        // 市价按钮事件
        market_price_deal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when switching kinds. initsize then rewrites the default offsets,
                // because their signs depend on the buy or sell side of the new kind.
                if (type != 1) {
                    type = 1;
                    showView();
                    initsize();
                }
            }
        });

        // 限价按钮事件
        limited_price_deal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the market tab, for type 2. The entrustType kept from earlier decides
                // which side the defaults take.
                if (type != 2) {
                    type = 2;
                    showView();
                    initsize();
                }
            }
        });

        // 取消按钮事件
        deal_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing fires the listener set in initView, which cancels the refresh timer.
                popupWindow.dismiss();
            }
        });

        /**
         * 止盈输入框文本监听事件
         */
        profit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "-" or an empty field is an unfinished entry and is skipped, leaving
                // Canprofit unchanged. Any other text that fails to parse lands in the catch and
                // marks the field invalid.
                try {
                    if (profit.getText().toString().equalsIgnoreCase("-") || profit.getText().toString().length() == 0) {
                        return;
                    }
                    cheakProfit();
                } catch (Exception e) {
                    profit.setBackgroundResource(R.drawable.red_tuoyuan);
                    Canprofit = false;
                }
            }
        });

        /**
         * 止损输入框文本监听事件
         */
        loss.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rules as the take-profit watcher, applied to the stop-loss field and
                // Canloss.
                try {
                    if (loss.getText().toString().equalsIgnoreCase("-") || loss.getText().toString().length() == 0) {
                        return;
                    }
                    cheakLoss();
                } catch (Exception e) {
                    loss.setBackgroundResource(R.drawable.red_tuoyuan);
                    Canloss = false;
                }
            }
        });

        // 市价买卖按钮事件
        deal_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list is ordered to match nowType's codes (0 buy, 1 sell) because the
                // selected id is stored directly. initsize then resets the offsets for the new
                // side.
                ArrayList<String> list = new ArrayList<>();
                list.add("买入");
                list.add("卖出");
                floorDialog2 = new FloorDialog(mContext, R.style.custom_dialog, list);
                floorDialog2.show();
                floorDialog2.setFloorDialogListener(new FloorDialog.FloorDialogListener() {

                    @Override
                    public void onSelect(String floor, int id) {
                        nowType = id;
                        showView();
                        initsize();
                    }
                });
            }
        });

        // 限价交易委托动作点击事件
        deal_type2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected id becomes entrustType unchanged, so this order must stay aligned
                // with the codes tested in the price checks, the defaults and the order payload.
                ArrayList<String> list = new ArrayList<>();
                list.add("止损卖出");// 0
                list.add("止损买入");// 1
                list.add("限价卖出");// 2
                list.add("限价买入");// 3

                floorDialog2 = new FloorDialog(mContext, R.style.custom_dialog, list);
                floorDialog2.show();
                floorDialog2.setFloorDialogListener(new FloorDialog.FloorDialogListener() {

                    @Override
                    public void onSelect(String floor, int id) {
                        entrustType = id;
                        // Lets the next timer tick replace the entrust price with the default for
                        // the new type.
                        isChangeEntustPrice = true;
                        showView();
                        initsize();
                    }
                });
            }
        });

        deal_count.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offers one choice per whole lot from the minimum to the maximum volume. The
                // counter is a float, so a minimum of 1 and a maximum of 3 gives "1.0", "2.0",
                // "3.0". The chosen string is sent unchanged as OrderCount, and failures while
                // showing the picker are ignored.
                if (Cache.getUserInfo() != null) {
                    ArrayList<String> list = new ArrayList<>();
                    for (float i = Float.valueOf(Cache.getUserInfo().getMinVolume()); i <= Double.valueOf(Cache
                            .getUserInfo().getMaxVolume()); i++) {
                        list.add(i + "");
                    }

                    try {
                        floorDialog2 = new FloorDialog(mContext, R.style.custom_dialog, list);
                        floorDialog2.show();
                        floorDialog2.setFloorDialogListener(new FloorDialog.FloorDialogListener() {

                            @Override
                            public void onSelect(String floor, int id) {
                                deal_count.setText("" + floor);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        });

        new_deal_price.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once the user taps the field to edit it, the timer no longer overwrites the
                // price.
                isChangeEntustPrice = false;
            }
        });

        /**
         * 委托价格文本监听事件
         */
        new_deal_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the entrust price on the right side of the live quote, at least
                // getEntrustSize() away. Sell types compare against the sell price and buy types
                // against the buy price. With sell price 100, spread 0.5 and entrust size 2
                // (ignoring Util.keepFloat): stop sell needs <= 98, stop buy >= 102.5, limit sell
                // >= 102, limit buy <= 98.5. Unparsable text sets CanDeal false.
                try {
                    if (entrustType == 0) {
                        if (Float.valueOf(new_deal_price.getText().toString()) <= Util.keepFloat(bean.getScale(),
                                close) - bean.getEntrustSize()) {
                            CanDeal = true;
                            new_deal_price.setBackgroundResource(R.drawable.white_tuoyuan);
                        } else {
                            CanDeal = false;
                            new_deal_price.setBackgroundResource(R.drawable.red_tuoyuan);
                        }
                    } else if (entrustType == 1) {
                        if (Float.valueOf(new_deal_price.getText().toString()) >= Util.keepFloat(bean.getScale(),
                                close + bean.getFixedly()) + bean.getEntrustSize()) {
                            CanDeal = true;
                            new_deal_price.setBackgroundResource(R.drawable.white_tuoyuan);
                        } else {
                            CanDeal = false;
                            new_deal_price.setBackgroundResource(R.drawable.red_tuoyuan);
                        }
                    } else if (entrustType == 2) {
                        if (Float.valueOf(new_deal_price.getText().toString()) >= Util.keepFloat(bean.getScale(), close)
                                + bean.getEntrustSize()) {
                            CanDeal = true;
                            new_deal_price.setBackgroundResource(R.drawable.white_tuoyuan);
                        } else {
                            CanDeal = false;
                            new_deal_price.setBackgroundResource(R.drawable.red_tuoyuan);
                        }
                    } else {
                        if (Float.valueOf(new_deal_price.getText().toString()) <= Util.keepFloat(bean.getScale(), close
                                + bean.getFixedly()) - bean.getEntrustSize()) {
                            CanDeal = true;
                            new_deal_price.setBackgroundResource(R.drawable.white_tuoyuan);
                        } else {
                            CanDeal = false;
                            new_deal_price.setBackgroundResource(R.drawable.red_tuoyuan);
                        }
                    }
                } catch (Exception e) {
                    CanDeal = false;
                    new_deal_price.setBackgroundResource(R.drawable.red_tuoyuan);
                }
            }
        });

        // 止盈线加号按钮事件
        profit_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves the take-profit offset up one step. setText fires the profit watcher,
                // which revalidates it, and ProfitAndLoss then refreshes the absolute prices.
                // Parse failures, such as a lone "-", make the click do nothing.
                try {
                    String profit_tv = profit.getText().toString();
                    float profit_tv_int = Float.valueOf(profit_tv);
                    profit_tv_int += addProfit;
                    profit_tv_int = Util.keepFloat(bean.getScale(), profit_tv_int);
                    profit.setText("" + profit_tv_int);
                    // 折算止盈线钱数
                    ProfitAndLoss();
                } catch (Exception e) {
                }
            }
        });

        // 止盈线减号按钮事件
        profit_jian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the plus button, one step down.
                try {
                    String profit_tv = profit.getText().toString();
                    float profit_tv_int = Float.valueOf(profit_tv);
                    profit_tv_int -= addProfit;
                    profit_tv_int = Util.keepFloat(bean.getScale(), profit_tv_int);
                    profit.setText("" + profit_tv_int);
                    // 折算止盈线钱数
                    ProfitAndLoss();
                } catch (Exception e) {
                }
            }
        });

        // 止损线加号按钮事件
        loss_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves the stop-loss offset up one step; the loss watcher revalidates it and
                // ProfitAndLoss refreshes the absolute prices. Parse failures leave the field
                // untouched.
                try {
                    String loss_tv = loss.getText().toString();
                    float loss_tv_int = Float.valueOf(loss_tv);
                    loss_tv_int += addLoss;
                    loss_tv_int = Util.keepFloat(bean.getScale(), loss_tv_int);
                    loss.setText("" + loss_tv_int);
                    // 折算止盈线钱数
                    ProfitAndLoss();
                } catch (Exception e) {
                }
            }
        });

        // 止损线减号按钮事件
        loss_jian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the stop-loss plus button, one step down.
                try {
                    String loss_tv = loss.getText().toString();
                    float loss_tv_int = Float.valueOf(loss_tv);
                    loss_tv_int -= addProfit;
                    loss_tv_int = Util.keepFloat(bean.getScale(), loss_tv_int);
                    loss.setText("" + loss_tv_int);
                    // 折算止盈线钱数
                    ProfitAndLoss();
                } catch (Exception e) {
                }
            }
        });

        // 下单按钮事件
        deal_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order. First, the absolute take-profit and stop-loss prices
                // must not be negative. Next, both input flags must be valid. Last, the user and
                // the product must allow trading, with each flag equal to 1. Only then is a
                // request built.
                if (Float.valueOf(profit_money.getText().toString()) < 0
                        || Float.valueOf(loss_money.getText().toString()) < 0) {
                    Toast.makeText(mContext, "止损止盈价格不能小于0", Toast.LENGTH_SHORT).show();
                } else {
                    if (!Canloss || !Canprofit) {
                        Toast.makeText(mContext, "请填写正确的止损止盈", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Cache.getUserInfo() == null || Cache.getUserInfo().getIsAllowTrade() != 1
                                || Cache.getUserInfo().getIsValidTime() != 1 || bean.getIsAllowOpenTrade() != 1) {
                            Toast.makeText(mContext, "该产品暂时不能操作", Toast.LENGTH_SHORT).show();
                        } else {
                            // Market order. A buy (Deal 1) opens at the buy price, close +
                            // getFixedly(); a sell (Deal 2) opens at the sell price. An unticked
                            // level is sent with flag 2 and the open price in its price field.
                            if (type == 1) {
                                JSONObject json = new JSONObject();
                                try {
                                    // UserID comes from stored preferences, falling back to 0;
                                    // OpenTime is the quote's own time.
                                    json.put("UserID", Util.getStoreInt(mContext, "USERID", 0));
                                    json.put("ProductID", bean.getID());
                                    json.put("OrderCount", deal_count.getText().toString());
                                    if (nowType == 0) {
                                        json.put("Deal", 1);
                                        json.put("OpenPrice", Util.keepFloat(bean.getScale(), close + bean.getFixedly())
                                                + "");
                                        if (isprofit) {
                                            json.put("IsProfit", 1);
                                            json.put("ProfitPrice", profit_money.getText().toString());
                                        } else {
                                            json.put("IsProfit", 2);
                                            json.put("ProfitPrice", Util.keepFloat(bean.getScale(), close + bean
                                                    .getFixedly()) + "");
                                        }

                                        if (isloss) {
                                            json.put("IsLoss", 1);
                                            json.put("LossPrice", loss_money.getText().toString());
                                        } else {
                                            json.put("IsLoss", 2);
                                            json.put("LossPrice", Util.keepFloat(bean.getScale(), close + bean
                                                    .getFixedly()) + "");
                                        }
                                    } else {
                                        json.put("Deal", 2);
                                        json.put("OpenPrice", Util.keepFloat(bean.getScale(), close) + "");
                                        if (isprofit) {
                                            json.put("IsProfit", 1);
                                            json.put("ProfitPrice", Util.keepFloat(bean.getScale(),
                                                    Float.valueOf(profit_money.getText().toString())) + "");
                                        } else {
                                            json.put("IsProfit", 2);
                                            json.put("ProfitPrice", Util.keepFloat(bean.getScale(), close) + "");
                                        }

                                        if (isloss) {
                                            json.put("IsLoss", 1);
                                            json.put("LossPrice", Util.keepFloat(bean.getScale(),
                                                    Float.valueOf(loss_money.getText().toString())) + "");
                                        } else {
                                            json.put("IsLoss", 2);
                                            json.put("LossPrice", Util.keepFloat(bean.getScale(), close) + "");
                                        }
                                    }
                                    json.put("OpenTime", bean.getTime());
                                    // Market orders go to action Query5712 and pending orders to
                                    // Query5902, both through createOrder.
                                    createOrder(json.toString(), "Query5712");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Pending order: refused while the entrust price watcher has
                                // marked the price invalid.
                                if (!CanDeal) {
                                    Toast.makeText(mContext, "请设置正确的委托价格", Toast.LENGTH_SHORT).show();
                                } else {
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("UserID", Util.getStoreInt(mContext, "USERID", 0));
                                        json.put("ProductID", bean.getID());
                                        json.put("OrderCount", deal_count.getText().toString());
                                        json.put("DeputePrice", Util.keepFloat(bean.getScale(),
                                                Float.valueOf(new_deal_price.getText().toString())) + "");
                                        // Deal 1 is a buy and 2 a sell, matching the market
                                        // branch. DeputeType 2 goes with the two stop types (0 and
                                        // 1) and 1 with the two limit types (2 and 3).
                                        if (entrustType == 0) {
                                            json.put("Deal", 2);
                                            json.put("DeputeType", 2);
                                        } else if (entrustType == 1) {
                                            json.put("Deal", 1);
                                            json.put("DeputeType", 2);
                                        } else if (entrustType == 2) {
                                            json.put("Deal", 2);
                                            json.put("DeputeType", 1);
                                        } else {
                                            json.put("Deal", 1);
                                            json.put("DeputeType", 1);
                                        }
                                        // An unticked level carries flag 2 and the entrust price
                                        // as its price, the way the market branch uses the open
                                        // price.
                                        if (isprofit) {
                                            json.put("IsProfit", 1);
                                            json.put("ProfitPrice", Util.keepFloat(bean.getScale(),
                                                    Float.valueOf(profit_money.getText().toString())) + "");
                                        } else {
                                            json.put("IsProfit", 2);
                                            json.put("ProfitPrice", Util.keepFloat(bean.getScale(),
                                                    Float.valueOf(new_deal_price.getText().toString())) + "");
                                        }

                                        if (isloss) {
                                            json.put("IsLoss", 1);
                                            json.put("LossPrice", Util.keepFloat(bean.getScale(),
                                                    Float.valueOf(loss_money.getText().toString())) + "");
                                        } else {
                                            json.put("IsLoss", 2);
                                            json.put("LossPrice", Util.keepFloat(bean.getScale(),
                                                    Float.valueOf(new_deal_price.getText().toString())) + "");
                                        }
                                        json.put("OpenTime", bean.getTime());
                                        createOrder(json.toString(), "Query5902");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 创建订单
     */
    public void createOrder(final String json, final String action) {
        // The loading dialog is shown before the thread starts. The request itself runs on a new
        // thread, and every UI change in the callbacks is posted through
        // baseActivity.runOnUiThread, whichever thread the handler is called on.
        Log.e("post_json-->", json);
        loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyHttpManager.getInstance().request(json, "Order", action, new HttpHandler() {
                    @Override
                    public void success(final String jsonString) {
                        // The loading dialog is closed before parsing, so it goes away even when
                        // the response cannot be read.
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismiss();
                            }
                        });
                        Log.e("create_order_String-->", jsonString);
                        try {
                            JSONObject json = new JSONObject(jsonString);
                            // Code "0" shows a fixed success message; any other code shows the
                            // server's Message text. A response lacking Code or Message throws
                            // JSONException, which is only logged, so no dialog appears.
                            final String code = json.getString("Code");
                            final String message = json.getString("Message");
                            if (code.equalsIgnoreCase("0")) {
                                baseActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        alter = new AlterDialog(mContext, R.style.custom_dialog, "创建订单成功");
                                        alter.show();
                                    }
                                });
                            } else {
                                baseActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        alter = new AlterDialog(mContext, R.style.custom_dialog, message);
                                        alter.show();
                                    }
                                });
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(String jsonString) {
                        // On failure a connection error dialog is shown and the loading dialog is
                        // closed in the same posted runnable.
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alter = new AlterDialog(mContext, R.style.custom_dialog, "连接服务器失败");
                                alter.show();
                                loading.dismiss();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * The take-profit field holds an offset from the reference price, so its valid sign depends on
     * the side. Buys (market nowType 0, entrust types 1 and 3) need at least getProfitSize();
     * sells need at most -getProfitSize(). With a profit size of 5, a buy accepts 5 or 6 and
     * rejects 4, and a sell accepts -5 and rejects -4. Parse errors propagate to the watcher's
     * catch.
     */
    private void cheakProfit() {
        if (type == 1) {
            if (nowType == 0) {
                Log.e("is_in_here-->", profit.getText().toString() + "------" + bean.getProfitSize());
                if (Float.valueOf(profit.getText().toString()) < bean.getProfitSize()) {
                    Log.e("is_in_here-->", "来这里嘛？");
                    profit.setBackgroundResource(R.drawable.red_tuoyuan);
                    Canprofit = false;
                } else {
                    profit.setBackgroundResource(R.drawable.white_tuoyuan);
                    Canprofit = true;
                }
            } else {
                Log.e("is_in_here222-->", profit.getText().toString() + "------" + bean.getProfitSize());
                if (Float.valueOf(profit.getText().toString()) > -bean.getProfitSize()) {
                    Log.e("is_in_here222-->", "来这里嘛？");
                    profit.setBackgroundResource(R.drawable.red_tuoyuan);
                    Canprofit = false;
                } else {
                    profit.setBackgroundResource(R.drawable.white_tuoyuan);
                    Canprofit = true;
                }
            }
        } else {
            if (entrustType == 1 || entrustType == 3) {
                if (Float.valueOf(profit.getText().toString()) < bean.getProfitSize()) {
                    profit.setBackgroundResource(R.drawable.red_tuoyuan);
                    Canprofit = false;
                } else {
                    profit.setBackgroundResource(R.drawable.white_tuoyuan);
                    Canprofit = true;
                }
            } else {
                if (Float.valueOf(profit.getText().toString()) > -bean.getProfitSize()) {
                    profit.setBackgroundResource(R.drawable.red_tuoyuan);
                    Canprofit = false;
                } else {
                    profit.setBackgroundResource(R.drawable.white_tuoyuan);
                    Canprofit = true;
                }
            }
        }
    }

    /**
     * Mirror of cheakProfit for the stop-loss offset: buys need at most -getLossSize(), sells at
     * least getLossSize(). With a loss size of 3, a buy accepts -3 or -4 and rejects -2, and a
     * sell accepts 3 and rejects 2. The result goes to Canloss and the field's background.
     */
    private void cheakLoss() {
        if (type == 1) {
            if (nowType == 0) {
                if (Float.valueOf(loss.getText().toString()) <= -bean.getLossSize()) {
                    Canloss = true;
                    loss.setBackgroundResource(R.drawable.white_tuoyuan);
                } else {
                    Canloss = false;
                    loss.setBackgroundResource(R.drawable.red_tuoyuan);
                }
            } else {
                if (Float.valueOf(loss.getText().toString()) >= bean.getLossSize()) {
                    Canloss = true;
                    loss.setBackgroundResource(R.drawable.white_tuoyuan);
                } else {
                    Canloss = false;
                    loss.setBackgroundResource(R.drawable.red_tuoyuan);
                }
            }
        } else {
            if (entrustType == 1 || entrustType == 3) {
                if (Float.valueOf(loss.getText().toString()) <= -bean.getLossSize()) {
                    Canloss = true;
                    loss.setBackgroundResource(R.drawable.white_tuoyuan);
                } else {
                    Canloss = false;
                    loss.setBackgroundResource(R.drawable.red_tuoyuan);
                }
            } else {
                if (Float.valueOf(loss.getText().toString()) >= bean.getLossSize()) {
                    Canloss = true;
                    loss.setBackgroundResource(R.drawable.white_tuoyuan);
                } else {
                    Canloss = false;
                    loss.setBackgroundResource(R.drawable.red_tuoyuan);
                }
            }
        }
    }

    /**
     * 显示内容
     */
    private void showView() {
        // Highlights the selected tab and shows only the rows that apply: the side picker for
        // market orders, or the entrust type, validity and price rows for pending orders. It then
        // labels the current choice.
        if (type == 1) {
            market_price_deal.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            limited_price_deal.setTextColor(mContext.getResources().getColor(R.color.order_color));

            layout_type.setVisibility(View.VISIBLE);
            layout_time.setVisibility(View.GONE);
            layout_type2.setVisibility(View.GONE);
            layout_price.setVisibility(View.GONE);

            if (nowType == 0) {
                deal_type.setText("买入");
            } else {
                deal_type.setText("卖出");
            }

        } else {
            market_price_deal.setTextColor(mContext.getResources().getColor(R.color.order_color));
            limited_price_deal.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));

            layout_type.setVisibility(View.GONE);
            layout_time.setVisibility(View.VISIBLE);
            layout_type2.setVisibility(View.VISIBLE);
            layout_price.setVisibility(View.VISIBLE);

            if (entrustType == 0) {
                deal_type2.setText("止损卖出");
            } else if (entrustType == 1) {
                deal_type2.setText("止损买入");
            } else if (entrustType == 2) {
                deal_type2.setText("限价卖出");
            } else {
                deal_type2.setText("限价买入");
            }
        }
    }

    private void initdata() {
        // initsize fills the default offsets from the cached quote right away. The timer then runs
        // getBean immediately and every 500 ms after that on the Timer's own thread.
        initsize();
        // A cancelled Timer or TimerTask cannot be scheduled again, so each show creates both
        // anew.
        timer = new Timer();
        myTimer = new MyTimer();
        timer.schedule(myTimer, 0, 500);
    }

    private class MyTimer extends TimerTask {
        @Override
        public void run() {
            getBean();
        }
    }

    /**
     * Runs on the Timer thread. It takes the first cached quote with this product id; with no
     * match, bean keeps its previous value. It then posts notifyData to the UI thread, since views
     * may be changed only there.
     */
    private void getBean() {
        ArrayList<OfferBean> beanlist = Cache.getOfferBeanArrayList();
        for (int i = 0; i < beanlist.size(); i++) {
            if (beanlist.get(i).getID() == productid) {
                bean = beanlist.get(i);
                break;
            }
        }
        baseActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                notifyData();
            }
        });
    }

    /**
     * 使用缓存数据，更新界面
     */
    private void notifyData() {
        // The +/- step sizes follow the user's scale setting on every tick.
        if (Cache.getUserInfo() != null) {
            addLoss = Util.getPoint((int) Cache.getUserInfo().getScale());
            addProfit = Util.getPoint((int) Cache.getUserInfo().getScale());
        }
        new_product_name.setText(bean.getProductName());// 产品名
        // Sell price is close scaled by getBaseNum(); buy price adds the spread getFixedly(). For
        // close 1.25, base 100 and spread 0.5, sell is 125 and buy 125.5, before Util.keepFloat.
        close = Util.keepFloat(bean.getScale(), bean.getClose() * bean.getBaseNum());
        String buy = Util.keepFloat(bean.getScale(), close + bean.getFixedly()) + "";
        String sale = Util.keepFloat(bean.getScale(), close) + "";
        // 买入卖出
        sale_price.setText("卖出" + Util.getSpanString(sale));
        buy_price.setText("买入" + Util.getSpanString(buy));
        // getIsup() 0 colours both prices grey, 1 red, and anything else green.
        if (bean.getIsup() == 0) {
            sale_price.setTextColor(mContext.getResources().getColor(R.color.gragy));
            buy_price.setTextColor(mContext.getResources().getColor(R.color.gragy));
        } else if (bean.getIsup() == 1) {
            sale_price.setTextColor(mContext.getResources().getColor(R.color.red_but));
            buy_price.setTextColor(mContext.getResources().getColor(R.color.red_but));
        } else {
            sale_price.setTextColor(mContext.getResources().getColor(R.color.green_but));
            buy_price.setTextColor(mContext.getResources().getColor(R.color.green_but));
        }
        // Each default entrust price sits exactly on the limit that the price watcher enforces.
        // For sell 100, spread 0.5 and entrust size 2, types 0 to 3 get 98, 102.5, 102 and 98.5.
        // Writing the text fires that watcher.
        if (isChangeEntustPrice) {
            if (entrustType == 0) {
                new_deal_price.setText(Util.keepFloat(bean.getScale(), close - bean.getEntrustSize()) + "");
            } else if (entrustType == 1) {
                new_deal_price.setText(Util.keepFloat(bean.getScale(), close + bean.getEntrustSize() + bean
                        .getFixedly()) + "");
            } else if (entrustType == 2) {
                new_deal_price.setText(Util.keepFloat(bean.getScale(), close + bean.getEntrustSize()) + "");
            } else if (entrustType == 3) {
                new_deal_price.setText(Util.keepFloat(bean.getScale(), close - bean.getEntrustSize() + bean
                        .getFixedly()) + "");
            }
        }
        // 折算止盈线钱数
        try {
            // Parse failures from half-typed offsets or prices are swallowed; the next tick
            // recomputes.
            ProfitAndLoss();
        } catch (Exception e) {
        }
    }

    /**
     * 折算止盈线钱数
     */
    private void ProfitAndLoss() {
        // Converts the two offsets into the absolute prices shown in profit_money and loss_money,
        // which the order button sends. It stops early while either offset is empty or a lone "-".
        if (loss.getText().toString().equalsIgnoreCase("-") || loss.getText().toString().length() == 0
                || profit.getText().toString().equalsIgnoreCase("-") || profit.getText().toString().length() == 0) {
            return;
        }
        // Market orders take the live price of the chosen side as reference. Example buy with sell
        // 100, spread 0.5, profit offset 5 and loss offset -3: take-profit 105.5, stop-loss 97.5.
        // text_profit and text_loss show which side of the reference each level must lie on.
        if (type == 1) {
            if (nowType == 0) {
                deal_type.setText("买入");
                text_profit.setText(">=" + Util.keepFloat(bean.getScale(), close + bean.getFixedly()));
                text_loss.setText("=<" + Util.keepFloat(bean.getScale(), close + bean.getFixedly()));

                profit_money.setText(Util.keepFloat(
                        bean.getScale(),
                        close + bean.getFixedly() + Float.valueOf(profit.getText().toString()).floatValue())
                        + "");
                loss_money.setText(Util.keepFloat(
                        bean.getScale(),
                        close + bean.getFixedly() + Float.valueOf(loss.getText().toString()).floatValue())
                        + "");
            } else {
                deal_type.setText("卖出");
                text_profit.setText("=<" + Util.keepFloat(bean.getScale(), close));
                text_loss.setText(">=" + Util.keepFloat(bean.getScale(), close));

                profit_money.setText(Util.keepFloat(bean.getScale(),
                        close + Float.valueOf(profit.getText().toString()).floatValue())
                        + "");
                loss_money.setText(Util.keepFloat(bean.getScale(),
                        close + Float.valueOf(loss.getText().toString()).floatValue())
                        + "");
            }

        } else {
            // Pending orders use the typed entrust price as reference instead. Empty, "-" or "."
            // count as 0, so the labels still update while typing. now_price spells out the range
            // the entrust price must stay in.
            float deal_price;

            if (TextUtils.isEmpty(new_deal_price.getText().toString())
                    || new_deal_price.getText().toString().equals("-") || new_deal_price.getText().toString().equals(".")) {
                deal_price = 0;
            } else {
                deal_price = Float.valueOf(new_deal_price.getText().toString());
            }
            if (entrustType == 0) {// 默认
                deal_type2.setText("止损卖出");
                now_price.setText("<=" + Util.keepFloat(bean.getScale(), close) + "-" + bean.getEntrustSize());

                text_profit.setText("=<" + Util.keepFloat(bean.getScale(), deal_price));
                text_loss.setText(">=" + Util.keepFloat(bean.getScale(), deal_price));

                // With an entrust price of 98, a take-profit offset of -5 and a stop-loss offset
                // of 3, this shows 93 and 101.
                profit_money.setText(Util.keepFloat(
                        bean.getScale(),
                        Float.valueOf(profit.getText().toString()).floatValue()
                                + deal_price)
                        + "");
                loss_money.setText(Util.keepFloat(
                        bean.getScale(),
                        Float.valueOf(loss.getText().toString()).floatValue()
                                + deal_price)
                        + "");
            } else if (entrustType == 1) {
                now_price.setText(">=" + Util.keepFloat(bean.getScale(), close + bean.getFixedly()) + "+"
                        + bean.getEntrustSize());
                deal_type2.setText("止损买入");

                text_profit.setText(">=" + Util.keepFloat(bean.getScale(), deal_price));
                text_loss.setText("=<" + Util.keepFloat(bean.getScale(), deal_price));

                profit_money.setText(Util.keepFloat(
                        bean.getScale(),
                        Float.valueOf(profit.getText().toString()).floatValue()
                                + deal_price)
                        + "");
                loss_money.setText(Util.keepFloat(
                        bean.getScale(),
                        Float.valueOf(loss.getText().toString()).floatValue()
                                + deal_price)
                        + "");
            } else if (entrustType == 2) {
                now_price.setText(">=" + Util.keepFloat(bean.getScale(), close) + "+" + bean.getEntrustSize());
                deal_type2.setText("限价卖出");
                text_profit.setText("=<" + Util.keepFloat(bean.getScale(), deal_price));
                text_loss.setText(">=" + Util.keepFloat(bean.getScale(), deal_price));

                profit_money.setText(Util.keepFloat(
                        bean.getScale(),
                        Float.valueOf(profit.getText().toString()).floatValue()
                                + deal_price)
                        + "");
                loss_money.setText(Util.keepFloat(
                        bean.getScale(),
                        Float.valueOf(loss.getText().toString()).floatValue()
                                + deal_price)
                        + "");
            } else {
                now_price.setText("<=" + Util.keepFloat(bean.getScale(), close + bean.getFixedly()) + "-"
                        + bean.getEntrustSize());
                deal_type2.setText("限价买入");

                text_profit.setText(">=" + Util.keepFloat(bean.getScale(), deal_price));
                text_loss.setText("=<" + Util.keepFloat(bean.getScale(), deal_price));

                profit_money.setText(Util.keepFloat(
                        bean.getScale(),
                        Float.valueOf(profit.getText().toString()).floatValue()
                                + deal_price)
                        + "");
                loss_money.setText(Util.keepFloat(
                        bean.getScale(),
                        Float.valueOf(loss.getText().toString()).floatValue()
                                + deal_price)
                        + "");
            }
        }
    }

    /**
     * Looks the quote up directly, so the defaults can be written before the first timer tick. It
     * then writes the smallest allowed offsets: buys (market nowType 0, entrust types 1 and 3) get
     * +profit size and -loss size, sells the reverse. These are the boundary values that
     * cheakProfit and cheakLoss accept, and writing them fires those checks.
     */
    private void initsize() {
        ArrayList<OfferBean> beanlist = Cache.getOfferBeanArrayList();
        for (int i = 0; i < beanlist.size(); i++) {
            if (beanlist.get(i).getID() == productid) {
                Log.i("get(i).getID()--》", beanlist.get(i).getID() + "");
                bean = beanlist.get(i);
                break;
            }
        }
        if (type == 1) {
            if (nowType == 0) {
                profit.setText(bean.getProfitSize() + "");
                loss.setText("-" + bean.getLossSize() + "");

            } else {
                profit.setText("-" + bean.getProfitSize() + "");
                loss.setText(bean.getLossSize() + "");
            }
        } else {
            if (entrustType == 0 || entrustType == 2) {
                profit.setText("-" + bean.getProfitSize() + "");
                loss.setText(bean.getLossSize() + "");
            } else {
                profit.setText(bean.getProfitSize() + "");
                loss.setText("-" + bean.getLossSize() + "");
            }
        }
    }

}
