/*
 * Builds and shows a new dialog from the custom_dialog layout with a fixed title, text and alert
 * icon, using activity.activity as its context. Run it on the UI thread. No reference to the
 * dialog is kept, so it cannot be dismissed from here.
 */
package com.velronex.GfxEngine.Control;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronex.TrueSuiteMobile.R;

final class CustomDialogTask implements Runnable
{
    private GfxActivity activity;

    CustomDialogTask(GfxActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        Dialog myDialog = new Dialog(activity.activity);// Set the dialog's content view to the XML layout
        myDialog.setContentView(R.layout.custom_dialog);

        myDialog.setTitle("Custom Dialog Title");
        TextView textView = (TextView) myDialog.findViewById(R.id.dialog_text);
        textView.setText("Hello, this is a custom dialog!");
        ImageView imageView = (ImageView) myDialog.findViewById(R.id.dialog_image);
        imageView.setImageResource(android.R.drawable.ic_dialog_alert);

        myDialog.show();
    }
}
