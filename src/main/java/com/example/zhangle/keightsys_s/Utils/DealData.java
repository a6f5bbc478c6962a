/*
 * Builds the data behind a candlestick chart and a lower indicator panel from a list of price
 * candles, and handles panning and zooming over it. One shared instance is got through
 * getInstance, then initData computes RSI, MACD and KDJ over the whole series and posts
 * canvasKline to the UI thread. canvasKline cuts out the showsize candles that sit leftindex
 * candles back from the newest. It computes MA, BOLL or BIAS over a slightly wider slice, copies
 * the matching values into the show lists and calls division, which scales prices by BaseNum and
 * feeds KLineView, then drawZhiBiao feeds TargetView. Util.mainshowStyle picks the overlay (4 MA,
 * 5 BOLL) and Util.showStyle the panel (0 MACD, 1 KDJ, 2 RSI, 3 BIAS); buttons, timers and
 * scrolling only change leftindex or the cached show size and redraw.
 */
package com.example.zhangle.keightsys_s.Utils;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.activities.TrendActivity;
import com.example.zhangle.keightsys_s.bean.BIASBean;
import com.example.zhangle.keightsys_s.bean.BOLLBean;
import com.example.zhangle.keightsys_s.bean.KDJValue;
import com.example.zhangle.keightsys_s.bean.LineEntity;
import com.example.zhangle.keightsys_s.bean.MACDBean;
import com.example.zhangle.keightsys_s.bean.PriceBean;
import com.example.zhangle.keightsys_s.bean.RSIBean;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.view.KLineView;
import com.example.zhangle.keightsys_s.view.TargetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each series is a list of Float with one entry per candle. The total lists line up either with
 * totalPoint (RSI, MACD, KDJ) or with the zhibiaoPoint slice (MA, BOLL, BIAS). The show lists hold
 * only the candles on screen and are refilled on every canvasKline.
 */
public class DealData {
    public static DealData dealData;//单例，对data进行处理

    /**
     * Every price-unit value (open, high, low, close, MA, BOLL, MACD) is multiplied by this just
     * before drawing, while the computed total lists stay unscaled.
     */
    private float BaseNum;//价格的缩放倍数
    private TargetView targetView;//下方指标图

    /**
     * Static and replaced on each getInstance call; update writes to positions 0 through 6, so the
     * list needs at least seven views.
     */
    private static ArrayList<TextView> textViews = new ArrayList<TextView>();//左上角价格指示控件

    private KLineView kline;
    private ArrayList<PriceBean> totalPoint = new ArrayList<PriceBean>();//传入的所有数据集合
    /**
     * Slice of totalPoint that MA, BOLL and BIAS are computed over; rebuilt on each draw with up
     * to showsize + 30 candles ending at the last candle on screen.
     */
    ArrayList<PriceBean> zhibiaoPoint = new ArrayList<PriceBean>();

    /**
     * Although named total, these lists are rebuilt from zhibiaoPoint on each draw, so their index
     * 0 is the first candle of that slice, not of totalPoint.
     */
    private List<Float> totalMA5 = new ArrayList<Float>();//传入的所有的MA数据集合
    private List<Float> totalMA10 = new ArrayList<Float>();//传入的所有的MA数据集合
    private List<Float> totalMA20 = new ArrayList<Float>();//传入的所有的MA数据集合
    private List<Float> showMA5 = new ArrayList<Float>();//实际显示的MA5
    private List<Float> showMA10 = new ArrayList<Float>();//实际显示的MA10
    private List<Float> showMA20 = new ArrayList<Float>();//实际显示的MA20

    /**
     * Like the MA lists, the BOLL lists follow zhibiaoPoint; totalBOLLSTD lives only inside
     * initBOLL and is set to null at its end.
     */
    private List<Float> totalBOLLSTD = new ArrayList<Float>();//传入的所有的boll数据集合
    private List<Float> totalBOLLMID = new ArrayList<Float>();//传入的所有的boll数据集合
    private List<Float> totalBOLLUPPER = new ArrayList<Float>();//传入的所有的boll数据集合
    private List<Float> totalBOLLLOW = new ArrayList<Float>();//传入的所有的boll数据集合
    private List<Float> showBOLLMID = new ArrayList<Float>();//实际显示的boll中轨
    private List<Float> showBOLLUPPER = new ArrayList<Float>();//实际显示的boll上轨
    private List<Float> showBOLLLOW = new ArrayList<Float>();//实际显示的boll下轨

    /**
     * Exist only during initBIAS, which sets them to null when done.
     */
    private List<Float> totalMA6 = new ArrayList<Float>();//传入的所有的MA数据集合
    private List<Float> totalMA12 = new ArrayList<Float>();//传入的所有的MA数据集合
    private List<Float> totalMA24 = new ArrayList<Float>();//传入的所有的MA数据集合
    private List<Float> BIAS6 = new ArrayList<Float>();//所有的BIAS6数据集合
    private List<Float> BIAS12 = new ArrayList<Float>();//所有的BIAS12数据集合
    private List<Float> BIAS24 = new ArrayList<Float>();//所有的BIAS24数据集合
    private List<Float> showBIAS6 = new ArrayList<Float>();//实际显示的BIAS6
    private List<Float> showBIAS12 = new ArrayList<Float>();//实际显示的BIAS12
    private List<Float> showBIAS24 = new ArrayList<Float>();//实际显示的BIAS24

    /**
     * Filled and then set to null inside initMACD only.
     */
    private List<Float> totalEMA12 = new ArrayList<Float>();//ema12
    private List<Float> totalEMA26 = new ArrayList<Float>();//ema26

    /**
     * One entry per candle of totalPoint, built once per initData and indexed with the same
     * positions as totalPoint.
     */
    private List<Float> DiffList = new ArrayList<Float>();
    private List<Float> DeaList = new ArrayList<Float>();
    private List<Float> MACDList = new ArrayList<Float>();

    private List<Float> showDiff = new ArrayList<Float>();//实际显示的DIFF
    private List<Float> showDea = new ArrayList<Float>();//实际显示的DEA
    private List<Float> showMACD = new ArrayList<Float>();//实际显示的MACD

    /**
     * One entry per candle of totalPoint, replaced by initRSI on each initData.
     */
    private List<Float> RSI6List = new ArrayList<Float>();
    private List<Float> RSI12List = new ArrayList<Float>();
    private List<Float> RSI24List = new ArrayList<Float>();

    private List<Float> showRSI6 = new ArrayList<Float>();//实际显示的RSI6
    private List<Float> showRSI12 = new ArrayList<Float>();//实际显示的RSI12
    private List<Float> showRSI24 = new ArrayList<Float>();//实际显示的RSI24

