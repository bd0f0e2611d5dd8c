/*
 * A scratch-card text view: it covers the text with a grey layer drawn into an offscreen bitmap,
 * and each touch path is drawn into that bitmap with a clearing paint, which makes the touched
 * pixels transparent. init runs on the first onDraw, once the view has a size, and starts a
 * background thread that counts transparent pixels every 100 ms. When more than a tenth of the
 * layer is cleared, that thread posts to the handler, which on the main thread calls the listener
 * and sets mHasOpen. Setting mHasOpen stops both the layer drawing and the scan loop.
 */
package com.rallavik.app.usercenter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rallavik.app.usercenter.R;

public class ScrapTextView extends AppCompatTextView {

    private Bitmap bitmap = null;
    private Bitmap frontBitmap = null;
    private Canvas mCanvas;
    private Path path;
    private Paint paint;
    private int WIDTH, HEIGHT;
    private boolean isMove = false;
    private int openSize;
    private Context context;
    //判断宝箱是否打开了
    private volatile boolean mHasOpen = false;
    // The scan thread that is current; a thread that is no longer current stops looping.
    private volatile Thread mScanThread;

    public ScrapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }

    public ScrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ScrapTextView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 初始化画笔
     */
    private void init() {
        // Sized from the laid-out view, which is why init is deferred to onDraw instead of running
        // in a constructor.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_4444);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // CLEAR sets every pixel under the stroke to 0, fully transparent, which is the value the
        // scan thread counts.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(20);
        path = new Path();
        mCanvas = new Canvas(bitmap);
        mCanvas.drawColor(Color.parseColor("#cccccc"));
        // A separate local paint draws the hint text, so the clearing stroke paint in the field
        // stays unchanged.
        Paint paint = new Paint();
        paint.setTextSize(30);
        paint.setColor(Color.parseColor("#ff888686"));
        mCanvas.drawText("刮开此图层", getLayoutParams().width / 3,
                context.getResources().getDimension(R.dimen.qb_px_25), paint);
        // Cached so the scan thread can read the bitmap size without touching the view.
        WIDTH = bitmap.getWidth();
        HEIGHT = bitmap.getHeight();
        // Every call starts another scan thread; an earlier one stops once it is no longer current.
        mScanThread = new Thread(mRunnable);
        mScanThread.start();

    }

    /**
     * 线程实时判断奖品图层被用户刮去面积
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            int[] mPixels;
            // The loop also ends when this thread is no longer mScanThread, either after detach
            // sets it to null or after a later init replaces it.
            while (!mHasOpen && Thread.currentThread() == mScanThread) {
                SystemClock.sleep(100);
                // For example, a 300x100 view gives an area of 30000, so 3001 cleared pixels gives
                // 0.10003, which is above 0.1 and sends the message.
                float area = WIDTH * HEIGHT;
                mPixels = new int[WIDTH * HEIGHT];
                bitmap.getPixels(mPixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
                for (int i = 0; i < area; i++) {
                    if (mPixels[i] == 0) {
                        openSize++;
                    }
                }
                if (openSize / area > 0.1) {
                    //刮开面积达到一定数量时通过handler告诉activity
                    mHandler.sendEmptyMessage(0);
                    // Requests a redraw so that onDraw can drop the layer once the handler has set
                    // mHasOpen.
                    postInvalidate();
                }
                // The count is rebuilt from zero on each pass, so it must be cleared here.
                openSize = 0;
            }
        }
    };

    /**
     * 告诉activity
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Several messages can be queued before mHasOpen is set; this guard calls the listener
            // only for the first of them until reset.
            if (!mHasOpen) {
                scrapFinishListener.scrapFinish();//回调方法
            }
            mHasOpen = true;
        }
    };

    /**
     * 创建bitmap，用来进行画图
     */
    public Bitmap CreateBitmap(int color, int width, int height) {
        // Every pixel gets the same color.
        int[] mPixels = new int[width * height];
        for (int i = 0; i < mPixels.length; i++) {
            mPixels[i] = color;
        }
        return Bitmap.createBitmap(mPixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null mCanvas means init has not run yet.
        if (mCanvas == null) {
            init();
        }


        if (!mHasOpen) {
            // The whole path is drawn again on each frame, and clearing already cleared pixels has
            // no further effect.
            mCanvas.drawPath(path, paint);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isMove = false;
            path.reset();//每次按下都需要清空上次的记录
            path.moveTo(x, y);
            // Returning true for the down event claims the gesture, so the following move events
            // reach this view.
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isMove = true;
            path.lineTo(x, y);
            invalidate();
            return true;
        }

        // Up, cancel and any other action fall through to here.
        if (!mHasOpen) {
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 定义一个接口，在刮开面积达到一定是数量时相应的操作
     */
    private IScrapFinish scrapFinishListener;

    public void setOnScrapFinishListener(IScrapFinish listener) {
        this.scrapFinishListener = listener;
    }

    public interface IScrapFinish {
        void scrapFinish();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts scanning after a detach only if init has already run and the card is still
        // unopened.
        if (mCanvas != null && !mHasOpen && mScanThread == null) {
            mScanThread = new Thread(mRunnable);
            mScanThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing this lets the running loop exit at its next check.
        mScanThread = null;
        super.onDetachedFromWindow();
    }

    public void reset() {
        // init then rebuilds the grey layer and the path and starts a new scan thread, which
        // replaces the current one.
        mHasOpen = false;
        init();
        invalidate();
    }
}
