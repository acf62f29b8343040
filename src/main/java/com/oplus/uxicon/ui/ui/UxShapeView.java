/*
 * Draws a shape option: a tinted foreground drawable centred in the tile and a stroked outline of
 * a shape path chosen by viewTag. The constructor reads viewTag and the foreground drawable from
 * layout attributes before calling init, which needs both. The outline paint starts fully
 * transparent. Callers fetch the fade-in and fade-out animators through the getters and start
 * them, and each frame sets the paint alpha and invalidates so that onDraw repaints the stroke.
 */
package com.oplus.uxicon.ui.ui;

import com.coloros.smartsidebar.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.oplus.smartsidebar.utils.AttrColorUtil;

import res.ShapePaths;

public class UxShapeView extends ImageView {
    public static final PathInterpolator interpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public int animatedAlpha;
    public Drawable background;
    public int backgroundSize = 156;
    public Rect bounds = new Rect();
    public ValueAnimator fadeInAnimator;
    public ValueAnimator fadeOutAnimator;
    public Drawable foregroundDrawable;
    public int foregroundSize = 150;
    public int gapWidth = 3;
    /**
     * Flag value 1 is anti-aliasing.
     */
    public Paint shapePaint = new Paint(1);
    public Path shapePath;
    public Matrix scaleMatrix = new Matrix();
    public Path sourcePath = new Path();
    public int strokeWidth = 4;
    /**
     * Selects the shape path that ShapePaths.createPath builds; read from the view_tag attribute.
     */
    public String viewTag = "";
    /**
     * Chooses in init between a white stroke scaled to the background and a primary-colour stroke
     * scaled to the foreground; init is the only place it is read.
     */
    public boolean whiteStroke = false;

    public UxShapeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UxShapeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Both attributes are read before init because init uses both; without a foreground
        // attribute the drawable is null and init's setBounds call throws.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.UxShapeView);
        this.viewTag = obtainStyledAttributes.getString(R.styleable.UxShapeView_view_tag);
        this.foregroundDrawable = obtainStyledAttributes.getDrawable(R.styleable.UxShapeView_foreground);
        obtainStyledAttributes.recycle();
        init(context);
    }

    public final void init(Context context) {
        setForceDarkAllowed(false);
        this.foregroundSize = getResources().getDimensionPixelSize(R.dimen.shape_foreground_size);
        this.backgroundSize = getResources().getDimensionPixelSize(R.dimen.shape_background_size);
        this.strokeWidth = getResources().getDimensionPixelSize(R.dimen.ux_shape_stroke_width);
        this.gapWidth = getResources().getDimensionPixelSize(R.dimen.ux_shape_gap_width);
        this.bounds.set(0, 0, this.foregroundSize, this.foregroundSize);
        Path path = ShapePaths.createPath(this.mContext, this.viewTag);
        this.sourcePath = path;
        // sourcePath and shapePath are the same object, so the in-place transform below scales
        // both.
        this.shapePath = path;
        this.foregroundDrawable.setBounds(this.bounds);
        this.foregroundDrawable.setTint(context.getColor(R.color.ux_oplus_custom_shape_normal));
        new Path(this.sourcePath);
        (this.scaleMatrix = new Matrix()).reset();
        this.background = new ColorDrawable(Color.parseColor("#FFFBFBFB"));
        this.background.setBounds(0, 0, this.foregroundSize, this.foregroundSize);
        if (this.whiteStroke) {
            this.shapePaint.setColor(Color.WHITE);
            // Fits the shape within the background size minus stroke and gap, e.g. (156 - 4 - 3) /
            // 150 ≈ 0.993.
            this.scaleMatrix.setScale((this.backgroundSize - this.strokeWidth - this.gapWidth) / 150.0f, (this.backgroundSize - this.strokeWidth - this.gapWidth) / 150.0f);
        } else {
            this.shapePaint.setColor(AttrColorUtil.getAttrColor(this.mContext, R.attr.couiColorPrimary));
            // Scales the path to the foreground size, e.g. 150 / 150 = 1.
            this.scaleMatrix.setScale(this.foregroundSize / 150.0f, this.foregroundSize / 150.0f);
        }
        // transform with no destination rewrites shapePath in place, once per init call.
        this.shapePath.transform(this.scaleMatrix);
        this.shapePaint.setStyle(Paint.Style.STROKE);
        // This call must follow setColor, which replaces the alpha; the stroke stays invisible
        // until the fade-in animator raises it.
        this.shapePaint.setAlpha(0);
        this.shapePaint.setStrokeWidth(this.strokeWidth);
        this.fadeInAnimator = createFadeInAnimator();
        this.fadeOutAnimator = createFadeOutAnimator();
    }

    /**
     * Fades the stroke alpha from 255 to 0 over 150 ms; cancelling forces the alpha to 0 instead
     * of keeping the value it had reached.
     */
    public final ValueAnimator createFadeOutAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(255, 0);
        animator.setDuration((long) 150);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                UxShapeView.this.animatedAlpha = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                UxShapeView.this.shapePaint.setAlpha(UxShapeView.this.animatedAlpha);
                UxShapeView.this.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                UxShapeView.this.shapePaint.setAlpha(0);
                UxShapeView.this.invalidate();
            }
        });
        return animator;
    }

    /**
     * Fades the stroke alpha from 0 to 255 over 280 ms; cancelling also sets 0, so an interrupted
     * fade-in hides the stroke.
     */
    public final ValueAnimator createFadeInAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(280);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                UxShapeView.this.animatedAlpha = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                UxShapeView.this.shapePaint.setAlpha(UxShapeView.this.animatedAlpha);
                UxShapeView.this.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                UxShapeView.this.shapePaint.setAlpha(0);
                UxShapeView.this.invalidate();
            }
        });
        return animator;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Half the size difference centres the foreground, e.g. (156 - 150) >> 1 = 3 px.
        int offset = (this.backgroundSize - this.foregroundSize) >> 1;
        canvas.translate(offset, offset);
        this.foregroundDrawable.draw(canvas);
        canvas.translate(-offset, -offset);
        canvas.restore();
        // The shape path gets its own offset of strokeWidth, independent of the foreground offset;
        // the ImageView's content is drawn last, on top.
        canvas.translate(this.strokeWidth, this.strokeWidth);
        canvas.drawPath(this.shapePath, this.shapePaint);
        canvas.translate(-this.strokeWidth, -this.strokeWidth);
        super.onDraw(canvas);
    }

    /**
     * Every call returns the same instance created in init; the caller must make sure both fades
     * do not run at the same time.
     */
    public ValueAnimator getFadeInAnim() {
        return this.fadeInAnimator;
    }

    public ValueAnimator getFadeOutAnim() {
        return this.fadeOutAnimator;
    }
}
