/*
 * Capture screen built on GfxActivity that handles show, hide, update and settext commands and
 * draws grayscale image bytes into an ImageView. An 'update' command carries only width and
 * height, so the inherited imageData must already hold the pixels. The options menu offers Exit, a
 * Setting dialog and an Open dialog. Both dialogs read the last SaveImage path from a fixed XML
 * file on external storage. documentToXml and saveXmlFile can turn a DOM tree into XML text and
 * write it to a file. onCreate releases the inherited session once the views are bound.
 */
package com.velronex.GfxEngine.Control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velronex.GfxEngine.logging.Logger;
import com.velronex.TrueSuiteMobile.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class GfxCaptureActivity extends GfxActivity {
    private TextView usageMessageView;
    private TextView appNameView;
    private ImageView fingerprintView;
    /**
     * Bound only when dialog 1 is first created, and onPrepareDialog for that dialog writes into
     * it.
     */
    EditText savePathEdit;
    private Spinner scaleSpinner;
    /**
     * Path read from the save file; it keeps its earlier value when the file is missing or fails
     * to parse.
     */
    String savePath;
    /**
     * Fixed save-file location, checked by the Open menu item and by both dialogs.
     */
    final String defaultPath = Environment.getExternalStorageDirectory() + "/am2_saveimage.xml";
    private DocumentBuilderFactory documentBuilderFactory = null;
    private DocumentBuilder documentBuilder = null;
    /**
     * Rebuilt on each read of the save file; holds the last tree parsed.
     */
    Document savedDocument = null;

    /**
     * Writes a node recursively. Text nodes become text. Other nodes become a start tag, then the
     * node value if present, then attributes, then children in order, then the end tag. Namespaces
     * are written empty. Serializer exceptions are printed and not rethrown, so documentToXml does
     * not see them.
     */
    private void writeNode( Node node, XmlSerializer serializer ) 
    {
        try 
        {
            if (node.getNodeType() == Node.TEXT_NODE) 
            {
                serializer.text( node.getNodeValue() );
            }
            else 
            {
                serializer.startTag( "", node.getNodeName() );
                String value = node.getNodeValue();
                if( value != null )
                {
                    serializer.text( value );
                }
                NamedNodeMap attrs = node.getAttributes();
                int nAttr = attrs.getLength();
                for( int i = 0; i < nAttr; i++ ) 
                {
                    Node attribute = attrs.item( i );
                    serializer.attribute( "", attribute.getNodeName(), attribute.getNodeValue() );
                }
                NodeList children = node.getChildNodes();
                int nChildren = children.getLength();
                for( int i = 0; i < nChildren; i++ )
                {
                    writeNode( children.item(i), serializer );
                } 
                serializer.endTag( "", node.getNodeName() );
            }
        } 
        catch( IllegalArgumentException e ) 
        {
            e.printStackTrace();
        }
        catch( IllegalStateException e ) 
        {
            e.printStackTrace();
        }
        catch( IOException e ) 
        {
            e.printStackTrace();
        }
    }



    // Draws the received grayscale image data; pixel value 0xc0 is drawn transparent.
    private void showFingerprintImage(String msg){
        Logger.logInfo("GfxCaptureActivity","Received: update '" + msg + "'");

        // Example: args "t 4 3" gives width 4 and height 3; a fourth token is allowed but unused,
        // and any other token count draws nothing. A non-numeric size throws
        // NumberFormatException, which dispatchCommand catches.
        String[] tokens = msg.split(" ");

        if (tokens.length == 3 || tokens.length == 4) {
            int width = Integer.valueOf(tokens[1].trim());
            int height = Integer.valueOf(tokens[2].trim());

            Logger.logInfo("GfxCaptureActivity","width = '" + Integer.toString(width)+ "height=" + Integer.toString(height));    
            // Bytes stored earlier by a what=1 message; null if none has arrived yet.
            byte[] data = imageData;
            // Rejects non-positive sizes, missing data, or fewer bytes than width*height. The
            // product is widened to long so large sizes cannot overflow int. Example: 200 x 300
            // needs at least 60000 bytes.
            if (width <= 0 || height <= 0 || data == null || (long) width * (long) height > data.length) {
                Logger.logWarning("GfxCaptureActivity", "Image size does not match image data");
                return;
            }
            // Example: width=4, height=3 gives a 4-pixel-wide, 3-row bitmap, and pixel (1,2) comes
            // from byte 2*4+1 = 9.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for(int y=0;y<height;y++){
                for(int x=0;x<width;x++){
                    // Masking with 0xff maps the signed byte to 0-255, so the 0xc0 test and the
                    // gray level work for bytes above 127.
                    int b = data[(y*width)+x] & 0xff;
                    if (0xc0 == b) {
                        bitmap.setPixel(x, y, Color.argb(0, 0, 0, 0));
                        }
                    else {    
                        // Other values become opaque gray with equal channels; for example, byte
                        // 0x40 gives rgb(64, 64, 64).
                        bitmap.setPixel(x, y, Color.rgb(b, b, b));
                        }
                }
            }

            fingerprintView.setImageBitmap(bitmap);
            // Forces the view to redraw with the new bitmap.
            fingerprintView.invalidate();
            
                
        }
        
   
        
    }
    
    /**
     * Overwrites the file with xmlstr using the platform default charset. Returns false if the
     * file cannot be opened or written. Try-with-resources closes both streams either way.
     */
    public static boolean saveXmlFile(
        String filename, String xmlstr)  
    {
        
        boolean saved = true;
        Logger.logInfo("GfxCaptureActivity","xmlstr = '" + xmlstr + "'");
        try (FileOutputStream fileStream = new FileOutputStream(filename, false);
                 OutputStreamWriter writer = new OutputStreamWriter(fileStream)) {
                 writer.write(xmlstr);
            }
        catch (FileNotFoundException ee)
        {
            Logger.logInfo("GfxCaptureActivity","FileNotFoundException'" + ee.getMessage() + "'");
            saved = false;
        } 
        catch (IOException eee)
        {
            Logger.logInfo("GfxCaptureActivity","IOException'" + eee.getMessage() + "'");
            saved = false;
        }
        return saved;
        
    }
    
    /**
     * Serializes the document's root element through writeNode after an XML declaration marked
     * UTF-8 and standalone. Failures raised outside writeNode are rethrown unchecked.
     */
    public final String documentToXml( Document doc )
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try
        {
            serializer.setOutput( writer );
            serializer.startDocument( "UTF-8", true );
            writeNode( doc.getDocumentElement(), serializer );
            serializer.endDocument();
            return writer.toString();
        }
        catch( Exception e )
        {
            throw new RuntimeException( e );
        }
    }


    @Override
    public final synchronized void onCommand(String name, String args) {
        if (name.equals("show")) {
		if (args.equals("please_swipe")) {
			usageMessageView.setText(R.string.capture_swipe);
		}
                Logger.logInfo("GfxCaptureActivity", "Received: show '"+ args + "'");
	}
        
        else if (name.equals("hide")) {
                if (args.equals("please_swipe")) {
                        usageMessageView.setText("");
                }
        }
        
        if (name.equals("update")) {
                showFingerprintImage(args);
        }

        if (name.equals("settext")) {
                            
                // An empty args string splits into one empty token, so tokens[0] always exists.
                String[] tokens = args.split(" ");            
                String sname = tokens[0].trim();
                
                Logger.logInfo("GfxCaptureActivity","Received: SetText '"+ args+  "'" + "sname=" + sname);
            
               if (sname.equals("appname") ) {
                            appNameView.setText("Capture");
                        }
            }
        super.onCommand(name, args);
    }

    @Override
	protected void onCreate(Bundle icicle) {
		// super.onCreate creates the server first; the session is released only after the views
		// that onCommand updates are bound.
		super.onCreate(icicle);
                setContentView(R.layout.app_capture);
                
                usageMessageView = (TextView) findViewById(R.id.usageMessage);
                appNameView = (TextView) findViewById(R.id.appname);
                fingerprintView = (ImageView) findViewById(R.id.fingerprint);
                getSession().release();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
            final AlertDialog dialog;
            switch (id) {
                    case 1:
                    // Inflated with no parent because the view is handed to the dialog builder.
                    View textEntryViewsetting = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry,null);
                    savePathEdit=(EditText)textEntryViewsetting.findViewById(R.id.savepath_edit);
                    scaleSpinner = (Spinner)textEntryViewsetting.findViewById(R.id.spinner_scale);
                    // Scale choices come from the scale array resource; selections go to
                    // ScaleSelectListener.
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.scale,android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    scaleSpinner.setAdapter(adapter);
                    scaleSpinner.setOnItemSelectedListener(new ScaleSelectListener(this));
                    dialog= new AlertDialog.Builder(GfxCaptureActivity.this)
                            .setTitle("setting")
                            .setView(textEntryViewsetting)
                            .setPositiveButton("OK", new SaveXmlClickListener(this))
                            .setNegativeButton("Cancel",new CaptureCancelListener(this))
                            .create();
                            break;
                    case 2:
                    final View textEntryViewopenimage = LayoutInflater.from(this).inflate(R.layout.alert_dialog_open_entry,null);
                    ListView imagelist = (ListView)textEntryViewopenimage.findViewById(R.id.imagelist_view);
                    // Keeps the path attribute of the last SaveImage element, so with several
                    // elements earlier paths are overwritten. Parse failures are swallowed and
                    // leave savePath as it was.
                    File savedXML = new File(defaultPath );
                    if(savedXML.exists()) {
                            try
                            {
                                documentBuilderFactory = DocumentBuilderFactory.newInstance();
                                documentBuilder = documentBuilderFactory.newDocumentBuilder();
                                savedDocument = documentBuilder.parse(savedXML);
                                Element root = savedDocument.getDocumentElement();
                                Node photoNode;
                                NodeList photoNodeList = root.getElementsByTagName("SaveImage");
                                for(int v = 0 ; v < photoNodeList.getLength();v++ ) {                                    
                                    photoNode = photoNodeList.item(v);
                                    savePath = ((Element) photoNode).getAttribute("path");
                                }
                            }catch(FileNotFoundException  ee)
                            {
                            }
                            catch(ParserConfigurationException pce)
                            {
                                //create DocumentBuilder fail 
                            }
                            catch (SAXException se) {
                                }
                            catch (IOException ie) {
                            }

                    }
                    // With no saved path, or one that can't be listed as a directory, there is no
                    // break, so control falls into default and no dialog is returned.
                    String[] files = savePath == null ? null : new File(savePath).list(new CaptureFileFilter(this) ) ;
                    if( files != null ) {
                            // Single-choice list; OpenImageClickListener gets the file names and
                            // the list so it can read the checked entry.
                            ArrayAdapter<String> fileListAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice,files);
                            imagelist.setAdapter(fileListAdapter);
                            imagelist.setItemsCanFocus(false);
                            imagelist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            dialog=new AlertDialog.Builder(GfxCaptureActivity.this)
                                    .setTitle("Open")
                                    .setView(textEntryViewopenimage)
                                    .setPositiveButton("OK", new OpenImageClickListener(this,files,imagelist))
                                    .setNegativeButton("Cancel", new CaptureNoOpListener(this))
                                    .create();
                            break;
                    }
                    default:
                            dialog = null;
                    break;
            }
            return dialog;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Item ids 2, 3 and 4 must match onOptionsItemSelected, and onPrepareOptionsMenu looks
            // up Open by id 4.
            menu.add( Menu.NONE, 2, Menu.NONE, "Exit");
            menu.add( Menu.NONE, 3, Menu.NONE, "Setting");
            menu.add( Menu.NONE, 4,Menu.NONE, "Open");
            return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
            boolean result;
            switch( item.getItemId() ) {
            case 2: // Exit
            // Posts #cancel to the server before finishing.
            injectCommand("#cancel");
            finish();
            result = true;
            break;
            case 3: // Setting
            // showDialog builds the dialog through onCreateDialog on first use and runs
            // onPrepareDialog before each showing.
            showDialog(1);
            result = true;
            break;
            case 4: // Open
            // Once dialog 2 is created and kept, its file list reflects the directory as it was at
            // that time.
            showDialog(2);
            result = true;
            break;
            default:
            result = super.onOptionsItemSelected(item);
            }
            return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
            // Checked each time the menu is shown, as the save file may have been written since the
            // menu was built. Open stays disabled while that file is missing.
            menu.findItem(4).setEnabled(new File(defaultPath).exists());
            return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPrepareDialog(int id,Dialog dialog) {
            switch(id) {
                    case 1:
                    File savedXML = new File(defaultPath );
                    if(savedXML.exists()) {                    
                            try
                            {
                                documentBuilderFactory = DocumentBuilderFactory.newInstance();
                                documentBuilder = documentBuilderFactory.newDocumentBuilder();
                                savedDocument = documentBuilder.parse(savedXML);
                                Element root = savedDocument.getDocumentElement();
                                Node photoNode;
                                NodeList photoNodeList = root.getElementsByTagName("SaveImage");
                                for(int s = 0 ; s < photoNodeList.getLength();s++ ) {
                                    photoNode = photoNodeList.item(s);
                                    savePath = ((Element) photoNode ).getAttribute("path");
                                }
                            }catch (FileNotFoundException e) {

                            }
                            catch(ParserConfigurationException pparaexc)
                            {
                                 //create DocumentBuilder fail 
                                }
                            catch (SAXException se) {
                                }
                            catch (IOException ie) {
                                }
                            // If parsing failed, this shows whatever path an earlier read left,
                            // which may be null.
                            savePathEdit.setText(savePath);
                            savePathEdit.setEnabled(true);
                    }         
                    else {
                            savePathEdit.setText("");
                            savePathEdit.setEnabled(false);
                    }
                    break;
            case 2:
            default:
            }
            super.onPrepareDialog(id, dialog);
    }
    
}