    /**
     * K, D and J line up with totalPoint; RSVList is only an intermediate and is set to null after
     * initKDJ.
     */
    private List<Float> RSVList = new ArrayList<Float>();
    private List<Float> KList = new ArrayList<Float>();
    private List<Float> DList = new ArrayList<Float>();
    private List<Float> JList = new ArrayList<Float>();

    private List<Float> showK = new ArrayList<Float>();//实际显示的K
    private List<Float> showD = new ArrayList<Float>();//实际显示的D
    private List<Float> showJ = new ArrayList<Float>();//实际显示的J

    /**
     * Zoom level from 0 to 4; each step changes the cached show size by 20, and 4 is the end with
     * the fewest candles.
     */
    private int expandSize = 4;//放大倍数
    /**
     * Kept between 0 and index by the move methods, and pulled back to 0 in canvasKline when index
     * falls below it.
     */
    private int leftindex = 0;// K线从右侧开始向左滑动的偏移量
    /**
     * Set to size - showsize on each draw that has more candles than showsize; that is the
     * totalPoint position of the first shown candle when leftindex is 0.
     */
    private int index = 0;
    /**
     * Copy of Cache.getShowSize() read at the start of each draw.
     */
    private int showsize = 0;

    /**
     * division swaps in a scaled copy, so after a draw this holds prices already multiplied by
     * BaseNum.
     */
    private ArrayList<PriceBean> showPoint = new ArrayList<PriceBean>();

    private static Context mContext;
    private static TrendActivity av;
    /**
     * One Timer carries every press-and-hold task; it is made with the instance and ended in
     * release.
     */
    private static Timer move_timer;

    /**
     * True when zhibiaoPoint is the whole of totalPoint, so leftindex still has to be subtracted
     * when picking shown values; false when the slice was already shifted by leftindex.
     */
    private boolean isAddAll = true;

    /**
     * Reused for the MA lines; cleared and refilled on each MA draw.
     */
    private List<LineEntity> lines = new ArrayList<LineEntity>();

    //上面为需要处理的数据
    //===================================================================================================================
    //单例模式构造
    public static DealData getInstance(Context context, TrendActivity activity, ArrayList<TextView> views) {
        // These statics are overwritten on every call, even when the instance already exists, so
        // the latest activity and views are the ones used.
        mContext = context;
        av = activity;
        textViews = views;
        // Lazy creation with no locking; a Timer is made only together with a new instance.
        if (dealData == null) {
            dealData = new DealData();
            move_timer = new Timer();
        }
        return dealData;
    }

