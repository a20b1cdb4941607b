/*
 * Draws a line chart of integer scores: init turns the score array and a pixel size into chart
 * points and sizes the view, then onDraw paints vertical grid lines, each score's number in a
 * strip along the top, a dot and segment per score, and a filled area under the line. init must
 * run before anything is drawn, and the view needs layout params already, since init writes their
 * width and height.
 */
package com.elrovo.artist.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.elrovo.artist.R;
import com.elrovo.utils.CommonUtils;

import java.util.ArrayList;

public class ScoreChartView extends View {

    /**
     * One point per score in pixels: x is unshifted (X_PADDING is added when drawing), y already
     * includes the text strip offset.
     */
    private ArrayList<Point> scorePoints;
    private Path mLinePath;

    private int[] scoreDate;

    private int W;//view的宽
    private int H;//图表区域的高
    /**
     * Height of the strip above the chart where the score numbers are drawn, 20dp in pixels.
     */
    private int TEXT_AEAR_HEIGHT;
    private int kx;//x轴每个单位的距离
    private int ky;//y轴每个单位的距离(每增加一分)

    private float textPadding;
    /**
     * Set to -(kx/2) so each score sits mid-column: with kx = 100 the points are drawn at 50, 150,
     * 250 and so on.
     */
    private float X_PADDING = 0;

    float perX = 0;
    float perY = 0;

    private Paint mLinePaint;
    private Paint mPointPaint;
    private Paint mLastPaint;
    private Paint mLastTextPaint;
    private Paint mTextPaint;
    private Paint mAearPaint;
    private Paint mBasePaint;

    public ScoreChartView(Context context) {
        super(context);
    }

    public ScoreChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns 20dp in pixels for null data, otherwise kx/2 + X_PADDING, which comes out as zero.
     */
    public float init(int[] scoreDate, int width, int height) {
        TEXT_AEAR_HEIGHT = CommonUtils.PhoneUtil.dpToPx(getResources(),20);
        this.scoreDate = scoreDate;
        getLayoutParams().height = TEXT_AEAR_HEIGHT + height;
        getLayoutParams().width = width;
        initPaint();
        textPadding = mTextPaint.measureText("22") / 2;
        H = height - TEXT_AEAR_HEIGHT;
        W = width;
        // Ten columns across and 40 score units down: width 1000 and chart height 400 give kx =
        // 100 and ky = 10, so scores 60 to 100 fill the height.
        kx = W / 10;
        ky = H / 40;
        X_PADDING = -(kx / 2);

        if (scoreDate == null) {
            return CommonUtils.PhoneUtil.dpToPx(getResources(), 20);
        } else {
            scorePoints = new ArrayList<>();
            for (int i = 0; i < scoreDate.length; i++) {
                int p = i + 1;
                int d;
                // Scores under 60 are plotted at 60, but drawScoreText still prints the raw value.
                if (scoreDate[i] < 60) {
                    d = 60;
                } else {
                    d = scoreDate[i];
                }
                float x = kx * p;
                float y;
                // (100 - 60) * ky would put 60 on the bottom edge, so it goes 5px above; with ky =
                // 10 a score of 80 lands at y = 200.
                if (d == 60) {
                    y = H - 5;
                } else {
                    y = (100 - d) * ky;
                }
                y += TEXT_AEAR_HEIGHT;
                Point point = new Point(x, y);
                scorePoints.add(point);
            }
            postInvalidate();// 刷新界面
            return kx / 2 + X_PADDING;
        }
    }

    private void showNoData(Canvas canvas) {
        canvas.drawText("暂无该类别统计数据 !", W / 2 - kx * 2, H / 2 + TEXT_AEAR_HEIGHT, mTextPaint);
    }

