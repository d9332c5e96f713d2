/*
 * Draws a filled circle in a colour picked from a fixed table by id, with up to two uppercase
 * initials centred on it in white. Both public setInfo overloads funnel into the private one. That
 * method sets the circle colour and the initials together, then invalidates the drawable so the
 * next draw shows them. Until setInfo runs, the initials are empty and the circle uses the paint's
 * default colour.
 */
package com.welrivia.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.welrivia.messenger.AndroidUtilities;
import com.welrivia.tgnet.TLRPC;

/**
 * A round avatar for a user or chat without a photo: its initials on a colour picked by its id.
 */
public class AvatarDrawable extends Drawable {

    private static final int[] COLORS = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String initials = "";

    public AvatarDrawable() {
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(AndroidUtilities.dp(18));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setInfo(TLRPC.User user) {
        if (user != null) {
            // The second initial comes from the last name, or from the username when there is no
            // last name.
            setInfo(user.id, user.first_name, user.last_name != null ? user.last_name : user.username);
        }
    }

    public void setInfo(TLRPC.Chat chat) {
        if (chat != null) {
            // Chats get a single initial, taken from the title.
            setInfo(chat.id, chat.title, null);
        }
    }

    private void setInfo(int id, String first, String second) {
        // Math.abs keeps the index non-negative for negative ids; for example, id 10 picks 10 % 7
        // = 3, the fourth of the seven colours.
        paint.setColor(COLORS[Math.abs(id) % COLORS.length]);
        StringBuilder builder = new StringBuilder();
        if (first != null && first.length() > 0) {
            // codePointAt takes a whole code point, so a character stored as a surrogate pair is
            // not split in half.
            builder.appendCodePoint(first.codePointAt(0));
        }
        if (second != null && second.length() > 0) {
            builder.appendCodePoint(second.codePointAt(0));
        }
        initials = builder.toString().toUpperCase();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is half the shorter side, so the circle fits inside bounds that are not
        // square.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
        // Subtracting half of descent plus ascent shifts the baseline so that the glyphs' vertical
        // middle sits on the centre.
        canvas.drawText(initials, bounds.exactCenterX(), bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter applies only to the circle; the initials keep their white paint.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
