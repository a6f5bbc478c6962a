/*
 * Draws a candlestick price chart on a dashed five-line grid, overlaid with either moving-average
 * lines or Bollinger lines, and lets the user inspect bars by long press. Callers feed it in
 * steps: postlist supplies the bars and the price scale, then setLineData or setBollData supplies
 * the overlay and picks the style, and each call schedules a redraw. onDraw maps prices to pixels
 * from y_low and y_totalgap, rebuilds coordBeans with one crosshair anchor per bar, and draws a
 * legend. Touches pass through onTouchEvent and the GestureDetector: long presses select a bar and
 * report it through TouchListener, drags report horizontal distance through ScollListener, and
 * setindex lets outside code highlight a bar.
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
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.BOLLBean;
import com.example.zhangle.keightsys_s.bean.CoordBean;
import com.example.zhangle.keightsys_s.bean.LineEntity;
import com.example.zhangle.keightsys_s.bean.PriceBean;
import com.example.zhangle.keightsys_s.caches.Cache;

import java.util.ArrayList;
import java.util.List;

public class KLineView extends View implements GestureDetector.OnGestureListener {
    private Paint paint, paint2, paint3, paint4, paint5, paint6, paint7;
    private Context mContext;
    /**
     * Overlay series for style 4; the legend reads entries 0, 1 and 2 as MA5, MA10 and MA20, each
     * indexed by bar position.
     */
    private List<LineEntity> lineData = new ArrayList<>();
    /**
     * Overlay series for style 5; the legend reads entries 0, 1 and 2 as MID, UPPER and LOWER,
     * each indexed by bar position.
     */
    private List<BOLLBean> bollData = new ArrayList<>();
    /**
     * Horizontal slot width per bar in pixels, recomputed in postlist; bar i spans from
     * leftPadding + i*x_gap to leftPadding + (i+1)*x_gap.
     */
    private float x_gap = 3;
    /**
     * rectWidth is half a slot and finds a slot's centre from its right edge; x_dex is the pixel x
     * of the externally highlighted bar line.
     */
    private float rectWidth = 0, x_dex;
    /**
     * y_low is the price on the bottom grid line and y_totalgap the price span up to the top grid
     * line; together they map prices to heights.
     */
    private float y_totalgap = 0, y_low = 0;
    /**
     * One anchor per drawn bar, rebuilt on every draw, holding its right-edge x, close height
     * measured from the view bottom, close price, time and direction.
     */
    private ArrayList<CoordBean> coordBeans = new ArrayList<>();
    /**
     * Bar under the long-press crosshair; null while no crosshair is shown.
     */
    private CoordBean bean = null;
    private int styleType = 4;//默认MA
    public TouchListener touchListener;
    private int leftPadding = 0, topPadding = 0, bottomPadding = 0;
    /**
     * Price step between neighbouring grid lines, used for the five axis labels.
     */
    private float thedis = 0;
    /**
     * Bar highlighted through setindex, or -1 for none.
     */
    private int dex = -1;
    /**
     * Bar whose values the legend shows, set by touches or copied from dex while drawing; -1 makes
     * the legend show the last bar.
     */
    private int index = -1;
    /**
     * True from a long press until the next ACTION_UP, so moves in between keep updating the
     * selected bar.
     */
    private boolean isLongOnClick = false;
    private GestureDetector gestureDetector;

    /**
     * All constructors set the same paddings (50, 20 and 10 dp) that frame the plot area;
     * leftPadding leaves room for the price labels.
     */
    public KLineView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(this);
        this.mContext = context;
        leftPadding = Util.dip2px(mContext, 50);
        topPadding = Util.dip2px(mContext, 20);
        bottomPadding = Util.dip2px(mContext, 10);
        initTools();
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(this);
        this.mContext = context;
        leftPadding = Util.dip2px(mContext, 50);
        topPadding = Util.dip2px(mContext, 20);
        bottomPadding = Util.dip2px(mContext, 10);
        initTools();
    }

    public KLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(this);
        this.mContext = context;
        leftPadding = Util.dip2px(mContext, 50);
        topPadding = Util.dip2px(mContext, 20);
        bottomPadding = Util.dip2px(mContext, 10);
        initTools();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

    }

    public ScollListener scollListener;

    /**
     * paint draws the crosshair and white text, paint2 the axes, paint3 non-falling bars and the
     * price labels, paint4 falling bars and the legend title, paint5 the dashed grid, and paint6
     * and paint7 the second and third legend values.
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

        paint3.setColor(mContext.getResources().getColor(R.color.kline_red));
        paint3.setTextSize(Util.dip2px(mContext, 10));

        paint4.setColor(mContext.getResources().getColor(R.color.kline_green));
        paint4.setTextSize(Util.dip2px(mContext, 10));

        paint5.setColor(mContext.getResources().getColor(R.color.divisioncolor));

        paint6.setColor(mContext.getResources().getColor(R.color.kdj_yellow));
        paint6.setTextSize(Util.dip2px(mContext, 10));

        paint7.setColor(mContext.getResources().getColor(R.color.kdj_zise));
        paint7.setTextSize(Util.dip2px(mContext, 10));

        paint5.setStyle(Paint.Style.STROKE);
        // Alternating 10-pixel dashes and gaps for the grid lines.
        PathEffect effects = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
        paint5.setPathEffect(effects);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(R.color.viewfinder_mask));
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint2);
        canvas.drawLine(leftPadding, getHeight(), leftPadding, 0, paint2);
        // One Path accumulates every grid line and is stroked after each addition, so earlier
        // lines are drawn again. The lines split the plot into quarters with integer division:
        // height 420 and paddings 20/10 give a 390 px plot and lines at y 20, 117, 215, 312 and
        // 410.
        Path path = new Path();
        path.moveTo(leftPadding, topPadding);
        path.lineTo(getWidth(), topPadding);
        canvas.drawPath(path, paint5);

        path.moveTo(leftPadding, (getHeight() - bottomPadding - topPadding) / 4 + topPadding);
        path.lineTo(getWidth(), (getHeight() - bottomPadding - topPadding) / 4 + topPadding);
        canvas.drawPath(path, paint5);

        path.moveTo(leftPadding, (getHeight() - bottomPadding - topPadding) / 2 + topPadding);
        path.lineTo(getWidth(), (getHeight() - bottomPadding - topPadding) / 2 + topPadding);
        canvas.drawPath(path, paint5);

        path.moveTo(leftPadding, (getHeight() - bottomPadding - topPadding) * 3 / 4 + topPadding);
        path.lineTo(getWidth(), (getHeight() - bottomPadding - topPadding) * 3 / 4 + topPadding);
        canvas.drawPath(path, paint5);

        path.moveTo(leftPadding, getHeight() - bottomPadding);
        path.lineTo(getWidth(), getHeight() - bottomPadding);
        canvas.drawPath(path, paint5);

        // External highlight from setindex, drawn only when dex names an existing anchor and x_dex
        // is not left of the price axis; copying dex into index makes the legend show that bar.
        if (dex >= 0 && x_dex - leftPadding >= 0 && dex < coordBeans.size()) {
            canvas.drawLine(x_dex, topPadding, x_dex, getHeight(), paint);
            canvas.drawText(coordBeans.get(dex).getData(), getWidth() / 2, getHeight() - 5, paint);
            index = dex;
        }

        // Long-press crosshair: the vertical line sits at the slot centre (right edge minus
        // rectWidth), the horizontal line at the close, since coord_y is measured up from the view
        // bottom.
        if (bean != null) {
            canvas.drawLine(bean.getCoord_x() - rectWidth, topPadding, bean.getCoord_x() - rectWidth, getHeight(), paint);
            canvas.drawLine(leftPadding, getHeight() - bean.getCoord_y(), getWidth(), getHeight() - bean.getCoord_y(), paint);
            // The close price is printed at the left edge (leftPadding minus the same 50 dp),
            // coloured by direction and rounded to three decimals, so 12.34567 becomes 12.346
            // before keepZero.
            float price = Float.valueOf(bean.getOpenPrice());
            if (bean.getThe_index() == 0) {
                canvas.drawText(Util.keepZero("" + Math.round(price * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), getHeight() - bean.getCoord_y() + Util.dip2px(mContext, 6), paint4);
            } else {
                canvas.drawText(Util.keepZero("" + Math.round(price * 1000) / 1000.0), leftPadding - Util.dip2px(mContext, 50), getHeight() - bean.getCoord_y() + Util.dip2px(mContext, 6), paint3);
            }
            canvas.drawText(bean.getData(), getWidth() / 2, getHeight() - 5, paint);
        }

        // Any exception in this block, for example fewer than three overlay series or a series
        // shorter than the bar list, ends the frame silently after whatever was already drawn.
        try {
            if (arrayList != null) {
                // Grid line k from the bottom is labelled y_low + k*thedis; y_low 10 and thedis
                // 0.5 give 12, 11.5, 11, 10.5 and 10 from top to bottom.
                canvas.drawText(Util.keepZero("" + Math.round(1000 * (y_low + thedis * 4)) / 1000.0), leftPadding - Util.dip2px(mContext, 50), topPadding + Util.dip2px(mContext, 6), paint3);
                canvas.drawText(Util.keepZero("" + Math.round(1000 * (y_low + thedis * 3)) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) / 4 + topPadding + Util.dip2px(mContext, 6), paint3);
                canvas.drawText(Util.keepZero("" + Math.round(1000 * (y_low + thedis * 2)) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) / 2 + topPadding + Util.dip2px(mContext, 6), paint3);
                canvas.drawText(Util.keepZero("" + Math.round(1000 * (y_low + thedis * 1)) / 1000.0), leftPadding - Util.dip2px(mContext, 50), (getHeight() - bottomPadding - topPadding) * 3 / 4 + topPadding + Util.dip2px(mContext, 6), paint3);
                canvas.drawText(Util.keepZero("" + Math.round(1000 * y_low) / 1000.0), leftPadding - Util.dip2px(mContext, 50), getHeight() - bottomPadding + Util.dip2px(mContext, 6), paint3);

                // Anchors are rebuilt from scratch each frame so they track the current bar list.
                coordBeans.clear();
                for (int i = 0; i < arrayList.size(); i++) {
                    float high = arrayList.get(i).getHigh();
                    float low = arrayList.get(i).getLow();
                    float open = arrayList.get(i).getOpen();
                    float close = arrayList.get(i).getClose();

                    // Heights above the bottom grid line are (price - y_low) / y_totalgap * plot
                    // height; with y_low 10, y_totalgap 2 and a 390 px plot, a price of 11 gives
                    // 195 px, the middle grid line.
                    float realhigh = (high - y_low) / y_totalgap * (getHeight() - bottomPadding - topPadding);

                    float reallow = (low - y_low) / y_totalgap * (getHeight() - bottomPadding - topPadding);

                    float realopen = (open - y_low) / y_totalgap * (getHeight() - bottomPadding - topPadding);

                    float realclose = (close - y_low) / y_totalgap * (getHeight() - bottomPadding - topPadding);

                    CoordBean bean = new CoordBean();

                    // coord_x is the slot's right edge and coord_y the close height plus
                    // bottomPadding, which is the distance from the view bottom the crosshair code
                    // expects.
                    bean.setCoord_x(x_gap * (i + 1) + leftPadding);
                    bean.setCoord_y(bottomPadding + realclose);
                    bean.setOpenPrice(close + "");
                    bean.setData(arrayList.get(i).getTime());

                    // An open height above the close height means a falling bar, drawn with paint4
                    // and direction 0. Bodies are inset 0.5 px per side and the wick sits at the
                    // slot centre: with x_gap 10 and leftPadding 50, bar 3 has its body from 80.5
                    // to 89.5 and its wick at 85.
                    if (realopen > realclose) {
                        canvas.drawLine(x_gap * (i + 1) - rectWidth + leftPadding, getHeight() - bottomPadding - realhigh, x_gap * (i + 1) - rectWidth + leftPadding, getHeight() - bottomPadding - reallow, paint4);
                        canvas.drawRect((float) (x_gap * i + leftPadding + 0.5), getHeight() - bottomPadding - realopen, (float) (x_gap * (i + 1) + leftPadding - 0.5), getHeight() - bottomPadding - realclose, paint4);
                        bean.setThe_index(0);

                    } else {
                        // Rising or unchanged bars use paint3 and direction 1.
                        bean.setThe_index(1);
                        // Heights are compared through their string form; an unchanged bar gets a
                        // 1 px body so it stays visible.
                        if ((realopen + "").equals(realclose + "")) {
                            realclose += 1;
                        }
                        // A bar with no range gets a 6 px wick centred on the close.
                        if ((realhigh + "").equals(reallow + "")) {
                            realhigh = realclose + 3;
                            reallow = realclose - 3;
                        }
                        canvas.drawLine(x_gap * (i + 1) - rectWidth + leftPadding, getHeight() - bottomPadding - realhigh, x_gap * (i + 1) - rectWidth + leftPadding, getHeight() - bottomPadding - reallow, paint3);
                        canvas.drawRect((float) (x_gap * i + leftPadding + 0.5), getHeight() - bottomPadding - realclose, (float) (x_gap * (i + 1) + leftPadding - 0.5), getHeight() - bottomPadding - realopen, paint3);
                    }
                    coordBeans.add(bean);
                }
                // The legend shows values at index when it names a bar, otherwise at the last bar;
                // either way each of the first three series needs a point for that bar.
                if (styleType == 4) {
                    drawMA(canvas);
                    if (index < arrayList.size() && index >= 0) {
                        canvas.drawText("MA", leftPadding + 5, topPadding - Util.dip2px(mContext, 6), paint4);
                        canvas.drawText("MA5:" + Util.keepZero("" + Util.keepFloat(3, lineData.get(0).getLineData().get(index))), leftPadding + Util.dip2px(mContext, 30), topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("MA10:" + Util.keepZero("" + Util.keepFloat(3, lineData.get(1).getLineData().get(index))), leftPadding + Util.dip2px(mContext, 110), topPadding - Util.dip2px(mContext, 6), paint6);
                        canvas.drawText("MA20:" + Util.keepZero("" + Util.keepFloat(3, lineData.get(2).getLineData().get(index))), leftPadding + Util.dip2px(mContext, 190), topPadding - Util.dip2px(mContext, 6), paint7);
                    } else {
                        canvas.drawText("MA", leftPadding + 5, topPadding - Util.dip2px(mContext, 6), paint4);
                        canvas.drawText("MA5:" + Util.keepZero("" + Util.keepFloat(3, lineData.get(0).getLineData().get(arrayList.size() - 1))), leftPadding + Util.dip2px(mContext, 30), topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("MA10:" + Util.keepZero("" + Util.keepFloat(3, lineData.get(1).getLineData().get(arrayList.size() - 1))), leftPadding + Util.dip2px(mContext, 110), topPadding - Util.dip2px(mContext, 6), paint6);
                        canvas.drawText("MA20:" + Util.keepZero("" + Util.keepFloat(3, lineData.get(2).getLineData().get(arrayList.size() - 1))), leftPadding + Util.dip2px(mContext, 190), topPadding - Util.dip2px(mContext, 6), paint7);
                    }
                } else if (styleType == 5) {
                    // Same legend rule as the MA branch, read from bollData instead.
                    drawBoll(canvas);
                    if (index < arrayList.size() && index >= 0) {
                        canvas.drawText("BOLL", leftPadding + 5, topPadding - Util.dip2px(mContext, 6), paint4);
                        canvas.drawText("MID:" + Util.keepZero("" + Util.keepFloat(3, bollData.get(0).getKdjvalue().get(index))), leftPadding + Util.dip2px(mContext, 45), topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("UPPER:" + Util.keepZero("" + Util.keepFloat(3, bollData.get(1).getKdjvalue().get(index))), leftPadding + Util.dip2px(mContext, 125), topPadding - Util.dip2px(mContext, 6), paint6);
                        canvas.drawText("LOWER:" + Util.keepZero("" + Util.keepFloat(3, bollData.get(2).getKdjvalue().get(index))), leftPadding + Util.dip2px(mContext, 205), topPadding - Util.dip2px(mContext, 6), paint7);
                    } else {
                        canvas.drawText("BOLL", leftPadding + 5, topPadding - Util.dip2px(mContext, 6), paint4);
                        canvas.drawText("MID:" + Util.keepZero("" + Util.keepFloat(3, bollData.get(0).getKdjvalue().get(arrayList.size() - 1))), leftPadding + Util.dip2px(mContext, 45), topPadding - Util.dip2px(mContext, 6), paint);
                        canvas.drawText("UPPER:" + Util.keepZero("" + Util.keepFloat(3, bollData.get(1).getKdjvalue().get(arrayList.size() - 1))), leftPadding + Util.dip2px(mContext, 125), topPadding - Util.dip2px(mContext, 6), paint6);
                        canvas.drawText("LOWER:" + Util.keepZero("" + Util.keepFloat(3, bollData.get(2).getKdjvalue().get(arrayList.size() - 1))), leftPadding + Util.dip2px(mContext, 205), topPadding - Util.dip2px(mContext, 6), paint7);
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws each lineData series as a polyline in its colour resource. Point j sits at the centre
     * of slot j (leftPadding + rectWidth + j*x_gap) with the bars' price-to-height mapping. A
     * segment is skipped when its starting value is at or below y_low, i.e. not above the bottom
     * grid line.
     */
    private void drawMA(Canvas canvas) {
        if (lineData != null) {
            for (int i = 0; i < lineData.size(); i++) {
                LineEntity line = lineData.get(i);
                Paint mPaint = new Paint();
                mPaint.setStrokeWidth(Util.dip2px(mContext, 0.5f));
                mPaint.setColor(getResources().getColor(line.getLineColor()));
                mPaint.setAntiAlias(true);
                // This local list is the entry's points and shadows the lineData field inside the
                // loop.
                List<Float> lineData = line.getLineData();
                float startX = rectWidth + leftPadding;
                PointF ptFirst = null;
                if (lineData != null) {
                    for (int j = 0; j < lineData.size(); j++) {
                        float value = lineData.get(j);
                        float realvalue = (value - y_low) / y_totalgap * (getHeight() - bottomPadding - topPadding);
                        if (j > 0) {
                            if (this.getHeight() - bottomPadding - ptFirst.y > 0) {
                                canvas.drawLine(ptFirst.x, ptFirst.y, startX, getHeight() - realvalue - bottomPadding, mPaint);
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
     * Same polyline drawing as drawMA, applied to the bollData series and their colour resources.
     */
    private void drawBoll(Canvas canvas) {
        if (bollData != null) {
            for (int i = 0; i < bollData.size(); i++) {
                BOLLBean line = bollData.get(i);
                Paint mPaint = new Paint();
                mPaint.setStrokeWidth(Util.dip2px(mContext, 0.5f));
                mPaint.setColor(getResources().getColor(line.getColor()));
                mPaint.setAntiAlias(true);
                List<Float> lineData = line.getKdjvalue();
                float startX = rectWidth + leftPadding;
                PointF ptFirst = null;
                if (lineData != null) {
                    for (int j = 0; j < lineData.size(); j++) {
                        float value = lineData.get(j);
                        float realvalue = (value - y_low) / y_totalgap * (getHeight() - bottomPadding - topPadding);
                        if (j > 0) {
                            if (this.getHeight() - bottomPadding - ptFirst.y > 0) {
                                canvas.drawLine(ptFirst.x, ptFirst.y, startX, getHeight() - realvalue - bottomPadding, mPaint);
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
     * Highlights a bar from outside the view; -1 sends the legend back to the last bar.
     * postInvalidate lets this be called off the UI thread.
     */
    public void setindex(int index, float xdex) {
        // dex drives the highlight line; index is cleared here only for -1, and otherwise the next
        // onDraw copies dex into it.
        this.dex = index;
        if (index == -1) this.index = -1;
        this.x_dex = xdex;
        postInvalidate();
    }

    private ArrayList<PriceBean> arrayList;

    /**
     * Stores the bars and the price scale: thedis is the price step between grid lines and min the
     * bottom-line price, so the chart spans min to min + 4*thedis. Width right of leftPadding is
     * divided by Cache.getShowSize(): width 1050, leftPadding 50 and a show size of 100 give x_gap
     * 10 and rectWidth 5. It reads getWidth(), so the view must be laid out first; infos must not
     * be null because its size is logged.
     */
    public void postlist(ArrayList<PriceBean> infos, double thedis, double min) {
        Log.i("infos.size()-->", infos.size() + "");
        this.arrayList = infos;
        x_gap = (float) (getWidth() - leftPadding) / Cache.getShowSize();
        rectWidth = x_gap / 2;
        this.thedis = (float) thedis;
        y_totalgap = (float) thedis * 4;
        y_low = (float) min;
        postInvalidate();
    }

    /**
     * Replaces the MA series and sets styleType, which onDraw uses to pick the overlay; lineData
     * must not be null because its size is logged.
     */
    public void setLineData(List<LineEntity> lineData, int style) {
        Log.i("lineData.size()-->", lineData.size() + "");
        this.lineData = lineData;
        this.styleType = style;
        postInvalidate();
    }

    /**
     * Replaces the Bollinger series and sets styleType; bollData must not be null because its size
     * is logged.
     */
    public void setBollData(List<BOLLBean> bollData, int style) {
        Log.i("lineData.size()-->", bollData.size() + "");
        this.bollData = bollData;
        this.styleType = style;
        postInvalidate();
    }

    /**
     * In long-press mode each event reselects the bar under the finger as (x - leftPadding) /
     * x_gap truncated toward zero: x 85 with x_gap 10 and leftPadding 50 gives bar 3, and a touch
     * less than one slot left of the axis gives 0. Every event then goes to the GestureDetector,
     * whose result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isLongOnClick) {
            try {
                index = (int) ((event.getX() - leftPadding) / x_gap);
                Log.i("index--->", index + "");
                if (arrayList != null && index < arrayList.size() && index >= 0) {
                    if (touchListener != null) {
                        touchListener.setIndex(index);
                    }

                    // coordBeans is filled by onDraw, so before the bars are first drawn no
                    // crosshair anchor is set.
                    if (coordBeans.size() > 0)
                        bean = coordBeans.get(index);
                    postInvalidate();
                }
            } catch (Exception e) {
            }

        }
        // Lifting the finger clears the crosshair, sends the legend back to the last bar, reports
        // −1 and ends long-press mode.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            bean = null;
            index = -1;
            if (touchListener != null) {
                touchListener.setIndex(-1);
            }

            isLongOnClick = false;
            postInvalidate();
        }

        return gestureDetector.onTouchEvent(
                event);
    }

    /**
     * Returning true claims the gesture, so the view keeps receiving the moves and the up event.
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
     * distanceX is the x movement since the previous scroll event, positive when the finger moves
     * left, passed on truncated to whole pixels; the chart itself does not shift here.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        e1.getPointerCount();
        if (scollListener != null) {
            scollListener.scroll((int) (distanceX));
        }
        return true;
    }

    /**
     * Turns on long-press mode so onTouchEvent keeps tracking the finger until it lifts, and
     * selects the bar under the press with the same index rule.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        isLongOnClick = true;
        try {
            index = (int) ((event.getX() - leftPadding) / x_gap);
            Log.i("index--->", index + "");
            if (arrayList != null && index < arrayList.size() && index >= 0) {
                if (touchListener != null) {
                    touchListener.setIndex(index);
                }
                if (coordBeans.size() > 0)
                    bean = coordBeans.get(index);
                postInvalidate();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setScollListener(ScollListener scollListener) {
        this.scollListener = scollListener;
    }

    /**
     * Receives the selected bar index, or -1 when the finger lifts.
     */
    public interface TouchListener {
        void setIndex(int index);
    }

    /**
     * Receives the horizontal drag distance in whole pixels from onScroll.
     */
    public interface ScollListener {
        void scroll(int dex);
    }
}
