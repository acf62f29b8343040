/*
 * Draws a shape option whose foreground drawable can be clipped to a mask path. The constructor
 * reads the foreground drawable and an optional mask path string from layout attributes and hands
 * them to setupIcon, which sizes the bounds, scales the mask and allocates the mask bitmap. With a
 * mask, each draw renders the foreground into maskBitmap, fills the mask path with that bitmap
 * through a BitmapShader and strokes the path with strokePaint; without one, only the foreground
 * is drawn. strokePaint starts transparent, and the fade animators that callers start through the
 * getters drive its alpha. setMask swaps the mask at runtime.
 */
package com.oplus.uxicon.ui.ui;

import com.coloros.smartsidebar.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import androidx.core.graphics.PathParser;

import com.oplus.smartsidebar.utils.AttrColorUtil;


public class UxSquareShapeView extends ImageView {
    public static final PathInterpolator interpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public int iconSize = 150;
    public int maskSize = 150;
    public Rect bounds = new Rect();
    public ValueAnimator fadeInAnimator;
    public ValueAnimator fadeOutAnimator;
    public Drawable foregroundDrawable;
    public Path maskPath;

    /**
     * Scale applied to maskCanvas before the foreground is drawn into the bitmap.
     */
    public float scale = 1.0f;

    /**
     * Created lazily in updateMaskBitmap as an iconSize square in ARGB_8888, only once a mask path
     * exists, and reused on later draws.
     */
    public Bitmap maskBitmap = null;
    public Canvas maskCanvas = new Canvas();

    public Paint strokePaint;
    public Paint shaderPaint;
    public int strokeWidth = 4;
    /**
     * Field initializers run after the ImageView super constructor, so getResources() is already
     * usable here.
     */
    public int foregroundSize = getResources().getDimensionPixelSize(R.dimen.shape_foreground_size);
    public int backgroundSize = getResources().getDimensionPixelSize(R.dimen.shape_background_size);

