/*
 * Clips itself to a rounded rectangle through its outline and loads photos in setImage. The
 * placeholder shows at once, and the file is requested through ConnectionsManager. The response is
 * decoded in the callback and posted to the UI thread. The location object is kept as the view's
 * tag and compared on arrival, so a late response for an earlier request is dropped. So is one
 * arriving after setImageResource has cleared the tag.
 */
package com.welrivia.ui.Components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.welrivia.messenger.AndroidUtilities;
import com.welrivia.tgnet.ConnectionsManager;
import com.welrivia.tgnet.TLRPC;

/**
 * A round image that shows its placeholder until the photo has been loaded from the servers.
 */
public class BackupImageView extends ImageView {

    private int roundRadius;

    public BackupImageView(Context context) {
        this(context, null);
    }

    public BackupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is read on every outline query, so setRoundRadius only has to
                // invalidate the outline.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), roundRadius);
            }
        });
        setClipToOutline(true);
    }

    public void setRoundRadius(int value) {
        roundRadius = value;
        // Makes the outline be rebuilt, so the new radius is used for clipping.
        invalidateOutline();
    }

    /** The filter, such as "50_50", names the size the photo is shown at. */
    public void setImage(final TLRPC.FileLocation location, String filter, Drawable placeholder) {
        setImageDrawable(placeholder);
        final Object request = location;
        // The tag marks the latest request; a later setImage on the same view replaces it.
        setTag(request);
        TLRPC.TL_upload_getFile req = new TLRPC.TL_upload_getFile();
        req.location = location;
        ConnectionsManager.getInstance().sendRequest(req, (response, error) -> {
            // On an error nothing changes and the placeholder stays.
            if (error == null) {
                byte[] bytes = ((TLRPC.TL_upload_file) response).bytes;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                AndroidUtilities.runOnUIThread(() -> {
                    // An identity check: only the same location object counts as the current
                    // request. A null bitmap, from bytes that could not be decoded, also leaves
                    // the placeholder.
                    if (getTag() == request && bitmap != null) {
                        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                    }
                });
            }
        });
    }

    @Override
    public void setImageResource(int resId) {
        // Clearing the tag keeps a photo still in flight from overwriting this resource.
        setTag(null);
        super.setImageResource(resId);
    }
}
