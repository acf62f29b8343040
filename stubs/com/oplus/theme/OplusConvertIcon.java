// Stand-in for the vendor theme engine's icon converter (com.oplus.theme.OplusConvertIcon): the icon
// is drawn into a bitmap of its own size (the stand-in applies no theme mask).
package com.oplus.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class OplusConvertIcon {
    private static int sUserId;

    private OplusConvertIcon() {
    }

    public static void initConvertIconForUser(Resources resources, int userId) {
        sUserId = userId;
    }

    public static Bitmap convertIconBitmap(Drawable icon, Resources resources, boolean isThirdPart) {
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }
}
