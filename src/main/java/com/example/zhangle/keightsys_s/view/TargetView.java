/*
 * Draws one of four indicator panels (MACD, KDJ, RSI or BIAS) as a custom View: a dashed four-line
 * grid, value labels in the left margin, one line per series (the last MACD series as bars) and a
 * header with three values for one slot. Callers set the value range with setHighAndLow and then
 * pass the series to one of the data setters. Each setter picks the panel, works out the slot
 * width from the view width and Cache.getShowSize(), records the point count and posts a redraw
 * that onDraw builds from this shared state. A long press turns on crosshair mode: the touch x
 * becomes a slot index that is reported to TouchListener, drags keep updating it until the finger
 * lifts, and horizontal scroll distances go to ScollListener. setindex lets outside code place the
 * vertical slot line without a touch.
 */
package com.example.zhangle.keightsys_s.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.BIASBean;
import com.example.zhangle.keightsys_s.bean.KDJValue;
import com.example.zhangle.keightsys_s.bean.MACDBean;
import com.example.zhangle.keightsys_s.bean.RSIBean;
import com.example.zhangle.keightsys_s.caches.Cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as its own GestureDetector listener. onTouchEvent passes every event to the detector,
 * which calls back onLongPress and onScroll.
 */
public class TargetView extends View implements GestureDetector.OnGestureListener {
    private Context mContext;
    private Paint paint;//白色

    private Paint paint2;
    private Paint paint3;
    private Paint paint4;
    private Paint paint5;
    private Paint paint6;
    private Paint paint7;

    /**
     * Value range of the plot area: mostLow maps to the bottom grid line and mostHigh to the top
     * one. Set only by setHighAndLow, and no redraw is posted there.
     */
    private float mostHigh;
    private float mostLow;

    private int showStyle = 0;//默认显示MACD 0:macd 1:KDJ 2:RSI 3:BIAS


    /**
     * Slot chosen from outside through setindex; -1 means no vertical line. onDraw copies any
     * non-negative value into index.
     */
    private int dex = -1;
    private List<KDJValue> kdjValues = new ArrayList<>();
    private List<MACDBean> macdValues = new ArrayList<>();
    private List<RSIBean> rsiValues = new ArrayList<>();
    private List<BIASBean> biasValue = new ArrayList<>();

    private float x_gap = 3; //x轴每项间距
    /**
     * Half of x_gap, so points sit at slot centres. Slot j is drawn at leftPadding + rectWidth + j
     * * x_gap.
     */
    private float rectWidth = 0;

    private int leftPadding = 0;//左边距
    private int topPadding = 0;//上边距
    private int bottomPadding = 0;//下边距

    /**
     * Kept at one third of the range so the four left-margin labels read mostLow + thedis * 3, *
     * 2, * 1 and * 0 from the top line down.
     */
    private float thedis = 0;//(最高值-最低值)/3

    /**
     * Slot whose values the header shows. It is set by touch, by onDraw from dex, or by
     * setindex(-1), and reset to -1 when the finger lifts; any value outside 0..arraylist_size-1
     * makes the header use the last point.
     */
    private int index = -1;

    /**
     * Point count of the first series passed to the most recent data setter, whatever its kind.
     * The header's fallback reads element arraylist_size - 1 of the series for the current style.
     */
    private int arraylist_size = 0;
    /**
     * True between onLongPress and ACTION_UP. While it is set, every touch event moves the
     * crosshair.
     */
    private boolean isLongOnClick = false;

    private GestureDetector gestureDetector;