    public UxSquareShapeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UxSquareShapeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Flag 1 gives the stroke anti-aliasing; flag 2 gives the shader fill bitmap filtering.
        strokePaint = new Paint(1);
        shaderPaint = new Paint(2);
        this.strokeWidth = getResources().getDimensionPixelSize(R.dimen.ux_shape_stroke_width);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.UxCustomAdaptiveIconView, defStyleAttr, 0);
        Drawable drawable = obtainStyledAttributes.getDrawable(R.styleable.UxCustomAdaptiveIconView_foreground_drawable);
        // Bounded to foregroundSize here, while setupIcon sets the view's bounds rect from
        // icon_mask_size.
        if (drawable != null) {
            drawable.setBounds(0, 0, this.foregroundSize, this.foregroundSize);
        }
        String string = obtainStyledAttributes.getString(R.styleable.UxCustomAdaptiveIconView_mask);
        if (string != null) {
            // The mask string is parsed as path data; without it no mask is set, and onDraw falls
            // back to drawForeground.
            setupIcon(drawable, PathParser.createPathFromPathData(string), getResources());
        } else {
            setupIcon(drawable, null, getResources());
        }
        obtainStyledAttributes.recycle();
        this.strokePaint.setColor(AttrColorUtil.getAttrColor(this.mContext, R.attr.couiColorPrimary));
        // setAlpha comes after setColor, which replaces the alpha, so the stroke stays hidden
        // until a fade-in runs.
        this.strokePaint.setAlpha(0);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        // The view is drawn in a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Overwrites iconSize and maskSize with icon_mask_size, tints the drawable, copies and scales
     * the path when one is given, and creates both animators.
     */
    public final void setupIcon(Drawable drawable, Path path, Resources resources) {
        int iconMaskSize = resources.getDimensionPixelSize(R.dimen.icon_mask_size);
        this.iconSize = iconMaskSize;
        this.maskSize = iconMaskSize;
        this.shaderPaint.setAntiAlias(true);
        this.bounds.set(0, 0, this.maskSize, this.maskSize);
        this.foregroundDrawable = drawable;
        if (drawable != null) {
            drawable.setTint(getResources().getColor(R.color.ux_oplus_custom_shape_normal));
        }
        if (path != null) {
            // Copying keeps the in-place transform in updateMaskBitmap from altering the caller's
            // path.
            this.maskPath = new Path(path);
            // updateMaskBitmap scales the path only when maskMatrix is non-null, so it is created
            // first.
            this.maskMatrix = new Matrix();
            updateMaskBitmap(this.bounds);
        }
        this.fadeInAnimator = createFadeInAnimator();
        this.fadeOutAnimator = createFadeOutAnimator();
    }

    public final ValueAnimator createFadeInAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(280);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                UxSquareShapeView.this.strokePaint.setAlpha(((Integer) valueAnimator.getAnimatedValue()).intValue());
                UxSquareShapeView.this.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                UxSquareShapeView.this.strokePaint.setAlpha(0);
                UxSquareShapeView.this.invalidate();
            }
        });
        return animator;
    }

    public final void drawForeground(Canvas canvas) {
        canvas.save();
        int sizeDiff = this.backgroundSize - this.foregroundSize;
        // Half the size difference minus the stroke width, e.g. ((156 - 150) >> 1) - 4 = -1,
        // shifts the drawable one pixel up and left.
        int offset = (sizeDiff >> 1) - this.strokeWidth;
        canvas.translate(offset, offset);
        Drawable drawable = this.foregroundDrawable;
        if (drawable != null) {
            drawable.draw(canvas);
        }
        canvas.translate(-offset, -offset);
        canvas.restore();
    }

    public ValueAnimator getFadeInAnim() {
        return this.fadeInAnimator;
    }

    public ValueAnimator getFadeOutAnim() {
        return this.fadeOutAnimator;
    }

    public final ValueAnimator createFadeOutAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(255, 0);
        animator.setDuration((long) 150);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                UxSquareShapeView.this.strokePaint.setAlpha(((Integer) valueAnimator.getAnimatedValue()).intValue());
                UxSquareShapeView.this.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                UxSquareShapeView.this.strokePaint.setAlpha(0);
                UxSquareShapeView.this.invalidate();
            }
        });
        return animator;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With a mask, the whole drawing is shifted by strokeWidth: the masked foreground, then
        // the stroke, then the ImageView content. Without a mask, only the foreground is drawn and
        // super.onDraw is not called.
        if (this.maskPath != null) {
            canvas.translate(this.strokeWidth, this.strokeWidth);
            drawMaskedForeground(canvas);
            canvas.drawPath(this.maskPath, this.strokePaint);
            canvas.translate(-this.strokeWidth, -this.strokeWidth);
            super.onDraw(canvas);
            return;
        }
        drawForeground(canvas);
    }

    /**
     * Null clears both the path and the matrix, which sends onDraw back to the unmasked branch; a
     * non-null path is copied, so refreshMask scales this view's own copy.
     */
    public void setMask(Path path) {
        if (path != null) {
            if (this.maskPath == null) {
                this.maskPath = new Path(path);
                this.maskMatrix = new Matrix();
            } else {
                this.maskPath = new Path(path);
            }
        } else {
            this.maskPath = null;
        }
        if (this.maskPath == null) {
            this.maskMatrix = null;
        }
        refreshMask();
    }

    public final void refreshMask() {
        // Rescales the current path and keeps or creates the bitmap, then requests a redraw so the
        // new mask shows.
        updateMaskBitmap(this.bounds);
        invalidate();
    }

    public final void drawMaskedForeground(Canvas canvas) {
        canvas.save();
        // Clears the pixels left in the bitmap the canvas already holds, so the foreground is not
        // layered over earlier content.
        this.maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.maskCanvas.setBitmap(this.maskBitmap);
        this.maskCanvas.scale(this.scale, this.scale);
        this.maskCanvas.save();
        int sizeDiff = this.backgroundSize - this.foregroundSize;
        this.maskCanvas.translate((sizeDiff >> 1) - this.strokeWidth, (sizeDiff >> 1) - this.strokeWidth);
        Drawable drawable = this.foregroundDrawable;
        if (drawable != null) {
            drawable.draw(this.maskCanvas);
        }
        this.maskCanvas.translate(-((sizeDiff >> 1) - this.strokeWidth), -((sizeDiff >> 1) - this.strokeWidth));
        this.maskCanvas.restore();
        // A new shader wraps the freshly drawn bitmap on each draw; CLAMP repeats the edge pixels
        // outside the bitmap's area.
        this.shaderPaint.setShader(new BitmapShader(this.maskBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        if (this.maskPath != null) {
            canvas.translate((sizeDiff >> 1) - this.strokeWidth, (sizeDiff >> 1) - this.strokeWidth);
            // Filling the mask path with the shader paint shows the foreground only inside the
            // path.
            canvas.drawPath(this.maskPath, this.shaderPaint);
            canvas.translate(-((sizeDiff >> 1) - this.strokeWidth), -((sizeDiff >> 1) - this.strokeWidth));
        }
        canvas.restore();
    }

    /**
     * Although declared after the constructors, it is set to null before any constructor body
     * runs, like every field initializer, so setupIcon's assignment is not undone.
     */
    public Matrix maskMatrix = null;

    public final void updateMaskBitmap(Rect rect) {
        Matrix matrix = this.maskMatrix;
        if (matrix != null && this.maskPath != null) {
            // Scales from path units of 150 to the bounds, e.g. 150 px bounds gives 1.0. The
            // transform rewrites maskPath in place, so each call compounds with earlier ones;
            // setupIcon and setMask supply a fresh copy before calling it.
            matrix.setScale(rect.width() / 150.0f, rect.height() / 150.0f);
            this.maskPath.transform(this.maskMatrix);
        }
        // The bitmap is allocated only once, sized by iconSize, and later calls do not resize it.
        if (this.maskPath != null && this.maskBitmap == null) {
            this.maskBitmap = Bitmap.createBitmap(this.iconSize, this.iconSize, Bitmap.Config.ARGB_8888);
        }
        // Drops the shader that refers to earlier bitmap content; drawMaskedForeground installs a
        // new one on each draw.
        this.shaderPaint.setShader(null);
    }
}
