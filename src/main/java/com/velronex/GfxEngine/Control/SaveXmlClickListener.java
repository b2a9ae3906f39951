/*
 * On a dialog click, copies the text of the save path field into the path attribute of every
 * SaveImage element under the saved document's root. It then serialises the document and writes it
 * to the activity's default path.
 */
package com.velronex.GfxEngine.Control;

import android.content.DialogInterface;

import com.velronex.GfxEngine.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class SaveXmlClickListener implements DialogInterface.OnClickListener {
    private GfxCaptureActivity activity;

    SaveXmlClickListener(GfxCaptureActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Without a saved document the click does nothing.
        if (this.activity.savedDocument != null) {
            Element docElem = this.activity.savedDocument.getDocumentElement();
            Logger.logInfo("GfxCaptureActivity", "#########root='" + docElem.getNodeName() + "'");
            NodeList nodeList = docElem.getElementsByTagName("SaveImage");
            // getElementsByTagName searches all descendants, so nested SaveImage elements are
            // updated too.
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node nd = nodeList.item(i);
                Logger.logInfo("GfxCaptureActivity", "#########nd='" + nd.getNodeName() + "'");
                ((Element) nd).setAttribute("path", this.activity.savePathEdit.getText().toString());
            }
            String xmlDoc = this.activity.documentToXml(this.activity.savedDocument);
            GfxCaptureActivity.saveXmlFile(this.activity.defaultPath, xmlDoc);
        }
    }
}
