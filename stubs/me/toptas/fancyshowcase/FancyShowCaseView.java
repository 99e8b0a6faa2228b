// Stand-in for FancyShowCaseView 1.1+: an overlay of the background colour over the activity's content, open around the focused view.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.toptas.fancyshowcase.listener.DismissListener;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

public class FancyShowCaseView extends FrameLayout {
    private final Builder builder;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        this.builder = builder;
        setWillNotDraw(false);
        // Takes every touch; closes on one when closeOnTouch is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FancyShowCaseView.this.builder.closeOnTouch)
                    hide();
            }
        });
    }

    public void show() {
        // Only the custom layout is shown, so a builder without customView inflates resource 0 and
        // fails, while FancyShowCaseView falls back to its own title layout.
        View view = LayoutInflater.from(getContext()).inflate(builder.layoutResource, this, false);
        addView(view);
        ((ViewGroup) builder.activity.findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (builder.viewInflateListener != null)
            builder.viewInflateListener.onViewInflated(view);
    }

    public void hide() {
        removeView();
        if (builder.dismissListener != null)
            builder.dismissListener.onDismiss(null);
    }

    public void removeView() {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        View focus = builder.focusView;
        if (focus != null) {
            int[] at = new int[2];
            int[] own = new int[2];
            focus.getLocationInWindow(at);
            getLocationInWindow(own);
            RectF r = new RectF(at[0] - own[0], at[1] - own[1],
                    at[0] - own[0] + focus.getWidth(), at[1] - own[1] + focus.getHeight());
            if (builder.focusShape == FocusShape.CIRCLE)
                path.addCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2, Path.Direction.CW);
            else
                path.addRoundRect(r, 16, 16, Path.Direction.CW);
        }
        paint.setColor(builder.backgroundColor);
        canvas.drawPath(path, paint);
    }

    public static class Builder {
        private final Activity activity;
        private View focusView;
        // A dim black unless backgroundColor is given.
        private int backgroundColor = 0xCC000000;
        private int layoutResource;
        private OnViewInflateListener viewInflateListener;
        private boolean closeOnTouch = true;
        private FocusShape focusShape = FocusShape.CIRCLE;
        private DismissListener dismissListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            this.layoutResource = layoutResource;
            viewInflateListener = listener;
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            this.closeOnTouch = closeOnTouch;
            return this;
        }

        public Builder focusShape(FocusShape focusShape) {
            this.focusShape = focusShape;
            return this;
        }

        public Builder dismissListener(DismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
