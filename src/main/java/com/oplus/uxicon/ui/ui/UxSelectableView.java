/*
 * Draws a selectable theme tile in four layers: a thin default outline, an OutlineDrawable
 * selection ring, an icon drawable centred in the tile, and then the ImageView's own content. init
 * sizes everything from dimension resources and builds the paths, the outline and two alpha
 * animators, which share animatedAlpha and outlinePaint. Selection drives the animators from
 * onDraw, not from setSelected. setSelected(false) re-arms appearPending, and the next draw starts
 * the appear animator when the view is selected, or the disappear animator when it was selected
 * before. Each animation frame updates the outline alpha and invalidates, so drawing and animating
 * keep triggering each other until the animator ends.
 */
package com.oplus.uxicon.ui.ui;

import com.coloros.smartsidebar.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.PathParser;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import bc.c_2;
import bc.m_2;

import com.oplus.smartsidebar.utils.AttrColorUtil;

import outline.OutlineDrawable;


public class UxSelectableView extends ImageView {
    private static final String TAG = "UxSelectableView";
    /**
     * Cubic-bezier easing with control points (0.33, 0) and (0.67, 1), shared by both animators.
     */
    public static final PathInterpolator interpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public OutlineDrawable outline;
    public ValueAnimator appearAnimator;
    public Drawable background;
    public int iconSize = 138;
    public Rect iconBounds = new Rect();
    /**
     * Scales the inverse of animatedAlpha into outlinePaint's alpha: with 0.15, an animatedAlpha
     * of 0 gives (255 - 0) * 0.15 = 38 and 255 gives 0.
     */
    public float alphaFactor = 0.15f;
    public int themeSize = 156;
    public Rect themeBounds = new Rect();
    public Drawable drawable;
    public int drawableSize = 138;
    public boolean adaptive = false;
    /**
     * True while a selection still owes its appear animation; onDraw clears it when it starts that
     * animator and setSelected(false) sets it again.
     */
    public boolean appearPending = true;
    /**
     * Records that a draw saw the selected state, so the first unselected draw after it plays the
     * disappear animation once.
     */
    public boolean wasSelected = false;
    public Context context;
    public ValueAnimator disappearAnimator;
    /**
     * Flag value 7 combines anti-aliasing, bitmap filtering and dithering.
     */
    public Paint outlinePaint = new Paint(7);
    public Path maskPath;
    public Path outlinePath;
    /**
     * Latest value from whichever animator last ran, in the range 0 to 255.
     */
    public int animatedAlpha;
    public Matrix scaleMatrix = new Matrix();
    public Path scaledPath;
    public int strokeWidth;

    /**
     * Stroke width of the default outline drawn in onDraw; strokeWidth only sets that outline's
     * offset.
     */
    public float notSelectedStrokeWidth;
    public boolean outlineVisible = true;

