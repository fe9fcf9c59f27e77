package com.yc.crop.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yc.basis.utils.DeviceUtils;

/**
 * One text or sticker overlay over the photo. It is drawn by its parent, so it ends up in the
 * saved bitmap; the border and the delete (top-left) and resize (bottom-right) handles show only
 * while it is edited. A drag moves it.
 */
public class EditView extends FrameLayout {
    public interface RemoveListener {
        void remove(EditView editView);

        void update();
    }

    private RemoveListener removeListener;
    private EditText text;
    private Object image;
    private boolean edit;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int pad = DeviceUtils.dip2px(12);
    private int mode; // 1 move, 2 resize, 3 delete
    private float lastX, lastY, downX, downY;

    public EditView(Context context) {
        this(context, null);
    }

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setPadding(pad, pad, pad, pad);
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /** Makes this a text overlay. */
    public void setEditText() {
        removeAllViews();
        text = new EditText(getContext());
        text.setBackground(null);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setShadowLayer(3, 1, 1, Color.BLACK);
        text.setHint("点击输入文字");
        addView(text, new LayoutParams(-1, -1));
    }

    /** Makes this a sticker overlay; value is a drawable resource id (Integer) or a file path. */
    public void setImageView(Object value) {
        removeAllViews();
        text = null;
        image = value;
        ImageView iv = new ImageView(getContext());
        if (value instanceof Integer) iv.setImageResource((Integer) value);
        else if (value != null) iv.setImageBitmap(BitmapFactory.decodeFile(value.toString()));
        addView(iv, new LayoutParams(-1, -1));
        edit = true;
    }

    /** Centres this overlay on the photo (both in the same parent). */
    public void setLocation(ImageView photo) {
        int w = getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width : getWidth();
        int h = getLayoutParams() != null && getLayoutParams().height > 0 ? getLayoutParams().height : getHeight();
        setX(photo.getLeft() + (photo.getWidth() - w) / 2f);
        setY(photo.getTop() + (photo.getHeight() - h) / 2f);
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        if (edit && text != null) {
            text.requestFocus();
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) im.showSoftInput(text, 0);
        }
        invalidate();
    }

    /** Leaves edit mode: no border or handles. */
    public void cleanEdit() {
        edit = false;
        if (text != null) {
            text.clearFocus();
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) im.hideSoftInputFromWindow(text.getWindowToken(), 0);
        }
        invalidate();
    }

    /** Ends editing before a snapshot; an empty text overlay is hidden so its hint is not saved. */
    public void setEditView() {
        cleanEdit();
        if (text != null && text.getText().length() == 0) setVisibility(View.GONE);
    }

    public String getText() {
        return text == null ? null : text.getText().toString();
    }

    /** The sticker this overlay shows (what setImageView got), or null for a text overlay. */
    public Object getImage() {
        return image;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!edit) return;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DeviceUtils.dip2px(1));
        canvas.drawRect(pad / 2f, pad / 2f, getWidth() - pad / 2f, getHeight() - pad / 2f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(pad / 2f, pad / 2f, pad / 2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() - pad / 2f, getHeight() - pad / 2f, pad / 2f, paint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a text is being typed, taps reach the EditText.
        return !(edit && text != null && text.hasFocus());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getRawX(), y = e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (edit && e.getX() < pad * 2 && e.getY() < pad * 2) mode = 3;
                else if (edit && e.getX() > getWidth() - pad * 2 && e.getY() > getHeight() - pad * 2) mode = 2;
                else mode = 1;
                if (removeListener != null && !edit) removeListener.update();
                edit = true;
                invalidate();
                lastX = downX = x;
                lastY = downY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    setX(getX() + x - lastX);
                    setY(getY() + y - lastY);
                } else if (mode == 2) {
                    LayoutParams lp = (LayoutParams) getLayoutParams();
                    lp.width = Math.max(getMinimumWidth(), getWidth() + (int) (x - lastX));
                    lp.height = Math.max(getMinimumHeight(), getHeight() + (int) (y - lastY));
                    setLayoutParams(lp);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                boolean tap = Math.abs(x - downX) < pad && Math.abs(y - downY) < pad;
                if (mode == 3 && tap) {
                    if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
                    if (removeListener != null) removeListener.remove(this);
                } else if (mode == 1 && tap && text != null) {
                    setEdit(true);
                }
                mode = 0;
                return true;
        }
        return true;
    }
}
