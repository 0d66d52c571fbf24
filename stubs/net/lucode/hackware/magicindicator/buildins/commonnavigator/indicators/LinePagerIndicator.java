// Stand-in for MagicIndicator's line indicator (not published to a registry): a rounded line of the given colour and
// height, as wide as the title cell or, in MODE_EXACTLY, the given width.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_EXACTLY = 2;

    private final GradientDrawable line = new GradientDrawable();
    private int mode;
    private float lineHeight;
    private float lineWidth;

    public LinePagerIndicator(Context context) {
        super(context);
        setBackground(line);
    }

    public void setMode(int mode) {
        this.mode = mode;
        resize();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        resize();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        resize();
    }

    public void setRoundRadius(float roundRadius) {
        line.setCornerRadius(roundRadius);
    }

    /** Only the first colour is drawn. */
    public void setColors(Integer... colors) {
        line.setColor(colors[0]);
    }

    private void resize() {
        setLayoutParams(new LinearLayout.LayoutParams(
                mode == MODE_EXACTLY ? (int) lineWidth : LinearLayout.LayoutParams.MATCH_PARENT, (int) lineHeight));
    }
}
