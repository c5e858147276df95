/*
 * A Drawable that paints a background shape and then a centered text string, sized to a square of
 * 130 density-independent pixels. Callers must call setText and one of the apply...Background
 * methods before drawing, because draw checks both with checkNotNull. setAlpha and setColorFilter
 * change only the text paint, not the background.
 */
package app.avatar;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.norroria.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public final class TextAvatarDrawable extends Drawable {
    public static final Companion Companion = new Companion(null);
    private final Context context;
    private Drawable background;
    private String text;
    private Paint paint;
    private int iconSize;

    public TextAvatarDrawable(Context context, int color) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        Paint paint = new Paint();
        this.paint = paint;
        paint.setColor(color);
        this.paint.setTextSize(120.0f);
        this.paint.setAntiAlias(true);
        this.paint.setFakeBoldText(true);
        // White text (-1) is the only color given a shadow layer.
        if (color == -1) {
            this.paint.setShadowLayer(20.0f, 0.0f, 0.0f, -7829368);
        }
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextAlign(Paint.Align.CENTER);
        // Unit 1 is dp, so 130 dp is converted to pixels for the current screen density. This size
        // serves as both the intrinsic size and the background bounds.
        this.iconSize = (int) TypedValue.applyDimension(1, 130.0f, context.getResources().getDisplayMetrics());
    }

    // Default-arguments constructor: when bit 2 of the mask is set, the text color defaults to white (-1).
    public TextAvatarDrawable(Context context, int color, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, (defaultsMask & 2) != 0 ? -1 : color);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public final Context getContext() {
        return this.context;
    }

    public final void applyPrimaryBackground(int color) {
        // Each call loads a fresh drawable and replaces the previous background. Its bounds are
        // fixed at the icon size, independent of this drawable's own bounds.
        Drawable drawable = ContextCompat.getDrawable(this.context, R.drawable.avatar_background_primary);
        this.background = drawable;
        Intrinsics.checkNotNull(drawable);
        int size = this.iconSize;
        drawable.setBounds(0, 0, size, size);
        Drawable background = this.background;
        Intrinsics.checkNotNull(background);
        // LIGHTEN blends in the given color so that, for opaque pixels, each channel takes the
        // lighter of the two values.
        background.setColorFilter(color, PorterDuff.Mode.LIGHTEN);
    }

    public final void applySecondaryBackground(int color) {
        Drawable drawable = ContextCompat.getDrawable(this.context, R.drawable.avatar_background_secondary);
        this.background = drawable;
        Intrinsics.checkNotNull(drawable);
        int size = this.iconSize;
        drawable.setBounds(0, 0, size, size);
        Drawable background = this.background;
        Intrinsics.checkNotNull(background);
        background.setColorFilter(color, PorterDuff.Mode.LIGHTEN);
    }

    public final void setText(String text) {
        this.text = text;
        // invalidateSelf asks any attached callback, such as a view, to redraw with the new text.
        invalidateSelf();
    }

    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Rect bounds = getBounds();
        Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
        Drawable drawable = this.background;
        Intrinsics.checkNotNull(drawable);
        drawable.draw(canvas);
        String text = this.text;
        Intrinsics.checkNotNull(text);
        // The baseline sits below the bounds center by a third of the font's recommended line
        // spacing, which centers the glyphs vertically. For example, a spacing of 141 px moves the
        // baseline down 47 px.
        canvas.drawText(text, 0, text.length(), (float) bounds.centerX(), ((float) bounds.centerY()) + (((float) this.paint.getFontMetricsInt((Paint.FontMetricsInt) null)) / 3.0f), this.paint);
    }

    public int getIntrinsicHeight() {
        return getIntrinsicWidth();
    }

    public int getIntrinsicWidth() {
        return this.iconSize;
    }

    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, because the background shape and the anti-aliased text
        // leave partly transparent pixels.
        return -3;
    }

    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