    /**
     * RSI, MACD and KDJ are built here once over the full series, while MA, BOLL and BIAS wait for
     * canvasKline because they depend on the current slice. getInstance must have run first so
     * that av is set.
     */
    public void initData(ArrayList<PriceBean> points, KLineView klineView, TargetView targetview, float baseNum) {
        this.BaseNum = baseNum;
        targetView = targetview;
        kline = klineView;
        totalPoint = points;
        // These read totalPoint, so it has to be assigned before them.
        initRSI();//初始化RSI指标的值
        initMACD();//初始化MACD所需的值
        initKDJ();//初始化KDJ所需的值
        // Drawing is posted to the UI thread because canvasKline updates views; an empty series is
        // not drawn at all.
        if (totalPoint.size() > 0) {
            av.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    canvasKline();//初始化K线图的值
                }
            });
        }
    }

    /**
     * Each press adds a new task that fires at once and then every 100 ms, so holding the button
     * for one second moves about ten candles. After release cancels the Timer, java.util.Timer
     * throws IllegalStateException on schedule until getInstance makes a new one.
     */
    public void Longtoleft(LinearLayout left) {
        //长按左移按钮时定时左移
        kline_left = left;
        LeftTimer leftTimer = new LeftTimer();
        move_timer.schedule(leftTimer, 0, 100);
    }

    public void Longtoright(LinearLayout right) {
        //长按右移按钮时定时右移
        kline_right = right;
        RightTimer rightTimer = new RightTimer();
        move_timer.schedule(rightTimer, 0, 100);
    }

    private LinearLayout kline_left;//K线的左移按钮
    private LinearLayout kline_right;//K线的右移按钮

    //左移
    private class LeftTimer extends TimerTask {
        @Override
        public void run() {
            av.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //处理界面数值变化
                    if (kline_left.isPressed()) {
                        Log.i("leftindex--->", leftindex + "");
                        // Lowers leftindex toward newer candles and stops at 0, the newest data.
                        if (leftindex > 0) {
                            leftindex--;//向左移动
                            canvasKline();
                        }
                    } else {
                        // Inside the Runnable this resolves to TimerTask.cancel, ending this
                        // task's repeats once the button is let go; other tasks on the shared
                        // Timer keep running.
                        cancel();
                    }
                }
            });
        }
    }

    //右移
    private class RightTimer extends TimerTask {
        @Override
        public void run() {
            av.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (kline_right.isPressed()) {
                        Log.i("leftindex--->", leftindex + "");
                        // Lets leftindex rise only up to index; at leftindex == index the first
                        // shown candle is totalPoint position index + 0 - index = 0, the oldest
                        // one.
                        if ((index - leftindex) >= 1) {
                            leftindex++;
                            canvasKline();
                        }
                    } else {
                        cancel();
                    }
                }
            });
        }
    }

    //单步移动K线
    public void single_move(int move_id) {
        // move_id 0 does what one left-timer tick does and 1 what one right-timer tick does; any
        // other value changes nothing.
        if (move_id == 0) {
            if (leftindex > 0) {
                leftindex--;
                canvasKline();
            }
        } else if (move_id == 1) {
            if ((index - leftindex) >= 1) {
                leftindex++;
                canvasKline();
            }
        }
    }

    //实现缩放功能
    public void single_suofang(int suofang_id, LinearLayout kuoda, LinearLayout suoxiao) {
        // Id 0 zooms out by 20 more candles per step, so going from level 4 down to 0 adds 80
        // candles to the view.
        if (suofang_id == 0) {
            if (expandSize > 0) {
                expandSize--;
                Cache.setShowSize(Cache.getShowSize() + 20);
                // The two buttons are enabled or disabled so that each end of the 0 to 4 range
                // can't be passed.
                kuoda.setEnabled(true);
                if (expandSize == 0) {
                    suoxiao.setEnabled(false);
                }
                canvasKline();
            }
        } else if (suofang_id == 1) {
            // Id 1 zooms in by 20 fewer candles per step.
            if (expandSize < 4) {
                expandSize++;
                Cache.setShowSize(Cache.getShowSize() - 20);
                suoxiao.setEnabled(true);
                if (expandSize == 4) {
                    kuoda.setEnabled(false);
                }
                canvasKline();
            }
        }
    }

    //画k线
    public void canvasKline() {
        /*清空旧数据*/
        if (Util.isCanvas) {
            // Reset on each draw; only the branch that takes the whole series sets it back to
            // true.
            isAddAll = false;
            clearList();
            try {
                //界面复杂数值处理部分
                //处理K、指标数据
                showsize = Cache.getShowSize();
                int size = totalPoint.size();//数据的个数
                int size2 = 0;
                // This return inside the try leaves every show list empty and draws nothing.
                if (size == 0) {
                    return;
                }
                zhibiaoPoint = new ArrayList<PriceBean>();
                // Example: 200 candles, showsize 60, leftindex 10 give index2 = 110 and a slice of
                // totalPoint[100..189], 90 candles. The 30 leading candles mean even the 24-candle
                // average is already full at the first shown candle.
                if (size > showsize + 30) {
                    int index2 = size - (showsize + 30);
                    for (int i = 0; i < (showsize + 30); i++) {
                        // Negative positions are skipped when leftindex exceeds index2, so the
                        // slice gets shorter but still ends at the last shown candle.
                        if ((index2 + i - leftindex) >= 0) {
                            zhibiaoPoint.add(totalPoint.get(index2 + i - leftindex));
                        }
                    }
                } else {
                    isAddAll = true;
                    zhibiaoPoint.addAll(totalPoint);
                }

                // Only the active overlay is recomputed, over the slice just built.
                if (Util.mainshowStyle == 4) {
                    totalMA5 = initMA(5, zhibiaoPoint);//初始化MA5的值
                    totalMA10 = initMA(10, zhibiaoPoint);//初始化MA10的值
                    totalMA20 = initMA(20, zhibiaoPoint);//初始化MA20的值
                } else if (Util.mainshowStyle == 5) {
                    initBOLL(zhibiaoPoint);//初始化BOLL指标的值
                }

                // BIAS is the only panel indicator computed per slice; MACD, KDJ and RSI come
                // ready from initData.
                if (Util.showStyle == 3) {
                    initBIAS(zhibiaoPoint);//初始化BIAS指标的值
                }

                size2 = zhibiaoPoint.size();
                // With more candles than showsize a slice is copied; otherwise the else branch
                // shows everything.
                if (size > showsize) {
                    index = size - showsize;
                    // index_z is where the shown candles start inside zhibiaoPoint. Continuing the
                    // example: size2 90, index_z 30, index 140, so shown candle i is
                    // totalPoint[130 + i] and zhibiaoPoint[30 + i], the same candle.
                    int index_z = size2 - showsize;
                    // After zooming out, index can drop below the old leftindex, so leftindex is
                    // pulled back to 0.
                    if (index < leftindex) {
                        leftindex = 0;
                    }
                    for (int i = 0; i < showsize; i++) {
                        showPoint.add(i, totalPoint.get(index + i - leftindex));//需要显示的点
                        if (Util.mainshowStyle == 4) {
                            // Only the whole-series case subtracts leftindex here, since the
                            // shifted slice already has it applied.
                            if (isAddAll) {
                                showMA5.add(i, totalMA5.get(index_z + i - leftindex));//需要显示的点
                                showMA10.add(i, totalMA10.get(index_z + i - leftindex));//需要显示的点
                                showMA20.add(i, totalMA20.get(index_z + i - leftindex));//需要显示的点
                            } else {
                                showMA5.add(i, totalMA5.get(index_z + i));//需要显示的点
                                showMA10.add(i, totalMA10.get(index_z + i));//需要显示的点
                                showMA20.add(i, totalMA20.get(index_z + i));//需要显示的点
                            }
                        } else if (Util.mainshowStyle == 5) {
                            if (isAddAll) {
                                showBOLLMID.add(i, totalBOLLMID.get(index_z + i - leftindex));//需要显示的点
                                showBOLLLOW.add(i, totalBOLLLOW.get(index_z + i - leftindex));//需要显示的点
                                showBOLLUPPER.add(i, totalBOLLUPPER.get(index_z + i - leftindex));//需要显示的点
                            } else {
                                showBOLLMID.add(i, totalBOLLMID.get(index_z + i));//需要显示的点
                                showBOLLLOW.add(i, totalBOLLLOW.get(index_z + i));//需要显示的点
                                showBOLLUPPER.add(i, totalBOLLUPPER.get(index_z + i));//需要显示的点
                            }
                        }
                        //手动选择去显示哪套指标
                        if (Util.showStyle == 0) {
                            showDiff.add(i, DiffList.get(index + i - leftindex));
                            showDea.add(i, DeaList.get(index + i - leftindex));
                            showMACD.add(i, MACDList.get(index + i - leftindex));
                        } else if (Util.showStyle == 1) {
                            showK.add(i, KList.get(index + i - leftindex));
                            showD.add(i, DList.get(index + i - leftindex));
                            showJ.add(i, JList.get(index + i - leftindex));
                        } else if (Util.showStyle == 2) {
                            showRSI6.add(i, RSI6List.get(index + i - leftindex));
                            showRSI12.add(i, RSI12List.get(index + i - leftindex));
                            showRSI24.add(i, RSI24List.get(index + i - leftindex));
                        } else if (Util.showStyle == 3) {
                            if (isAddAll) {
                                showBIAS6.add(i, BIAS6.get(index_z + i - leftindex));
                                showBIAS12.add(i, BIAS12.get(index_z + i - leftindex));
                                showBIAS24.add(i, BIAS24.get(index_z + i - leftindex));
                            } else {
                                showBIAS6.add(i, BIAS6.get(index_z + i));
                                showBIAS12.add(i, BIAS12.get(index_z + i));
                                showBIAS24.add(i, BIAS24.get(index_z + i));
                            }
                        }
                    }
                    division();//缩放数据并绘制
                } else {
                    //所有的数据
                    showPoint.addAll(totalPoint);
                    if (Util.mainshowStyle == 4) {
                        showMA5.addAll(totalMA5);
                        showMA10.addAll(totalMA10);
                        showMA20.addAll(totalMA20);
                    } else if (Util.mainshowStyle == 5) {
                        showBOLLMID.addAll(totalBOLLMID);
                        showBOLLLOW.addAll(totalBOLLLOW);
                        showBOLLUPPER.addAll(totalBOLLUPPER);
                    }
                    if (Util.showStyle == 0) {
                        showDiff.addAll(DiffList);
                        showDea.addAll(DeaList);
                        showMACD.addAll(MACDList);
                    } else if (Util.showStyle == 1) {
                        showK.addAll(KList);
                        showD.addAll(DList);
                        showJ.addAll(JList);
                    } else if (Util.showStyle == 2) {
                        showRSI6.addAll(RSI6List);
                        showRSI12.addAll(RSI12List);
                        showRSI24.addAll(RSI24List);
                    } else if (Util.showStyle == 3) {
                        showBIAS6.addAll(BIAS6);
                        showBIAS12.addAll(BIAS12);
                        showBIAS24.addAll(BIAS24);
                    }
                    division();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs at the start of each draw so the show lists don't pile up across draws; the total lists
     * are left alone.
     */
    private void clearList() {
        showPoint.clear();//需要显示的点
        showMA5.clear();
        showMA10.clear();
        showMA20.clear();
        showMACD.clear();
        showDiff.clear();
        showDea.clear();
        showRSI6.clear();
        showRSI12.clear();
        showRSI24.clear();
        showK.clear();
        showD.clear();
        showJ.clear();
        showBIAS6.clear();
        showBIAS12.clear();
        showBIAS24.clear();
        showBOLLMID.clear();
        showBOLLLOW.clear();
        showBOLLUPPER.clear();
    }

    //将集合中的值乘以BaseNum
    private List<Float> dealList(List<Float> values) {
        for (int i = 0; i < values.size(); i++) {
            values.set(i, values.get(i) * BaseNum);
        }
        return values;
    }

    private void division() {
        //先处理需要显示的基础数据
        ArrayList<PriceBean> PriceBeanList = new ArrayList<PriceBean>();
        for (int i = 0; i < showPoint.size(); i++) {
            PriceBean bean = new PriceBean();
            bean.setTime(showPoint.get(i).getTime());
            bean.setOpen(showPoint.get(i).getOpen() * BaseNum);
            bean.setLow(showPoint.get(i).getLow() * BaseNum);
            bean.setHigh(showPoint.get(i).getHigh() * BaseNum);
            bean.setClose(showPoint.get(i).getClose() * BaseNum);
            PriceBeanList.add(bean);
        }
        showPoint = PriceBeanList;
        // The labels show the newest candle on screen, in scaled units, since this runs after
        // scaling.
        update(showPoint.size() - 1);
        Double k_high = Util.getHigh(showPoint);
        Double k_low = Util.getlow(showPoint);
        if (Util.mainshowStyle == 4) {
            /*MA指标*/
            lines.clear();
            //处理MA5数据
            dealList(showMA5);
            float show_ma5_high = Util.getZhiBiaoHigh(showMA5);
            float show_ma5_low = Util.getZhiBiaolow(showMA5);
            LineEntity MA5 = new LineEntity();
            // An R.color resource id is passed here, not a resolved color value.
            MA5.setLineColor(R.color.kdj_white);
            MA5.setLineData(showMA5);
            //处理MA10数据
            dealList(showMA10);
            float show_ma10_high = Util.getZhiBiaoHigh(showMA10);
            float show_ma10_low = Util.getZhiBiaolow(showMA10);
            LineEntity MA10 = new LineEntity();
            MA10.setLineColor(R.color.kdj_yellow);
            MA10.setLineData(showMA10);
            //处理MA20数据
            dealList(showMA20);
            float show_ma20_high = Util.getZhiBiaoHigh(showMA20);
            float show_ma20_low = Util.getZhiBiaolow(showMA20);
            LineEntity MA20 = new LineEntity();
            MA20.setLineColor(R.color.kdj_zise);
            MA20.setLineData(showMA20);
            //求取K-MA5-MA10-MA20的最大值
            List<Float> the_high = new ArrayList<>();
            List<Float> the_low = new ArrayList<>();
            the_high.add(show_ma5_high);
            the_high.add(show_ma10_high);
            the_high.add(show_ma20_high);
            the_low.add(show_ma5_low);
            the_low.add(show_ma10_low);
            the_low.add(show_ma20_low);
            Log.i("the_most--->", show_ma5_high + "--" + show_ma10_high + "--" + show_ma20_high
                    + "--" + show_ma5_low + "--" + show_ma10_low + "--" + show_ma20_low
                    + "--" + k_high + "--" + k_low);
            float the_most_high = Util.getZhiBiaoHigh(the_high);
            float the_most_low = Util.getZhiBiaolow(the_low);
            // The axis range becomes the union of the candle range and the range of the three
            // lines.
            if (the_most_high > k_high) {
                k_high = (double) the_most_high;
            }
            // Only positive lows count, because initMA writes 0 for its first intday - 1 entries,
            // which can be on screen when the whole series is shown; without this the axis would
            // reach down to 0.
            if (the_most_low < k_low&&the_most_low>0) {
                k_low = (double) the_most_low;
            }
            //将数据传到绘图工具内
            Double k_dis = (k_high - k_low) / 4;
            kline.postlist(showPoint, k_dis, k_low);

            lines.add(MA5);
            lines.add(MA10);
            lines.add(MA20);
            // The second argument matches the mainshowStyle value of this branch, 4 here and 5 for
            // BOLL.
            kline.setLineData(lines, 4);
        } else if (Util.mainshowStyle == 5) {
            /*BOLL线*/
            ArrayList<BOLLBean> bollBeans = new ArrayList<BOLLBean>();
            //处理BOLLMID数据
            dealList(showBOLLMID);
            float show_bollmid_high = Util.getZhiBiaoHigh(showBOLLMID);
            float show_bollmid_low = Util.getZhiBiaolow(showBOLLMID);
            BOLLBean beanmid = new BOLLBean();
            beanmid.setColor(R.color.kdj_white);
            beanmid.setKdjvalue(showBOLLMID);
            //处理BOLLUPPER数据
            dealList(showBOLLUPPER);
            float show_bollupper_high = Util.getZhiBiaoHigh(showBOLLUPPER);
            float show_bollupper_low = Util.getZhiBiaolow(showBOLLUPPER);
            BOLLBean beanupper = new BOLLBean();
            beanupper.setColor(R.color.kdj_yellow);
            beanupper.setKdjvalue(showBOLLUPPER);
            //处理BOLLLOW数据
            dealList(showBOLLLOW);
            float show_bolllow_high = Util.getZhiBiaoHigh(showBOLLLOW);
            float show_bolllow_low = Util.getZhiBiaolow(showBOLLLOW);
            BOLLBean beanlow = new BOLLBean();
            beanlow.setColor(R.color.kdj_zise);
            beanlow.setKdjvalue(showBOLLLOW);
            //求取K-BOLL-BOLL-BOLL的最大值
            List<Float> the_high = new ArrayList<>();
            List<Float> the_low = new ArrayList<>();
            the_high.add(show_bollmid_high);
            the_high.add(show_bollupper_high);
            the_high.add(show_bolllow_high);
            the_low.add(show_bollmid_low);
            the_low.add(show_bollupper_low);
            the_low.add(show_bolllow_low);
            float the_most_high = Util.getZhiBiaoHigh(the_high);
            float the_most_low = Util.getZhiBiaolow(the_low);
            Log.i("the_most--->", the_most_high + "--" + the_most_low + "--" + k_high + "--" + k_low);
            if (the_most_high > k_high) {
                k_high = (double) the_most_high;
            }
            // initBOLL leaves 0 in its first 19 entries, kept off the axis as in the MA branch.
            if (the_most_low < k_low&&the_most_low>0) {
                k_low = (double) the_most_low;
            }
            //将数据传到绘图工具内
            Double k_dis = (k_high - k_low) / 4;
            kline.postlist(showPoint, k_dis, k_low);

            bollBeans.add(beanmid);
            bollBeans.add(beanupper);
            bollBeans.add(beanlow);
            kline.setBollData(bollBeans, 5);
        }
        // The lower panel is drawn after the main chart, from the show lists filled in
        // canvasKline.
        drawZhiBiao();

    }

    //画指标图
    private void drawZhiBiao() {
        ///处理指标
        switch (Util.showStyle) {
            case 0://MACD 指标
                // MACD lines are in price units, so they are scaled like prices; KDJ, RSI and BIAS
                // are ratios or percentages and stay unscaled.
                dealList(showDiff);
                // With no values, three blank beans are sent so the panel still gets a full set.
                if (showDiff.size() == 0) {
                    List<MACDBean> macdBeans = new ArrayList<>();
                    MACDBean diff = new MACDBean();
                    MACDBean dea = new MACDBean();
                    MACDBean macd = new MACDBean();
                    macdBeans.add(diff);
                    macdBeans.add(dea);
                    macdBeans.add(macd);
                    targetView.setMACDData(macdBeans, 0);
                } else {
                    List<MACDBean> macdBeans = new ArrayList<>();
                    //处理最大值与最小值
                    float show_diff_high = Util.getZhiBiaoHigh(showDiff);
                    float show_diff_low = Util.getZhiBiaolow(showDiff);
                    MACDBean diff = new MACDBean();
                    diff.setKdjvalue(showDiff);
                    diff.setColor(R.color.kdj_white);
                    //处理最大值与最小值
                    dealList(showDea);
                    float show_dea_high = Util.getZhiBiaoHigh(showDea);
                    float show_dea_low = Util.getZhiBiaolow(showDea);
                    MACDBean dea = new MACDBean();
                    dea.setKdjvalue(showDea);
                    dea.setColor(R.color.kdj_yellow);
                    //处理最大值与最小值
                    dealList(showMACD);
                    float show_macd_high = Util.getZhiBiaoHigh(showMACD);
                    float show_macd_low = Util.getZhiBiaolow(showMACD);
                    MACDBean macd = new MACDBean();
                    // The last value is logged; the list can't be empty here because it is filled
                    // alongside showDiff.
                    Log.i("macd---->", showMACD.get(showMACD.size() - 1) + "");
                    macd.setKdjvalue(showMACD);
                    macd.setColor(R.color.red);
                    //准备数据
                    macdBeans.add(diff);
                    macdBeans.add(dea);
                    macdBeans.add(macd);
                    //取出整套指标中的最值
                    float the_most_high = 0;//最大值
                    float the_most_low = 0;//最小值
                    // The nested compares pick the largest of the three; for example diff 3, dea 2
                    // and macd 5 give 5.
                    if (show_diff_high > show_dea_high) {
                        if (show_diff_high > show_macd_high) {
                            the_most_high = show_diff_high;
                        } else {
                            the_most_high = show_macd_high;
                        }
                    } else if (show_dea_high > show_macd_high) {
                        the_most_high = show_dea_high;
                    } else {
                        the_most_high = show_macd_high;
                    }
                    // Same pattern for the smallest of the three lows.
                    if (show_diff_low < show_dea_low) {
                        if (show_diff_low < show_macd_low) {
                            the_most_low = show_diff_low;
                        } else {
                            the_most_low = show_macd_low;
                        }
                    } else if (show_dea_low < show_macd_low) {
                        the_most_low = show_dea_low;
                    } else {
                        the_most_low = show_macd_low;
                    }
                    // The range is handed over before the data.
                    targetView.setHighAndLow(the_most_high, the_most_low);
                    targetView.setMACDData(macdBeans, 0);
                }
                break;
            case 1://KDJ 指标
                if (showK.size() == 0) {
                    List<KDJValue> kdjbeans = new ArrayList<>();
                    KDJValue kValue = new KDJValue();
                    KDJValue dValue = new KDJValue();
                    KDJValue jValue = new KDJValue();
                    kdjbeans.add(kValue);
                    kdjbeans.add(dValue);
                    kdjbeans.add(jValue);
                    targetView.setKdjData(kdjbeans, 1);
                } else {
                    List<KDJValue> kdjbeans = new ArrayList<KDJValue>();
                    //处理K数据
                    float show_K_high = Util.getZhiBiaoHigh(showK);
                    float show_K_low = Util.getZhiBiaolow(showK);
                    KDJValue kValue = new KDJValue();
                    kValue.setKdjvalue(showK);
                    kValue.setColor(R.color.kdj_white);
                    //处理D数据
                    float show_D_high = Util.getZhiBiaoHigh(showD);
                    float show_D_low = Util.getZhiBiaolow(showD);
                    KDJValue dValue = new KDJValue();
                    dValue.setKdjvalue(showD);
                    dValue.setColor(R.color.kdj_yellow);
                    //处理J数据
                    float show_J_high = Util.getZhiBiaoHigh(showJ);
                    float show_J_low = Util.getZhiBiaolow(showJ);
                    KDJValue jValue = new KDJValue();
                    jValue.setKdjvalue(showJ);
                    jValue.setColor(R.color.kdj_zise);
                    //准备数据
                    kdjbeans.add(kValue);
                    kdjbeans.add(dValue);
                    kdjbeans.add(jValue);
                    //取出整套指标中的最值
                    float the_most_high = 0;//最大值
                    float the_most_low = 0;//最小值
                    if (show_K_high > show_D_high) {
                        if (show_K_high > show_J_high) {
                            the_most_high = show_K_high;
                        } else {
                            the_most_high = show_J_high;
                        }
                    } else if (show_D_high > show_J_high) {
                        the_most_high = show_D_high;
                    } else {
                        the_most_high = show_J_high;
                    }
                    if (show_K_low < show_D_low) {
                        if (show_K_low < show_J_low) {
                            the_most_low = show_K_low;
                        } else {
                            the_most_low = show_J_low;
                        }
                    } else if (show_D_low < show_J_low) {
                        the_most_low = show_D_low;
                    } else {
                        the_most_low = show_J_low;
                    }
                    targetView.setHighAndLow(the_most_high, the_most_low);
                    targetView.setKdjData(kdjbeans, 1);
                }
                break;
            case 2://RSI 指标
                if (showRSI6.size() == 0) {
                    List<KDJValue> rsiBeans = new ArrayList<>();
                    KDJValue rsi6 = new KDJValue();
                    KDJValue rsi12 = new KDJValue();
                    KDJValue rsi24 = new KDJValue();
                    rsiBeans.add(rsi6);
                    rsiBeans.add(rsi12);
                    rsiBeans.add(rsi24);
                    targetView.setKdjData(rsiBeans, 1);
                } else {
                    List<RSIBean> rsiBeans = new ArrayList<>();
                    //求取RSI数值
                    RSIBean rsi6 = new RSIBean();
                    rsi6.setKdjvalue(showRSI6);
                    rsi6.setColor(R.color.kdj_white);
                    RSIBean rsi12 = new RSIBean();
                    rsi12.setKdjvalue(showRSI12);
                    rsi12.setColor(R.color.kdj_yellow);
                    RSIBean rsi24 = new RSIBean();
                    rsi24.setKdjvalue(showRSI24);
                    rsi24.setColor(R.color.kdj_zise);
                    rsiBeans.add(rsi6);
                    rsiBeans.add(rsi12);
                    rsiBeans.add(rsi24);
                    // The axis is fixed at 0 to 100 because each RSI value is a smoothed up-move
                    // over a smoothed absolute move, and an up-move never exceeds the absolute
                    // move, so the value lies between 0 and 100.
                    targetView.setHighAndLow(100f, 0f);
                    targetView.setRSIData(rsiBeans, 2);
                }
                break;
            case 3://BIAS 指标
                if (showBIAS6.size() == 0) {
                    List<BIASBean> biasBeans = new ArrayList<>();
                    BIASBean bias6 = new BIASBean();
                    BIASBean bias12 = new BIASBean();
                    BIASBean bias24 = new BIASBean();
                    biasBeans.add(bias6);
                    biasBeans.add(bias12);
                    biasBeans.add(bias24);
                    targetView.setBIASData(biasBeans, 3);
                } else {
                    List<BIASBean> biasBeans = new ArrayList<>();
                    //处理BIAS6数据
                    float show_bias6_high = Util.getZhiBiaoHigh(showBIAS6);
                    float show_bias6_low = Util.getZhiBiaolow(showBIAS6);
                    BIASBean bias6 = new BIASBean();
                    bias6.setKdjvalue(showBIAS6);
                    bias6.setColor(R.color.kdj_white);
                    //处理BIAS12数据
                    float show_bias12_high = Util.getZhiBiaoHigh(showBIAS12);
                    float show_bias12_low = Util.getZhiBiaolow(showBIAS12);
                    BIASBean bias12 = new BIASBean();
                    bias12.setKdjvalue(showBIAS12);
                    bias12.setColor(R.color.kdj_yellow);
                    //处理BIAS24数据
                    float show_bias24_high = Util.getZhiBiaoHigh(showBIAS24);
                    float show_bias24_low = Util.getZhiBiaolow(showBIAS24);
                    BIASBean bias24 = new BIASBean();
                    bias24.setKdjvalue(showBIAS24);
                    bias24.setColor(R.color.kdj_zise);

                    //准备数据
                    biasBeans.add(bias6);
                    biasBeans.add(bias12);
                    biasBeans.add(bias24);
                    //取出整套指标中的最值
                    float the_most_high = 0;//最大值
                    float the_most_low = 0;//最小值
                    // Largest of three, then smallest of three, as in the MACD branch.
                    if (show_bias6_high > show_bias12_high) {
                        if (show_bias6_high > show_bias24_high) {
                            the_most_high = show_bias6_high;
                        } else {
                            the_most_high = show_bias24_high;
                        }
                    } else if (show_bias12_high > show_bias24_high) {
                        the_most_high = show_bias12_high;
                    } else {
                        the_most_high = show_bias24_high;
                    }
                    if (show_bias6_low < show_bias12_low) {
                        if (show_bias6_low < show_bias24_low) {
                            the_most_low = show_bias6_low;
                        } else {
                            the_most_low = show_bias24_low;
                        }
                    } else if (show_bias12_low < show_bias24_low) {
                        the_most_low = show_bias12_low;
                    } else {
                        the_most_low = show_bias24_low;
                    }
                    targetView.setHighAndLow(the_most_high, the_most_low);
                    targetView.setBIASData(biasBeans, 3);
                }
                break;
        }
    }

    //初始化RSI指标的值
    private void initRSI() {
        // Each period is computed over the whole of totalPoint.
        RSI6List = initRSI2(6);
        RSI12List = initRSI2(12);
        RSI24List = initRSI2(24);
    }

    //初始化RSI
    private List<Float> initRSI2(int intday) {
        // Example with intday 6 and closes 10, 11, 10: up moves 0, 1, 0 and absolute moves 0, 1, 1
        // smooth to 0, 0.167, 0.139 and 0, 0.167, 0.306, giving RSI 0, 100 and about 45.5.
        List<Float> RSIValues = new ArrayList<Float>();
        List<Float> diff_MaxValues = new ArrayList<Float>();//差值，当前价格与前一个价格差值，只取正数，负数归零
        List<Float> ABSValues = new ArrayList<Float>();//绝对值
        List<Float> close = new ArrayList<Float>();//close

        for (int i = 0; i < totalPoint.size(); i++) {
            Float closs = totalPoint.get(i).getClose();
            Float diff = 0f;
            Float ABSdiff = 0f;
            // The first candle has no previous close, so both moves are 0.
            if (i == 0) {
                ABSdiff = 0f;
            } else {
                if ((closs - close.get(i - 1)) > 0)//只取正值
                    diff = (closs - close.get(i - 1));
                ABSdiff = Math.abs(closs - close.get(i - 1));
            }
            close.add(closs);
            diff_MaxValues.add(diff);
            ABSValues.add(ABSdiff);
        }
        //使用SMA计算方法
        diff_MaxValues = initSMA(intday, diff_MaxValues);
        ABSValues = initSMA(intday, ABSValues);

        for (int i = 0; i < diff_MaxValues.size(); i++) {
            // No move at all so far (the first point, or equal closes) gives 0 instead of 0/0.
            Float diff_RSI = ABSValues.get(i) == 0 ? 0f : diff_MaxValues.get(i) / ABSValues.get(i) * 100;
            RSIValues.add(diff_RSI);
        }
        close.clear();
        diff_MaxValues.clear();
        ABSValues.clear();
        return RSIValues;
    }

    //实现SMA的集合实现
    private List<Float> initSMA(int intday, List<Float> Source) {
        // Seeded with the first value, then each step weighs the new value 1/n and the previous
        // result (n-1)/n. Example with n 3 and inputs 30, 60: 30, then 20 + 20 = 40. An empty
        // source gives an empty list.
        List<Float> SMAValues = new ArrayList<Float>();
        for (int i = 0; i < Source.size(); i++) {
            Float closs = Source.get(i);
            Float SMA = 0f;
            if (i == 0) {
                SMA = closs;
            } else {
                SMA = closs / intday + SMAValues.get(i - 1) * (intday - 1) / intday;
            }
            SMAValues.add(SMA);
        }
        return SMAValues;
    }

    //MACD指标
    private void initMACD() {
        // Cleared first so that a second initData rebuilds the lists instead of appending to them.
        DiffList.clear();
        DeaList.clear();
        MACDList.clear();
        totalEMA12 = initEMA(12);
        totalEMA26 = initEMA(26);
        for (int i = 0; i < totalEMA12.size(); i++) {
            Float diff = totalEMA12.get(i) - totalEMA26.get(i);
            DiffList.add(diff);
        }
        for (int i = 0; i < DiffList.size(); i++) {
            Float dea = DiffList.get(i);
            if (i == 0) {
                dea = DiffList.get(i);
            } else {
                // DEA is an exponential average of DIF with weight 0.2 on the newest value, seeded
                // with the first DIF.
                dea = DeaList.get(i - 1) * 8f / 10f + DiffList.get(i) * 2f / 10f;
            }
            DeaList.add(dea);
        }
        for (int i = 0; i < DiffList.size(); i++) {
            // Example: DIF 0.5 and DEA 0.3 give a bar of 0.4.
            Float macd = 2 * (DiffList.get(i) - DeaList.get(i));
            MACDList.add(macd);
        }
        totalEMA12.clear();
        totalEMA26.clear();
        totalEMA12 = null;
        totalEMA26 = null;
    }

    //initEMA
    private List<Float> initEMA(int intday) {
        // Weights are 2/(n+1) on the new close and (n-1)/(n+1) on the previous EMA, seeded with
        // the first close. Example with n 12 and closes 10, 23: 10, then 46/13 + 110/13 = 12.
        List<Float> emaValues = new ArrayList<Float>();
        for (int i = 0; i < totalPoint.size(); i++) {
            Float closs = totalPoint.get(i).getClose();
            Float EMA = 0f;
            if (i == 0) {
                EMA = closs;
            } else {
                EMA = 2 * closs / (intday + 1) + emaValues.get(i - 1) * (intday - 1) / (intday + 1);
            }
            emaValues.add(EMA);
        }
        Log.i("MA5Values", emaValues.size() + "");
        return emaValues;
    }

    //initKDJ
    private void initKDJ() {
        // K smooths RSV with weight 1/3, D smooths K the same way, and J = 3K - 2D; for example K
        // 60 and D 50 give J 80.
        RSVList = countRSV(totalPoint);
        KList = initSMA(3, RSVList);
        DList = initSMA(3, KList);
        JList.clear();
        for (int i = 0; i < KList.size(); i++) {
            Float J = 3 * KList.get(i) - 2 * DList.get(i);
            JList.add(J);
        }
        RSVList.clear();
        RSVList = null;
    }

    //计算KDJ中的RSV指标
    public static ArrayList<Float> countRSV(ArrayList<PriceBean> points) {
        // RSV = (close - low) / (high - low) * 100, with high and low taken from Util over the
        // window; if Util gives 12 and 8 and the close is 11, RSV is 75.
        ArrayList<Float> rsv = new ArrayList<Float>();
        ArrayList<PriceBean> points2 = new ArrayList<PriceBean>();
        for (int i = 0; i < points.size(); i++) {
            points2.add(points.get(i));
            double nowPrice = points.get(i).getClose();
            float Rsv = 0.0f;
            // For the first ten candles the window is every candle so far.
            if (i < 10) {
                //当节点在前面时，使用所有的量
                double hHigh = Util.getHigh(points2);
                double lLow = Util.getlow(points2);
                double diffprice = nowPrice - lLow;
                double AllPrice = hHigh - lLow;
                // A zero or negative spread gives 0.01 instead of dividing by zero.
                if (AllPrice <= 0) {
                    Rsv = 0.01f;
                } else {
                    Rsv = (float) (diffprice / AllPrice) * 100;
                }
            } else {
                // Adding and then removing keeps the window at ten candles; at i = 10 it covers
                // candles 1 through 10.
                points2.remove(0);
                double hHigh = Util.getHigh(points2);
                double lLow = Util.getlow(points2);
                double diffprice = nowPrice - lLow;
                double AllPrice = hHigh - lLow;
                if (AllPrice <= 0) {
                    Rsv = 0.01f;
                } else {
                    Rsv = (float) (diffprice / AllPrice) * 100;
                }
            }
            rsv.add(Rsv);
        }
        return rsv;
    }

    //MA初始化
    private List<Float> initMA(int intday, ArrayList<PriceBean> points) {
        // Returns null for intday below 2, though the callers here pass 5 to 24. Entries before
        // intday - 1 are 0. Example with intday 5 and closes 1 to 6: 0, 0, 0, 0, 3, 4.
        List<Float> maValues = null;
        if (intday < 2) {
            return null;
        } else {
            maValues = new ArrayList<Float>();
            //累计最近intday个收盘价
            float Result_value = 0;
            for (int i = 0; i < points.size(); i++) {
                float limitvalue = 0;
                float clos_now = points.get(i).getClose();
                if (i < intday) {
                    Result_value += clos_now;
                    if (i == intday - 1)
                        limitvalue = Result_value / intday;
                } else {
                    // Adds the newest close and drops the one leaving the window, so each step
                    // costs the same.
                    Result_value = Result_value + clos_now - points.get(i - intday).getClose();
                    limitvalue = Result_value / intday;
                }
                maValues.add(limitvalue);
            }
            Log.i("MA5Values", maValues.size() + "");
            return maValues;
        }
    }

    //BOLL初始化
    private void initBOLL(ArrayList<PriceBean> points) {
        // Middle band is the 20-candle MA, and the outer bands sit 2 standard deviations from it;
        // a mid of 10 with a deviation of 0.5 gives 11 and 9.
        totalBOLLUPPER.clear();
        totalBOLLLOW.clear();
        totalBOLLMID = initMA(20, points);
        totalBOLLSTD = getStandardDeviation(points, 20);
        for (int i = 0; i < totalBOLLSTD.size(); i++) {
            float boll_upper = totalBOLLMID.get(i) + 2 * totalBOLLSTD.get(i);
            float boll_low = totalBOLLMID.get(i) - 2 * totalBOLLSTD.get(i);
            totalBOLLUPPER.add(boll_upper);
            totalBOLLLOW.add(boll_low);
        }
        totalBOLLSTD.clear();
        totalBOLLSTD = null;
    }

    /*
     * 求滚动标准差
     */
    public static List<Float> getStandardDeviation(ArrayList<PriceBean> points, int changeAverageNums) {
        //求最近多个点的标准差
        float rel = 0;
        // Sample deviation (dividing by n - 1) of the last n closes, 0 for the first n - 1
        // entries. Example with n 3 and closes 2, 4, 6: 0, 0, then the squares sum to 8, 8 / 2 =
        // 4, and the deviation is 2.
        List<Float> StdList = new ArrayList<Float>();
        for (int i = 0; i < points.size(); i++) {
            float closs = points.get(i).getClose();
            double std = 0;
            if (i < changeAverageNums) {
                rel += closs;
                if (i == changeAverageNums - 1) {
                    float avg = rel / changeAverageNums;
                    float std_value = 0;
                    for (int j = 0; j < changeAverageNums; j++) {
                        float clos = points.get(j).getClose();
                        std_value += (clos - avg) * (clos - avg);
                    }
                    std = Math.sqrt(std_value / (changeAverageNums - 1));
                }
            } else {
                // rel is a running sum as in initMA, but the squared deviations are summed over
                // the whole window again on every step.
                rel = rel + closs - points.get(i - changeAverageNums).getClose();
                float avg = rel / changeAverageNums;
                float std_value = 0;
                for (int j = i - changeAverageNums + 1; j <= i; j++) {
                    float clos = points.get(j).getClose();
                    std_value += (clos - avg) * (clos - avg);
                }
                std = Math.sqrt(std_value / (changeAverageNums - 1));
            }
            StdList.add((float) std);
        }
        return StdList;
    }

    //BIAS求取数值
    private void initBIAS(ArrayList<PriceBean> points) {
        // Percent distance of each close from its 6, 12 and 24 candle MA; a close of 10.5 against
        // an MA of 10 gives 5.
        BIAS6.clear();
        BIAS12.clear();
        BIAS24.clear();
        totalMA6 = initMA(6, points);
        totalMA12 = initMA(12, points);
        totalMA24 = initMA(24, points);
        for (int i = 0; i < points.size(); i++) {
            float currentClose = points.get(i).getClose();
            //求取BIAS6
            float BIASParametr6 = 0f;
            // The warm-up entries of an MA are 0, so this check leaves BIAS at 0 there instead of
            // dividing by zero.
            if (totalMA6.get(i) > 0) {
                BIASParametr6 = (currentClose - totalMA6.get(i)) * 100 / totalMA6.get(i);
            }
            //求取BIAS12
            float BIASParametr12 = 0f;
            if (totalMA12.get(i) > 0) {
                BIASParametr12 = (currentClose - totalMA12.get(i)) * 100 / totalMA12.get(i);
            }
            //求取BIAS24
            float BIASParametr24 = 0f;
            if (totalMA24.get(i) > 0) {
                BIASParametr24 = (currentClose - totalMA24.get(i)) * 100 / totalMA24.get(i);
            }
            BIAS6.add(BIASParametr6);
            BIAS12.add(BIASParametr12);
            BIAS24.add(BIASParametr24);
        }
        totalMA6.clear();
        totalMA12.clear();
        totalMA24.clear();
        totalMA6 = null;
        totalMA12 = null;
        totalMA24 = null;
    }

    //K线滑动
    public void Scoll(int ind) {
        // A positive ind moves toward newer candles and stops at 0; zero or negative moves toward
        // older ones and stops at index from the last draw. Example: index 140, leftindex 130, ind
        // -20 gives 140 - 130 - 20 < 1, so leftindex becomes 140.
        if (ind > 0) {
            if (leftindex - ind > 0) {
                leftindex = leftindex - ind;
            } else {
                leftindex = 0;
            }
        } else {
            if (index - leftindex + ind < 1) {
                leftindex = index;
            } else {
                leftindex = leftindex - ind;
            }
        }
        canvasKline();
    }


    public void release() {
        // Drops the singleton so the next getInstance builds a new one with a fresh Timer; the old
        // Timer's thread is ended here.
        move_timer.cancel();
        dealData = null;
    }

    //更新左上角控件数值
    public void update(int index) {
        // Reads showPoint, which holds scaled prices after a draw; an index outside it changes
        // nothing.
        if (index >= 0 && index <= showPoint.size() - 1) {
            textViews.get(0).setText("时间:" + showPoint.get(index).getTime());
            textViews.get(1).setText("开:" + Util.keepFloat(2, showPoint.get(index).getOpen()));
            textViews.get(2).setText("H:" + Util.keepFloat(2, showPoint.get(index).getHigh()));
            textViews.get(3).setText("L:" + Util.keepFloat(2, showPoint.get(index).getLow()));
            textViews.get(4).setText("收:" + Util.keepFloat(2, showPoint.get(index).getClose()));
            if (index > 0) {
                Float zhangdie = showPoint.get(index).getClose() - showPoint.get(index - 1).getClose();
                // A rise is shown in red, and no change or a fall in green; a previous close of 10
                // and a close of 10.5 give 0.5 and 5% before Util.keepFloat formats them.
                if (zhangdie > 0) {
                    textViews.get(5).setText("幅度:" + Util.keepFloat(2, zhangdie / showPoint.get(index - 1).getClose() * 100) + "%");
                    textViews.get(6).setText("涨跌:" + Util.keepFloat(2, zhangdie));
                    textViews.get(5).setTextColor(mContext.getResources().getColor(R.color.red));
                    textViews.get(6).setTextColor(mContext.getResources().getColor(R.color.red));
                } else {
                    textViews.get(5).setText("幅度:" + Util.keepFloat(2, zhangdie / showPoint.get(index - 1).getClose() * 100) + "%");
                    textViews.get(6).setText("涨跌:" + Util.keepFloat(2, zhangdie));
                    textViews.get(5).setTextColor(mContext.getResources().getColor(R.color.green));
                    textViews.get(6).setTextColor(mContext.getResources().getColor(R.color.green));
                }
            } else {
                // The first shown candle has no earlier one in showPoint, so a zero change is
                // shown.
                textViews.get(5).setText("幅度:0.00%");
                textViews.get(6).setText("涨跌:0.00");
                textViews.get(5).setTextColor(mContext.getResources().getColor(R.color.green));
                textViews.get(6).setTextColor(mContext.getResources().getColor(R.color.green));
            }
        }
    }
}
