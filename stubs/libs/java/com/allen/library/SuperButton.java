/* Stand-in for SuperButton of com.allen.library (library not served): a button without the default
 * button style whose setShape* values become a GradientDrawable background on setUseShape(). */
package com.allen.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

public class SuperButton extends AppCompatButton {
    private int solidColor;
    private int strokeColor;
    private int strokeWidthDp;
    private float cornersRadiusDp;

    public SuperButton(Context context) {
        this(context, null);
    }

    public SuperButton(Context context, AttributeSet attrs) {
        // No button style: tags of 20dp must not get the style's minimum sizes and padding.
        super(context, attrs, 0);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "gravity") == null) {
            setGravity(Gravity.CENTER);
        }
    }

    public SuperButton setShapeSolidColor(int color) {
        solidColor = color;
        return this;
    }

    public SuperButton setShapeStrokeColor(int color) {
        strokeColor = color;
        return this;
    }

    /** Width in dp. */
    public SuperButton setShapeStrokeWidth(int widthDp) {
        strokeWidthDp = widthDp;
        return this;
    }

    /** Radius in dp. */
    public SuperButton setShapeCornersRadius(float radiusDp) {
        cornersRadiusDp = radiusDp;
        return this;
    }

    public SuperButton setUseShape() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(solidColor);
        shape.setStroke(Math.round(strokeWidthDp * density), strokeColor);
        shape.setCornerRadius(cornersRadiusDp * density);
        setBackground(shape);
        return this;
    }
}