    public UxSelectableView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UxSelectableView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        new Paint(7);
        this.maskPath = new Path();
        // Read from the same dimension as the shadow stroke used in init, so the offset applied in
        // onDraw matches the inset of outlinePath.
        this.strokeWidth = getResources().getDimensionPixelSize(R.dimen.ux_theme_shadow_stroke);
        this.notSelectedStrokeWidth = getResources().getDimensionPixelSize(R.dimen.ux_theme_shadow_not_selected);
        init(context);
    }

    /**
     * Its cancel listener zeroes the outline alpha and clears wasSelected; nothing happens when
     * the animator is null or idle.
     */
    public void cancelAppearAnimator() {
        ValueAnimator valueAnimator = this.appearAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.appearAnimator.cancel();
        }
    }

    public final void init(Context context) {
        this.context = context;
        setForceDarkAllowed(false);
        this.iconSize = getResources().getDimensionPixelSize(R.dimen.ux_icon_theme_size);
        this.themeSize = getResources().getDimensionPixelSize(R.dimen.theme_bg_size);
        // Same dimension as iconSize; setDrawable uses it to bound drawables for which c_2.a
        // reports true.
        this.drawableSize = context.getResources().getDimensionPixelSize(R.dimen.ux_icon_theme_size);
        this.iconBounds.set(0, 0, this.iconSize, this.iconSize);
        this.themeBounds.set(0, 0, this.themeSize, this.themeSize);
        int pathRadius = getResources().getDimensionPixelSize(R.dimen.ux_theme_path_radius);
        int shadowStroke = getResources().getDimensionPixelSize(R.dimen.ux_theme_shadow_stroke);
        int primaryColor = AttrColorUtil.getAttrColor(this.context, R.attr.couiColorPrimary);
        this.maskPath = PathParser.createPathFromPathData(getResources().getString(R.string.ux_icon_mask_recshape));
        m_2 roundRectUtil = m_2.c();
        // The outline square is one stroke smaller on each side so that, once onDraw shifts it by
        // strokeWidth, it sits inside the tile: with themeSize 156 and a 4 px stroke the side is
        // 148, spanning 4 to 152.
        float outlineSize = this.themeSize - (shadowStroke * 2);
        this.outlinePath = new Path(roundRectUtil.a(0.0f, 0.0f, outlineSize, outlineSize, pathRadius));
        // The OutlineDrawable covers the whole tile through themeBounds; the animators later drive
        // its alpha.
        this.outline = new OutlineDrawable(pathRadius, this.themeSize, shadowStroke, primaryColor);
        this.outline.setBounds(this.themeBounds);
        Bitmap.createBitmap(this.iconSize, this.iconSize, Bitmap.Config.ARGB_8888);
        new Canvas();
        this.scaledPath = new Path(this.maskPath);
        (this.scaleMatrix = new Matrix()).reset();
        // Scales the mask path data by iconSize / 150, e.g. 138 px gives 0.92, writing the result
        // into scaledPath and leaving maskPath unscaled.
        this.scaleMatrix.setScale(this.iconSize / 150.0f, this.iconSize / 150.0f);
        this.maskPath.transform(this.scaleMatrix, this.scaledPath);
        this.background = new ColorDrawable(Color.parseColor("#FFFBFBFB"));
        this.background.setBounds(0, 0, this.iconSize, this.iconSize);
        // Both animators are created once and reused, and onDraw calls isRunning on both, so they
        // must exist before the first draw.
        this.appearAnimator = createAppearAnimator();
        this.disappearAnimator = createDisappearAnimator();
    }

    public void setOutlineVisible(boolean visible) {
        this.outlineVisible = visible;
    }

    public void cancelDisappearAnimator() {
        ValueAnimator valueAnimator = this.disappearAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.disappearAnimator.cancel();
        }
    }

    /**
     * Fades the selection outline from 0 to 255 over 280 ms. On cancel the outline alpha is forced
     * to 0 and wasSelected is cleared, so a cancelled appear does not later trigger the disappear
     * animation.
     */
    public final ValueAnimator createAppearAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(280);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame stores the value, applies it to the outline, sets outlinePaint's
                // alpha to the inverse scaled by alphaFactor, and requests a redraw.
                UxSelectableView.this.animatedAlpha = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                UxSelectableView.this.outline.setOutlineAlpha(UxSelectableView.this.animatedAlpha);
                UxSelectableView.this.outlinePaint.setAlpha((int) ((255 - UxSelectableView.this.animatedAlpha) * UxSelectableView.this.alphaFactor));
                UxSelectableView.this.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                UxSelectableView.this.outline.setOutlineAlpha(0);
                UxSelectableView.this.outlinePaint.setAlpha((int) ((255 - UxSelectableView.this.animatedAlpha) * UxSelectableView.this.alphaFactor));
                UxSelectableView.this.wasSelected = false;
                UxSelectableView.this.invalidate();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                Log.d(UxSelectableView.TAG, "outLineAppearAnimator start --  ");
            }
        });
        return animator;
    }

    /**
     * Mirror of the appear animator, running from 255 to 0 over 150 ms; its cancel handler zeroes
     * the outline alpha but leaves wasSelected untouched.
     */
    public final ValueAnimator createDisappearAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(255, 0);
        animator.setDuration((long) 150);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                UxSelectableView.this.animatedAlpha = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                UxSelectableView.this.outline.setOutlineAlpha(UxSelectableView.this.animatedAlpha);
                UxSelectableView.this.outlinePaint.setAlpha((int) ((255 - UxSelectableView.this.animatedAlpha) * UxSelectableView.this.alphaFactor));
                UxSelectableView.this.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                UxSelectableView.this.outline.setOutlineAlpha(0);
                UxSelectableView.this.outlinePaint.setAlpha((int) ((255 - UxSelectableView.this.animatedAlpha) * UxSelectableView.this.alphaFactor));
                UxSelectableView.this.invalidate();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                Log.d(UxSelectableView.TAG, "outLineDisappearAnimator start --  ");
            }
        });
        return animator;
    }

    /**
     * After drawing the layers, compares the selection state with appearPending and wasSelected
     * and starts at most one animator per draw.
     */
    @Override
    public void onDraw(Canvas canvas) {
        this.scaledPath.reset();
        if (this.outlineVisible) {
            // Colour, style and width are reapplied on every draw; setColor also replaces the
            // paint's alpha with that of the colour resource.
            this.outlinePaint.setColor(this.context.getColor(R.color.theme_item_outline_default_color));
            this.outlinePaint.setStyle(Paint.Style.STROKE);
            this.outlinePaint.setStrokeWidth(this.notSelectedStrokeWidth);
            // Shifting by strokeWidth centres outlinePath, which was built one stroke smaller than
            // the tile; the reverse translate restores the canvas for the outline drawable.
            canvas.translate(this.strokeWidth, this.strokeWidth);
            canvas.drawPath(this.outlinePath, this.outlinePaint);
            canvas.translate(-this.strokeWidth, -this.strokeWidth);
        }
        this.outline.draw(canvas);
        canvas.save();
        Drawable icon = this.drawable;
        if (icon != null) {
            // Centres the icon in the tile, e.g. (156 - 138) / 2 = 9 px on each side.
            int iconOffset = (this.themeSize - this.iconSize) / 2;
            if (this.adaptive) {
                canvas.translate(iconOffset, iconOffset);
                this.drawable.draw(canvas);
                canvas.translate(-iconOffset, -iconOffset);
            } else {
                canvas.translate(iconOffset, iconOffset);
                this.drawable.draw(canvas);
                canvas.translate(-iconOffset, -iconOffset);
            }
        }
        canvas.restore();
        super.onDraw(canvas);
        if (isSelected()) {
            // The appear animation starts only once per selection and only when neither animator
            // is running; if one is running, this draw starts nothing.
            if (this.appearPending && !this.appearAnimator.isRunning() && !this.disappearAnimator.isRunning()) {
                this.appearAnimator.start();
                this.appearPending = false;
            }
            this.wasSelected = true;
        } else if (this.wasSelected && !this.appearAnimator.isRunning() && !this.disappearAnimator.isRunning()) {
            this.disappearAnimator.start();
            this.wasSelected = false;
        }
    }

    /**
     * Null is ignored, so the previous drawable stays. A drawable for which c_2.a reports true is
     * bounded to drawableSize, and any other to iconBounds. The view is not invalidated here.
     */
    public void setDrawable(Drawable newDrawable) {
        if (newDrawable != null) {
            this.drawable = newDrawable;
            this.adaptive = c_2.a(newDrawable);
            if (this.adaptive) {
                Drawable current = this.drawable;
                current.setBounds(0, 0, this.drawableSize, this.drawableSize);
                return;
            }
            newDrawable.setBounds(this.iconBounds);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Only deselection re-arms appearPending; for a selection, the animation itself starts
        // from the next onDraw.
        super.setSelected(selected);
        if (!selected) {
            this.appearPending = true;
        }
    }
}