    /**
     * All three constructors do the same setup. The padding sizes must be set before initTools,
     * and before any setter, because the setters use leftPadding to compute x_gap.
     */
    public TargetView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(this);
        mContext = context;
        leftPadding = Util.dip2px(mContext, 50);
        topPadding = Util.dip2px(mContext, 20);
        bottomPadding = Util.dip2px(mContext, 10);
        initTools();
    }

    public TargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(this);
        mContext = context;
        leftPadding = Util.dip2px(mContext, 50);
        topPadding = Util.dip2px(mContext, 20);
        bottomPadding = Util.dip2px(mContext, 10);
        initTools();
    }

    public TargetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(this);
        mContext = context;
        leftPadding = Util.dip2px(mContext, 50);
        topPadding = Util.dip2px(mContext, 20);
        bottomPadding = Util.dip2px(mContext, 10);
        initTools();
    }

    /**
     * Builds the fixed paints. paint, paint6 and paint7 carry the three header colours. paint4 and
     * paint5 colour non-positive and positive labels and bars. paint2 draws the frame edges and
     * paint3 the dashed grid.
     */
    private void initTools() {
        paint = new Paint();
        paint2 = new Paint();
        paint3 = new Paint();
        paint4 = new Paint();
        paint5 = new Paint();
        paint6 = new Paint();
        paint7 = new Paint();

        paint.setAntiAlias(true);
        paint2.setAntiAlias(true);
        paint3.setAntiAlias(true);
        paint4.setAntiAlias(true);
        paint5.setAntiAlias(true);
        paint6.setAntiAlias(true);
        paint7.setAntiAlias(true);


        paint.setColor(mContext.getResources().getColor(R.color.white));
        paint.setTextSize(Util.dip2px(mContext, 10));

        paint2.setColor(mContext.getResources().getColor(R.color.kline_color));
        paint2.setTextSize(Util.dip2px(mContext, 10));

        paint3.setColor(mContext.getResources().getColor(R.color.divisioncolor));
        paint4.setColor(mContext.getResources().getColor(R.color.kline_green));
        paint5.setColor(mContext.getResources().getColor(R.color.kline_red));
        paint4.setTextSize(Util.dip2px(mContext, 10));
        paint5.setTextSize(Util.dip2px(mContext, 10));

        paint6.setColor(mContext.getResources().getColor(R.color.kdj_yellow));
        paint6.setTextSize(Util.dip2px(mContext, 10));
        paint7.setColor(mContext.getResources().getColor(R.color.kdj_zise));
        paint7.setTextSize(Util.dip2px(mContext, 10));

        // paint3 must stroke rather than fill, so that a Path of plain segments shows as dashed
        // lines. The intervals give 10 px dashes with 10 px gaps.
        paint3.setStyle(Paint.Style.STROKE);
        PathEffect effects = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);//第二个参数为虚线的相位
        paint3.setPathEffect(effects);
    }

    /**
     * Drawing order is background, frame, selected-slot line, grid, crosshair, and last the
     * indicator with its header. Each later layer paints over the earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(R.color.viewfinder_mask));
        //底部边线
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint2);
        //左边线
        canvas.drawLine(leftPadding, getHeight(), leftPadding, 0, paint2);


        // x_gap * (dex + 1) - rectWidth equals dex * x_gap + rectWidth, so the line passes through
        // the centre of slot dex, the same x the series use for that point.
        if (dex >= 0) {
            canvas.drawLine(leftPadding + (x_gap * (dex + 1) - rectWidth), topPadding, leftPadding + (x_gap * (dex + 1) - rectWidth), getHeight(), paint);
            index = dex;
        }

        // The same Path gains one more segment before each drawPath and is never reset, so the
        // final call strokes all four grid lines. The integer division puts the middle lines at
        // thirds of the plot height; with a plot height of 210 px they sit 70 and 140 px below
        // topPadding.
        Path path = new Path();

        path.moveTo(leftPadding, topPadding);
        path.lineTo(getWidth(), topPadding);
        canvas.drawPath(path, paint3);

        path.moveTo(leftPadding, (getHeight() - bottomPadding - topPadding) / 3 + topPadding);
        path.lineTo(getWidth(), (getHeight() - bottomPadding - topPadding) / 3 + topPadding);
        canvas.drawPath(path, paint3);

        path.moveTo(leftPadding, (getHeight() - bottomPadding - topPadding) * 2 / 3 + topPadding);
        path.lineTo(getWidth(), (getHeight() - bottomPadding - topPadding) * 2 / 3 + topPadding);
        canvas.drawPath(path, paint3);

        path.moveTo(leftPadding, getHeight() - bottomPadding);
        path.lineTo(getWidth(), getHeight() - bottomPadding);
        canvas.drawPath(path, paint3);


        // zuoBiao is non-null only during crosshair mode. Touches left of the label margin or
        // above the header band draw nothing, but touches below the bottom grid line still draw.
        if (zuoBiao != null) {
            if (zuoBiao.x_index < leftPadding || zuoBiao.y_index < topPadding) {
                // 触摸点在图表区域之外时不画十字线
            } else {
                canvas.drawLine(zuoBiao.x_index, topPadding, zuoBiao.x_index, getHeight(), paint);
                canvas.drawLine(leftPadding, zuoBiao.y_index, getWidth(), zuoBiao.y_index, paint);
                // Inverts the value-to-y mapping for the crosshair label. With topPadding 60, a
                // height of 300, bottomPadding 30, mostHigh 10 and mostLow -2, a touch at y = 165
                // gives (165 - 60) / 210 = 0.5, so the label reads 0.5 * 12 - 2 = 4.0, rounded to
                // three decimals.
                String the_data = (Math.round(((1 - (zuoBiao.y_index - topPadding) / (getHeight() - topPadding - bottomPadding))
                        * (mostHigh - mostLow) + mostLow) * 1000) / 1000.0) + "";
                canvas.drawText(Util.keepZero(the_data), leftPadding - Util.dip2px(mContext, 50), zuoBiao.y_index + Util.dip2px(mContext, 6), paint5);
            }

        }

        // Any exception thrown by the indicator drawing or the header is caught here and dropped,
        // and the frame keeps whatever was already drawn. This happens, for example, when the
        // current style's list is still empty and get(0) fails.
        try {
            switch (showStyle) {
                case 0:
                    drawMACD(canvas);
                    // A valid touched or selected slot shows that slot's values. Otherwise the
                    // header shows the last point, index arraylist_size - 1.
                    if (index < arraylist_size && index >= 0) {
                        canvas.drawText("MACD", leftPadding + 5, topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("DIF:" + Util.keepZero("" + Util.keepFloat(3, macdValues.get(0).getKdjvalue().get(index))),
                                leftPadding + Util.dip2px(mContext, 45), topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("DEA:" + Util.keepZero("" + Util.keepFloat(3, macdValues.get(1).getKdjvalue().get(index))),
                                leftPadding + Util.dip2px(mContext, 115), topPadding - Util.dip2px(mContext, 6), paint6);
                        canvas.drawText("MACD:" + Util.keepZero("" + Util.keepFloat(3, macdValues.get(2).getKdjvalue().get(index))),
                                leftPadding + Util.dip2px(mContext, 185), topPadding - Util.dip2px(mContext, 6), paint5);
                    } else {
                        canvas.drawText("MACD", leftPadding + 5, topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("DIF:" + Util.keepZero("" + Util.keepFloat(3, macdValues.get(0).getKdjvalue().get(arraylist_size - 1))),
                                leftPadding + Util.dip2px(mContext, 45), topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("DEA:" + Util.keepZero("" + Util.keepFloat(3, macdValues.get(1).getKdjvalue().get(arraylist_size - 1))),
                                leftPadding + Util.dip2px(mContext, 115), topPadding - Util.dip2px(mContext, 6), paint6);
                        canvas.drawText("MACD:" + Util.keepZero("" + Util.keepFloat(3, macdValues.get(2).getKdjvalue().get(arraylist_size - 1))),
                                leftPadding + Util.dip2px(mContext, 185), topPadding - Util.dip2px(mContext, 6), paint5);
                    }
                    break;
                // The KDJ, RSI and BIAS headers differ from MACD only in labels, paints and x
                // offsets (40/110/180 dip instead of 45/115/185).
                case 1:
                    drawKDJ(canvas);
                    if (index < arraylist_size && index >= 0) {
                        canvas.drawText("KDJ", leftPadding + 5, topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("K:" + Util.keepZero("" + Util.keepFloat(3, kdjValues.get(0).getKdjvalue().get(index))),
                                leftPadding + Util.dip2px(mContext, 40), topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("D:" + Util.keepZero("" + Util.keepFloat(3, kdjValues.get(1).getKdjvalue().get(index))),
                                leftPadding + Util.dip2px(mContext, 110), topPadding - Util.dip2px(mContext, 6), paint6);
                        canvas.drawText("J:" + Util.keepZero("" + Util.keepFloat(3, kdjValues.get(2).getKdjvalue().get(index))),
                                leftPadding + Util.dip2px(mContext, 180), topPadding - Util.dip2px(mContext, 6), paint7);
                    } else {
                        canvas.drawText("KDJ", leftPadding + 5, topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("K:" + Util.keepZero("" + Util.keepFloat(3, kdjValues.get(0).getKdjvalue().get(arraylist_size - 1))),
                                leftPadding + Util.dip2px(mContext, 40), topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("D:" + Util.keepZero("" + Util.keepFloat(3, kdjValues.get(1).getKdjvalue().get(arraylist_size - 1))),
                                leftPadding + Util.dip2px(mContext, 110), topPadding - Util.dip2px(mContext, 6), paint6);
                        canvas.drawText("J:" + Util.keepZero("" + Util.keepFloat(3, kdjValues.get(2).getKdjvalue().get(arraylist_size - 1))),
                                leftPadding + Util.dip2px(mContext, 180), topPadding - Util.dip2px(mContext, 6), paint7);
                    }
                    break;
                case 2:
                    drawRSI(canvas);
                    if (index < arraylist_size && index >= 0) {
                        canvas.drawText("RSI", leftPadding + 5, topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("RSI6:" + Util.keepZero("" + Util.keepFloat(3, rsiValues.get(0).getKdjvalue().get(index))),
                                leftPadding + Util.dip2px(mContext, 40), topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("RSI12:" + Util.keepZero("" + Util.keepFloat(3, rsiValues.get(1).getKdjvalue().get(index))),
                                leftPadding + Util.dip2px(mContext, 110), topPadding - Util.dip2px(mContext, 6), paint6);
                        canvas.drawText("RSI24:" + Util.keepZero("" + Util.keepFloat(3, rsiValues.get(2).getKdjvalue().get(index))),
                                leftPadding + Util.dip2px(mContext, 180), topPadding - Util.dip2px(mContext, 6), paint7);
                    } else {
                        canvas.drawText("RSI", leftPadding + 5, topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("RSI6:" + Util.keepZero("" + Util.keepFloat(3, rsiValues.get(0).getKdjvalue().get(arraylist_size - 1))),
                                leftPadding + Util.dip2px(mContext, 40), topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("RSI12:" + Util.keepZero("" + Util.keepFloat(3, rsiValues.get(1).getKdjvalue().get(arraylist_size - 1))),
                                leftPadding + Util.dip2px(mContext, 110), topPadding - Util.dip2px(mContext, 6), paint6);
                        canvas.drawText("RSI24:" + Util.keepZero("" + Util.keepFloat(3, rsiValues.get(2).getKdjvalue().get(arraylist_size - 1))),
                                leftPadding + Util.dip2px(mContext, 180), topPadding - Util.dip2px(mContext, 6), paint7);
                    }
                    break;
                case 3:
                    drawBIAS(canvas);
                    if (index < arraylist_size && index >= 0) {
                        canvas.drawText("BIAS", leftPadding + 5, topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("BIAS6:" + Util.keepZero("" + Util.keepFloat(3, biasValue.get(0).getKdjvalue().get(index))),
                                leftPadding + Util.dip2px(mContext, 40), topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("BIAS12:" + Util.keepZero("" + Util.keepFloat(3, biasValue.get(1).getKdjvalue().get(index))),
                                leftPadding + Util.dip2px(mContext, 110), topPadding - Util.dip2px(mContext, 6), paint6);
                        canvas.drawText("BIAS24:" + Util.keepZero("" + Util.keepFloat(3, biasValue.get(2).getKdjvalue().get(index))),
                                leftPadding + Util.dip2px(mContext, 180), topPadding - Util.dip2px(mContext, 6), paint7);
                    } else {
                        canvas.drawText("BIAS", leftPadding + 5, topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("BIAS6:" + Util.keepZero("" + Util.keepFloat(3, biasValue.get(0).getKdjvalue().get(arraylist_size - 1))),
                                leftPadding + Util.dip2px(mContext, 40), topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("BIAS12:" + Util.keepZero("" + Util.keepFloat(3, biasValue.get(1).getKdjvalue().get(arraylist_size - 1))),
                                leftPadding + Util.dip2px(mContext, 110), topPadding - Util.dip2px(mContext, 6), paint6);
                        canvas.drawText("BIAS24:" + Util.keepZero("" + Util.keepFloat(3, biasValue.get(2).getKdjvalue().get(arraylist_size - 1))),
                                leftPadding + Util.dip2px(mContext, 180), topPadding - Util.dip2px(mContext, 6), paint7);
                    }
                    break;
                default:

                    break;
            }
        } catch (Exception e) {

        }

    }


    /**
     * An empty list is ignored entirely, so neither the style nor the data changes. The view must
     * already be laid out, because getWidth() is read here to size the slots.
     */
    public void setKdjData(List<KDJValue> values, int stype) {
        if (values.size() > 0) {
            showStyle = stype;
            kdjValues = values;
            // Divides the chart width to the right of the label margin into Cache.getShowSize()
            // equal slots. For example, a width of 1080 px with leftPadding 150 and 60 slots gives
            // x_gap 15.5 and rectWidth 7.75.
            x_gap = (float) (getWidth() - leftPadding) / Cache.getShowSize();
            rectWidth = x_gap / 2;
            // Only the first series is measured. The header assumes the other two series hold at
            // least as many points.
            arraylist_size = values.get(0).getKdjvalue().size();
            postInvalidate();
        }
    }

    /**
     * Same steps as setKdjData, for MACD data. It also updates the shared x_gap and
     * arraylist_size.
     */
    public void setMACDData(List<MACDBean> values, int stype) {
        if (values.size() > 0) {
            showStyle = stype;
            macdValues = values;
            x_gap = (float) (getWidth() - leftPadding) / Cache.getShowSize();
            rectWidth = x_gap / 2;
            arraylist_size = values.get(0).getKdjvalue().size();
            postInvalidate();
        }

    }

    /**
     * Same steps as setKdjData, for RSI data.
     */
    public void setRSIData(List<RSIBean> values, int stype) {
        if (values.size() > 0) {
            showStyle = stype;
            rsiValues = values;
            x_gap = (float) (getWidth() - leftPadding) / Cache.getShowSize();
            rectWidth = x_gap / 2;
            arraylist_size = values.get(0).getKdjvalue().size();
            postInvalidate();
        }
    }

    /**
     * Same steps as setKdjData, for BIAS data.
     */
    public void setBIASData(List<BIASBean> values, int stype) {
        if (values.size() > 0) {
            showStyle = stype;
            biasValue = values;
            x_gap = (float) (getWidth() - leftPadding) / Cache.getShowSize();
            rectWidth = x_gap / 2;
            arraylist_size = values.get(0).getKdjvalue().size();
            postInvalidate();
        }
    }


    /**
     * -1 hides the vertical index line on the next draw, and the header goes back to the latest
     * slot.
     */
    public void setindex(int index) {
        // The vertical line is drawn from dex. The header picks up the new slot only when onDraw
        // copies dex into index.
        dex = index;
        if (index == -1) this.index = -1;
        postInvalidate();
    }

    /**
     * Call this before the data setter, because only the setter posts the redraw that uses the new
     * range.
     */
    public void setHighAndLow(float max, float min) {
        mostHigh = max;
        mostLow = min;
        thedis = (max - min) / 3;
    }

    /**
     * Switches panels without new data. The chosen style's list must already be filled, or onDraw
     * will not get past the header.
     */
    public void setStyleType(int sType) {
        showStyle = sType;
        postInvalidate();

    }

    /**
     * The kdjValues != null check does not cover an empty list, so the four margin labels are
     * drawn even before any KDJ data has arrived.
     */
    private void drawKDJ(Canvas canvas) {

        if (kdjValues != null) {

            // Labels whose rounded value is above zero use paint5, and the rest, zero included,
            // use paint4. The same rule applies to all four labels here and in drawMACD and
            // drawBIAS.
            if (Math.round((mostLow + thedis * 3) * 1000) / 1000.0 > 0) {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 3) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), topPadding + Util.dip2px(mContext, 6), paint5);
            } else {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 3) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), topPadding + Util.dip2px(mContext, 6), paint4);
            }

            if (Math.round((mostLow + thedis * 2) * 1000) / 1000.0 > 0) {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 2) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) / 3 + topPadding + Util.dip2px(mContext, 6), paint5);
            } else {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 2) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) / 3 + topPadding + Util.dip2px(mContext, 6), paint4);
            }

            if (Math.round((mostLow + thedis * 1) * 1000) / 1000.0 > 0) {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 1) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) * 2 / 3 + topPadding + Util.dip2px(mContext, 6), paint5);
            } else {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 1) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) * 2 / 3 + topPadding + Util.dip2px(mContext, 6), paint4);
            }

            if (Math.round((mostLow) * 1000) / 1000.0 > 0) {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), getHeight() - bottomPadding + Util.dip2px(mContext, 6), paint5);
            } else {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), getHeight() - bottomPadding + Util.dip2px(mContext, 6), paint4);
            }

            // Each series gets a new Paint with its own colour resource and a 0.5 dip stroke.
            // Every series starts again from the first slot, so all of them line up on the same x
            // positions.
            for (int i = 0; i < kdjValues.size(); i++) {
                KDJValue kdjValue = kdjValues.get(i);
                Paint mPaint = new Paint();
                mPaint.setStrokeWidth(Util.dip2px(mContext, 0.5f));
                mPaint.setColor(getResources().getColor(kdjValue.getColor()));
                mPaint.setAntiAlias(true);
                List<Float> kdj = kdjValue.getKdjvalue();
                float startX = rectWidth + leftPadding;
                PointF ptFirst = null;


                if (kdj != null) {
                    for (int j = 0; j < kdj.size(); j++) {
                        float value = kdj.get(j);
                        // 值为0的点不画
                        if (value != 0) {
                            // Linear mapping from value to height above the bottom grid line:
                            // mostLow maps to 0 and mostHigh to the full plot height. A value
                            // outside the range is drawn past the grid.
                            float realvalue = (value - mostLow) /
                                    (mostHigh - mostLow) * ((getHeight() - bottomPadding - topPadding));
                            // A zero value draws no point and does not move ptFirst. The next
                            // non-zero value therefore joins back to the last non-zero point and
                            // bridges the gap, while startX still advances one slot for the
                            // skipped value.
                            if (j > 0 && ptFirst != null) {
                                canvas.drawLine(ptFirst.x, ptFirst.y, startX, getHeight() - realvalue - bottomPadding, mPaint);
                            }
                            ptFirst = new PointF(startX, getHeight() - realvalue - bottomPadding);
                        }
                        startX += x_gap;
                    }
                }
            }
        }
    }

    /**
     * Unlike the other draw methods, this one draws nothing, labels included, until macdValues has
     * at least one series.
     */
    private void drawMACD(Canvas canvas) {
        if (macdValues.size() > 0) {
            if (Math.round((mostLow + thedis * 3) * 1000) / 1000.0 > 0) {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 3) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), topPadding + Util.dip2px(mContext, 6), paint5);
            } else {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 3) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), topPadding + Util.dip2px(mContext, 6), paint4);
            }

            if (Math.round((mostLow + thedis * 2) * 1000) / 1000.0 > 0) {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 2) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) / 3 + topPadding + Util.dip2px(mContext, 6), paint5);
            } else {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 2) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) / 3 + topPadding + Util.dip2px(mContext, 6), paint4);
            }

            if (Math.round((mostLow + thedis) * 1000) / 1000.0 > 0) {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) * 2 / 3 + topPadding + Util.dip2px(mContext, 6), paint5);
            } else {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) * 2 / 3 + topPadding + Util.dip2px(mContext, 6), paint4);
            }

            if (Math.round((mostLow) * 1000) / 1000.0 > 0) {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), getHeight() - bottomPadding + Util.dip2px(mContext, 6), paint5);
            } else {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), getHeight() - bottomPadding + Util.dip2px(mContext, 6), paint4);
            }

            for (int i = 0; i < macdValues.size(); i++) {
                MACDBean macdbean = macdValues.get(i);
                Paint mPaint = new Paint();
                mPaint.setStrokeWidth(Util.dip2px(mContext, 0.5f));
                mPaint.setColor(getResources().getColor(macdbean.getColor()));
                mPaint.setAntiAlias(true);
                List<Float> kdj = macdbean.getKdjvalue();
                float startX = rectWidth + leftPadding;
                PointF ptFirst = null;

                // 最后一组数据画成柱状图，其余画成折线
                if (i == macdValues.size() - 1) {
                    // The baseline y is where value 0 falls when mostLow <= 0. With mostHigh 10,
                    // mostLow -2 and a plot height of 210 px it is topPadding + (1 - 2/12) * 210 =
                    // topPadding + 175.
                    if (kdj != null) {
                        for (int j = 0; j < kdj.size(); j++) {

                            float value = kdj.get(j);
                            // The bar length is the value's share of the full range. In the
                            // example above, a value of 3 gives a bar 3/12 * 210 = 52.5 px long.
                            float realvalue = Math.abs(value) /
                                    (mostHigh - mostLow) * ((getHeight() - bottomPadding - topPadding));

                            // Positive values rise from the baseline in paint5. Zero and negative
                            // values hang below it in paint4, so a zero draws a zero-length line.
                            if (value > 0) {
                                canvas.drawLine(startX, topPadding + ((1 - Math.abs(mostLow / (mostHigh - mostLow))) * (getHeight() - bottomPadding - topPadding)), startX,
                                        topPadding + ((1 - Math.abs(mostLow / (mostHigh - mostLow))) * (getHeight() - bottomPadding - topPadding)) - realvalue, paint5);
                            } else {
                                canvas.drawLine(startX, topPadding + ((1 - Math.abs(mostLow / (mostHigh - mostLow))) * (getHeight() - bottomPadding - topPadding)), startX,
                                        topPadding + ((1 - Math.abs(mostLow / (mostHigh - mostLow))) * (getHeight() - bottomPadding - topPadding)) + realvalue, paint4);
                            }
                            startX += x_gap;
                        }
                    }
                } else {
                    // MACD line series do not skip zeros. ptFirst is set at j = 0 before any
                    // segment needs it, so every later point joins the one before it.
                    if (kdj != null) {
                        for (int j = 0; j < kdj.size(); j++) {
                            float value = kdj.get(j);
                            float realvalue = (value - mostLow) /
                                    (mostHigh - mostLow) * ((getHeight() - bottomPadding - topPadding));
                            if (j > 0) {
                                canvas.drawLine(ptFirst.x, ptFirst.y, startX, getHeight() - realvalue - bottomPadding, mPaint);
                            }
                            ptFirst = new PointF(startX, getHeight() - realvalue - bottomPadding);
                            startX += x_gap;
                        }
                    }

                }

            }
        }


    }

    /**
     * RSI points use a fixed 0..100 scale: a value of 50 sits halfway up the plot whatever
     * mostHigh and mostLow are. The margin labels still come from mostLow and thedis, and all four
     * use paint5.
     */
    private void drawRSI(Canvas canvas) {
        if (rsiValues != null) {

            canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 3) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), topPadding + Util.dip2px(mContext, 6), paint5);
            canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 2) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) / 3 + topPadding + Util.dip2px(mContext, 6), paint5);
            canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 1) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) * 2 / 3 + topPadding + Util.dip2px(mContext, 6), paint5);
            canvas.drawText(Util.keepZero("" + Math.round((mostLow) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), getHeight() - bottomPadding + Util.dip2px(mContext, 6), paint5);

            for (int i = 0; i < rsiValues.size(); i++) {
                RSIBean rsiBean = rsiValues.get(i);
                Paint mPaint = new Paint();
                mPaint.setStrokeWidth(Util.dip2px(mContext, 0.5f));
                mPaint.setColor(getResources().getColor(rsiBean.getColor()));
                mPaint.setAntiAlias(true);
                List<Float> kdj = rsiBean.getKdjvalue();
                float startX = rectWidth + leftPadding;
                PointF ptFirst = null;

                if (kdj != null) {
                    for (int j = 0; j < kdj.size(); j++) {
                        float value = kdj.get(j);
                        // RSI按0~100的固定范围换算高度
                        float realvalue = (value - 0) /
                                (100 - 0) * ((getHeight() - bottomPadding - topPadding));
                        // Every value is joined to the one before, zeros included.
                        if (j > 0) {
                            canvas.drawLine(ptFirst.x, ptFirst.y, startX, getHeight() - realvalue - bottomPadding, mPaint);
                        }
                        ptFirst = new PointF(startX, getHeight() - realvalue - bottomPadding);
                        startX += x_gap;
                    }
                }
            }
        }
    }


    /**
     * Labels follow the same sign colouring as drawKDJ. Series points use the shared
     * mostLow..mostHigh mapping.
     */
    private void drawBIAS(Canvas canvas) {

        if (biasValue != null) {
            if (Math.round((mostLow + thedis * 3) * 1000) / 1000.0 > 0) {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 3) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), topPadding + Util.dip2px(mContext, 6), paint5);
            } else {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 3) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), topPadding + Util.dip2px(mContext, 6), paint4);
            }

            if (Math.round((mostLow + thedis * 2) * 1000) / 1000.0 > 0) {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 2) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) / 3 + topPadding + Util.dip2px(mContext, 6), paint5);
            } else {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 2) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) / 3 + topPadding + Util.dip2px(mContext, 6), paint4);
            }

            if (Math.round((mostLow + thedis * 1) * 1000) / 1000.0 > 0) {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 1) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) * 2 / 3 + topPadding + Util.dip2px(mContext, 6), paint5);
            } else {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow + thedis * 1) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) * 2 / 3 + topPadding + Util.dip2px(mContext, 6), paint4);
            }

            if (Math.round((mostLow) * 1000) / 1000.0 > 0) {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), getHeight() - bottomPadding + Util.dip2px(mContext, 6), paint5);
            } else {
                canvas.drawText(Util.keepZero("" + Math.round((mostLow) * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), getHeight() - bottomPadding + Util.dip2px(mContext, 6), paint4);
            }


            for (int i = 0; i < biasValue.size(); i++) {
                BIASBean biasBean = biasValue.get(i);
                Paint mPaint = new Paint();
                mPaint.setStrokeWidth(Util.dip2px(mContext, 0.5f));
                mPaint.setColor(getResources().getColor(biasBean.getColor()));
                mPaint.setAntiAlias(true);
                List<Float> kdj = biasBean.getKdjvalue();
                float startX = rectWidth + leftPadding;
                PointF ptFirst = null;

                if (kdj != null) {
                    for (int j = 0; j < kdj.size(); j++) {
                        float value = kdj.get(j);
                        float realvalue = (value - mostLow) /
                                (mostHigh - mostLow) * ((getHeight() - bottomPadding - topPadding));
                        // A zero value skips only the segment that ends at it. ptFirst still moves
                        // to the zero's position, so the next segment starts from the height where
                        // value 0 maps.
                        if (value != 0) {
                            if (j > 0) {
                                canvas.drawLine(ptFirst.x, ptFirst.y, startX, getHeight() - bottomPadding - realvalue, mPaint);
                            }
                        }

                        ptFirst = new PointF(startX, getHeight() - realvalue - bottomPadding);
                        startX += x_gap;
                    }
                }
            }
        }
    }

    /**
     * Raw touch coordinates of the crosshair, in view pixels.
     */
    private class ZuoBiao {
        float x_index;//x的坐标
        float y_index;//点击的高度坐标
    }

    /**
     * Null means no crosshair. It is set by onLongPress and by moves during crosshair mode, and
     * cleared on ACTION_UP.
     */
    private ZuoBiao zuoBiao;

    /**
     * Crosshair handling runs before the gesture detector sees the event. A single ACTION_UP both
     * moves the crosshair one last time and clears it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isLongOnClick) {
            zuoBiao = new ZuoBiao();
            zuoBiao.x_index = event.getX();
            zuoBiao.y_index = event.getY();
            // The cast truncates toward zero. At x_gap 15.5, x = leftPadding + 50 gives slot 3,
            // and a touch up to one slot left of leftPadding still gives 0.
            index = (int) ((event.getX() - leftPadding) / x_gap);
            // An out-of-range slot still stores the new zuoBiao and index but neither notifies the
            // listener nor redraws, so the crosshair stays where it was last drawn.
            if (index >= Cache.getShowSize() || index < 0) {

            } else {
                if (touchListener != null) {
                    touchListener.setIndex(index, event.getX());
                }
                postInvalidate();
            }
        }

        // On release the listener gets (-1, 0), which it can use to clear any slot it was showing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            isLongOnClick = false;
            zuoBiao = null;
            index = -1;
            if (touchListener != null) {
                touchListener.setIndex(-1, 0);
            }
            postInvalidate();
        }
        // The detector's result becomes this method's result. onDown returning true keeps the rest
        // of the gesture coming to this view.
        return gestureDetector.onTouchEvent(event);
    }


    /**
     * Must return true; otherwise the view would stop receiving the events that lead to long
     * presses and scrolls.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    /**
     * The fractional part of distanceX is truncated before forwarding, and distanceY is ignored.
     * GestureDetector stops reporting scrolls once a long press has fired, so panning and the
     * crosshair do not mix.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {//distanceX>0手指向左移动，负数手指向右移动
        if (scollListener != null) {
            scollListener.scroll((int) distanceX);
        }
        return true;
    }

    /**
     * Starts crosshair mode and shows the crosshair at the press point. Unlike a drag, an
     * out-of-range slot here still redraws, but the listener is not notified.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        isLongOnClick = true;
        zuoBiao = new ZuoBiao();
        zuoBiao.x_index = event.getX();
        zuoBiao.y_index = event.getY();
        index = (int) ((event.getX() - leftPadding) / x_gap);
        if (index >= Cache.getShowSize() || index < 0) {

        } else {
            if (touchListener != null) {
                touchListener.setIndex(index, event.getX());
            }
        }
        postInvalidate();
    }

    /**
     * Flings are consumed without any action; only the scroll distances reach ScollListener.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }


    /**
     * Receives the slot under the finger and the raw touch x while the crosshair moves, and (-1,
     * 0) on release.
     */
    public interface TouchListener {
        void setIndex(int index, float xindex);
    }

    public TouchListener touchListener;

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Receives each scroll step's horizontal distance in whole pixels: positive when the finger
     * moves left, negative when it moves right.
     */
    public interface ScollListener {
        void scroll(int dx);
    }

    public ScollListener scollListener;

    public void setScollListener(ScollListener scollListener) {
        this.scollListener = scollListener;
    }
}
