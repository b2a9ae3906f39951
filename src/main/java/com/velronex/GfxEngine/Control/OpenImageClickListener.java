/*
 * On a dialog click, opens the file checked in the list view with an external viewer. The checked
 * position indexes the items array, the name is joined to the activity's save path with "/", and a
 * VIEW intent of type image/bmp is started.
 */
package com.velronex.GfxEngine.Control;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;

final class OpenImageClickListener implements DialogInterface.OnClickListener {
    private GfxCaptureActivity activity;
    private String[] items;
    private ListView listView;

    OpenImageClickListener(GfxCaptureActivity activity, String[] items, ListView listView) {
        this.activity = activity;
        this.items = items;
        this.listView = listView;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Nothing happens when items is null or empty, or when no row is checked.
        if (this.items != null && this.items.length != 0
            && ListView.INVALID_POSITION != this.listView.getCheckedItemPosition()) {
            Intent open = new Intent();
            open.setAction("android.intent.action.VIEW");
            open.setDataAndType(Uri.fromFile(new File(this.activity.savePath + "/" + this.items[this.listView.getCheckedItemPosition()])), "image/bmp");
            this.activity.startActivity(open);
        }
    }
}