    private void initPaint() {
        int fourceColor = getResources().getColor(R.color.fource_color);
        int textColor = getResources().getColor(R.color.gray_text_color);

        int lineSize = getResources().getDimensionPixelOffset(R.dimen.chart_line_size);
        int pointSize = getResources().getDimensionPixelOffset(R.dimen.chart_point_size);
        int scoreTextSize = getResources().getDimensionPixelOffset(R.dimen.chart_score_text_size);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setDither(true);
        mLinePaint.setTextSize(lineSize);
        mLinePaint.setColor(fourceColor);

        mBasePaint = new Paint();
        mBasePaint.setAntiAlias(true);
        mBasePaint.setDither(true);
        mBasePaint.setTextSize(0);
        mBasePaint.setColor(getResources().getColor(R.color.score_spit_line_color));

        mPointPaint = new Paint();
        mPointPaint.setStrokeWidth(pointSize);
        mPointPaint.setStyle(Paint.Style.STROKE);
        mPointPaint.setStrokeJoin(Paint.Join.ROUND);
        mPointPaint.setStrokeCap(Paint.Cap.ROUND);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setColor(fourceColor);

        mLastPaint = new Paint();
        // The last score's dot is half again as wide; round caps make drawPoint render each dot as
        // a circle.
        mLastPaint.setStrokeWidth((float) (pointSize * 1.5));
        mLastPaint.setStyle(Paint.Style.STROKE);
        mLastPaint.setStrokeJoin(Paint.Join.ROUND);
        mLastPaint.setStrokeCap(Paint.Cap.ROUND);
        mLastPaint.setAntiAlias(true);
        mLastPaint.setColor(fourceColor);

        mTextPaint = new Paint();
        mTextPaint.setTextSize(scoreTextSize);
        mTextPaint.setColor(textColor);
        mTextPaint.setAntiAlias(true);

        mLastTextPaint = new Paint();
        mLastTextPaint.setTextSize(scoreTextSize);
        mLastTextPaint.setColor(fourceColor);
        mLastTextPaint.setAntiAlias(true);

        mLinePath = new Path();

        mAearPaint = new Paint();
        mAearPaint .setAntiAlias(true);
        mAearPaint .setDither(true);
        mAearPaint .setColor(getResources().getColor(R.color.score_aear_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(isInEditMode())
            return;

        // Nothing to draw until init has set up the paints.
        if (mTextPaint == null)
            return;

        // At least three scores are needed to draw the chart.
        if (scoreDate == null || scoreDate.length <= 2) {
            // 无数据
            showNoData(canvas);
            return;
        }

        drawBaseLine(canvas);
        mLinePath.reset();
        // The fill outline starts on the bottom edge under the first point, since kx + X_PADDING
        // is that point's drawn x.
        mLinePath.moveTo(kx + X_PADDING, H + TEXT_AEAR_HEIGHT);

        for (int i = 0; i < scorePoints.size(); i++) {
            Point currPoint = scorePoints.get(i);
            // Seeding the previous point with the first one makes the first drawScoreLine call
            // draw a zero-length segment, so only its dot shows.
            if (i == 0) {
                perY = scorePoints.get(0).y;
                perX = scorePoints.get(0).x;
            }
            mLinePath.lineTo(currPoint.x + X_PADDING, currPoint.y);

            Point perPoint = new Point(perX, perY);

            //画分数
            drawScoreText(canvas, currPoint.x, i);

            //画点和线
            drawScoreLine(perPoint, currPoint, canvas, i);
            perX = currPoint.x;
            perY = currPoint.y;
        }

        mLinePath.lineTo(perX + X_PADDING, H + TEXT_AEAR_HEIGHT);
        // The outline drops below the last point, runs along the bottom to x = X_PADDING, left of
        // the view edge, then closes back to the start, enclosing the area under the line.
        mLinePath.lineTo(X_PADDING, H + TEXT_AEAR_HEIGHT);
        mLinePath.close();

        canvas.drawPath(mLinePath, mAearPaint);
    }

    private void drawBaseLine(Canvas canvas) {
        if (isInEditMode())
            return;

        // 画背景的分割线
        int count = 10;
        // onDraw calls this only with three or more scores, so there count equals the score count.
        if (scoreDate != null && scoreDate.length >= 3) {
            count = scoreDate.length;
        }

        for (int i = 1; i <= count; i++) {
            int spx = (int) (kx * i + X_PADDING);
            canvas.drawLine(spx, H + TEXT_AEAR_HEIGHT, spx, TEXT_AEAR_HEIGHT, mBasePaint);
        }
    }

    private void drawScoreText(Canvas canvas, float x, int i) {
        String text = String.valueOf(scoreDate[i]);
        if (i == scorePoints.size() - 1) {
            // Shifting left by half the width of "22" roughly centres a two-digit score over its
            // point; the last score uses the fource_color paint.
            canvas.drawText(text, x + X_PADDING - textPadding, textPadding + 10, mLastTextPaint);
        } else {
            canvas.drawText(text, x + X_PADDING - textPadding, textPadding + 10, mTextPaint);
        }
    }

    private void drawScoreLine(Point perPoint, Point point, Canvas canvas, int posi) {
        float x = perPoint.x + X_PADDING;
        float y = perPoint.y;
        float ex = point.x + X_PADDING;
        float ey = point.y;
        if (posi == scorePoints.size() - 1) {
            canvas.drawPoint(ex, ey, mLastPaint);
        } else {
            canvas.drawPoint(ex, ey, mPointPaint);
        }
        canvas.drawLine(x, y, ex, ey, mLinePaint);
    }

    class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
