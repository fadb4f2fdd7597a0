/*
 * Lets the user take a camera photo or pick a gallery image, shows it scaled to the screen in a
 * crop panel, and on "done" saves the cropped result as a PNG and opens EditActivity with its URI.
 * When a network is connected, onCreate starts a background download of an XML app list into
 * external storage and then a background parse of that file; the parse fills apkIds, appNames and
 * imageUrls, which ImageAdapter shows in a grid whose taps open store listings. The camera and
 * gallery buttons check write and then read storage permission before acting. For the camera, the
 * output file URI is kept in selectedImageUri, which survives activity recreation through the
 * saved instance state, so onActivityResult can read the photo.
 */
package com.dalladex.heromooch;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ChooseOption extends AppCompatActivity
{

    /**
     * Camera and gallery triggers; onCreate gives both the same pulse animation and
     * permission-gated click listeners.
     */
    ImageButton cameraButton, galleryButton;
    Bitmap bitmap;
    /**
     * Photo target set by openCamera before the camera starts, read back in onActivityResult on
     * SDK 20 and later, and carried across recreation under the "picUri" key.
     */
    private Uri selectedImageUri = null;
    /**
     * Read once at construction; it picks both the camera launch method and the matching branch in
     * onActivityResult, with KITKAT (19) as the dividing line.
     */
    int sdkVersion = Build.VERSION.SDK_INT;
    // for cropping
    RelativeLayout cropLayout;
    CropImageView cropImageView;
    Button freeSizeButton, squareButton, rotateButton, doneButton;

    /**
     * Shows the parsed app list through ImageAdapter; its adapter is set only after a successful
     * parse.
     */
    GridView gridView;

    AdView bannerAd;

    //camera
    private static final int CAMERA_REQUEST = 1888;

    //gallery
    private static final int IMAGE_GALLERY_REQUEST = 20;

    private static final int CHECK_PERMISSION_REQUEST_WRITE_STORAGE = 51;

    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    private static final String FOLDER_NAME = "photoedit/imageview/";

    String manufacturer;
    String extraText = null;
    /**
     * Shown from the start of onCreate and hidden only once the grid adapter is set, so it stays
     * up when offline or when parsing fails.
     */
    RelativeLayout noInternetLayout;

    Animation pulseAnimation;

    /**
     * Base angle for the rotate button, which adds 90 to it.
     */
    int rotationAngle = 0;
    Context context = this;

    TextView infoText;

    /**
     * Remote XML app list fetched by DownloadurlTask.
     */
    String xmlUrl = "http://www.promo-feed.example/ftp/startad_version1.xml";

    /**
     * Set to true in onRequestPermissionsResult when the write-storage request is granted.
     */
    boolean storagePermissionGranted = false;

    /**
     * Background task that copies the XML at xmlUrl into a fixed-name file in the external storage
     * root, replacing any earlier copy. Its result is null in every case, and the empty callbacks
     * do no work on the UI thread.
     */
    public class DownloadurlTask extends AsyncTask {

        private void onPostDownload() {

        }

        /**
         * downloading the ad list from the given URL into external storage
         */
        private URLConnection downloadFile() {
            // Malformed-URL and I/O errors are printed and swallowed, so a failed download leaves
            // whatever file state the failure left behind, and ReadUrlTask then parses that or
            // fails to open it.
            try {
            URL url = new URL(xmlUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            File storageDir = Environment.getExternalStorageDirectory();
            File file = new File(storageDir, "2131623975chooseOptad.xml");
            // An earlier copy is removed before the new one is created; whether deletion worked is
            // only logged.
            if(file.exists()) {
                boolean deleted =  file.delete();
                if(deleted){
                    System.out.println("file Deleted :");

                } else{
                    System.out.println("file not Deleted :");
                }
            }
            file.createNewFile();
            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            // Copies in chunks of up to 1024 bytes; the loop ends when read reports -1 at end of
            // stream or returns no bytes.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
            }
            fileOutput.close();
            inputStream.close();
            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
        @Override
        protected Object doInBackground(Object[] params) {
            return downloadFile();
        }

        @Override
        protected void onPostExecute(Object result)
        {

        }
        
        @Override
        protected void onPreExecute() {
        }

    }

    /**
     * Parallel arrays indexed by grid position: null until parseXml allocates them, then one slot
     * per application element, filled in onPostExecute.
     */
    String[] apkIds = null, appNames = null, imageUrls = null;


    /**
     * Background task that parses the downloaded file into a NodeList of application elements and
     * allocates the three arrays to match; onPostExecute, on the UI thread, pulls each element's
     * text into those arrays and then attaches the grid adapter.
     */
    public class ReadUrlTask extends AsyncTask {

        /**
         * parsing the downloaded ad list from external storage
         *
         * @return the application nodes, or null on failure
         */

        private NodeList parseXml()
        {
            // Stays null when anything below throws, and null is what onPostExecute then receives.
            NodeList nl = null;
            try {
                //load local external storage
                File storageDir = Environment.getExternalStorageDirectory();
                File file = new File(storageDir, "2131623975chooseOptad.xml");

                //get file path
                String str = file.getPath();
                InputStream istr = new FileInputStream(str);

                DocumentBuilderFactory dbf
                        = DocumentBuilderFactory.newInstance();
                DocumentBuilder db
                        = dbf.newDocumentBuilder();
                // external entities resolve to empty input
                db.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                InputSource is
                        = new InputSource(istr);
                Document doc
                        = db.parse(is);
                istr.close();
                // Merging adjacent text nodes makes item(0) of each child element hold that
                // element's full text, which the extraction loop relies on.
                doc.getDocumentElement().normalize();
                // Get a list of all application elements
                nl = doc.
                        getElementsByTagName(
                                "application");
                System.out.println("Node"+nl.getLength());
                // Sized here from the element count so every index lines up with one application
                // element; an XML file with no application elements gives zero-length arrays and
                // an empty grid.
                apkIds=new String[nl.getLength()];
                appNames=new String[nl.getLength()];
                imageUrls=new String[nl.getLength()];

            } catch (Exception e) {
                // Covers a missing file, malformed XML and parser setup errors; returning null
                // makes onPostExecute throw on nl.getLength(), which its catch absorbs, leaving
                // the no-internet panel visible.
                System.out.println("XML Pasing Excpetion = " + e);
                return null;
            }
            return nl;
        }
        /**
         * after parsing data populate a list
         *
         * @param nl Nodelist of application elements
         */
        private void populateList(NodeList nl)
        {
            // Same extraction and grid setup as onPostExecute: for each application element it
            // takes the first text node of its first apkid, appname and imageurl children.
            try {
                for (int i = 0; i < nl.getLength(); i++) {
                    // get the apkIds element
                    Element internalElement = (Element) nl.item(i);
                    NodeList n2 = internalElement.getElementsByTagName("apkid");
                    Element namenl1 = (Element) n2.item(0);
                    NodeList nameitem1 = namenl1.getChildNodes();
                    String value1 = nameitem1.item(0).getNodeValue();


                    apkIds[i] = value1;
                    System.out.println("+++++value1" + apkIds.length);
                    NodeList n3 =
                            internalElement.
                                    getElementsByTagName("appname");
                    Element namenl2 =
                            (Element) n3.item(0);
                    NodeList nameitem2 =
                            namenl2.getChildNodes();
                    String value2
                            = nameitem2.
                            item(0).getNodeValue();


                    appNames[i] = value2;
                    System.out.println("++++++value2" + appNames.length);
                    NodeList n4 =
                            internalElement.
                                    getElementsByTagName("imageurl");
                    Element namenl3 =
                            (Element) n4.item(0);
                    NodeList nameitem3 =
                            namenl3.getChildNodes();
                    String value3
                            = nameitem3.
                            item(0).getNodeValue();


                    imageUrls[i] = value3;
                    System.out.println("+++++++++++value3" + imageUrls.length);
                }

                if(apkIds==null||imageUrls==null||appNames==null)
                {
                    noInternetLayout.setVisibility(View.VISIBLE);

                }else {

                    noInternetLayout.setVisibility(View.INVISIBLE);
                    gridView.setAdapter(new ImageAdapter(ChooseOption.this));
                }
            }catch(Exception e)
            {
            }

        }
        @Override
        protected Object doInBackground(Object[] params) {
            return parseXml();
        }

        /**
         * Each application element needs apkid, appname and imageurl children with text; a missing
         * one makes item(0) null, the following call throws, and the empty catch stops processing
         * with earlier slots filled and no adapter set. A null result from parseXml ends the same
         * way.
         */
        @Override
        protected void onPostExecute(Object result)
        {
            NodeList nl = (NodeList) result;
            try {
                // Element i fills slot i of all three arrays, so a grid position refers to the
                // same app in each.
                for (int i = 0; i < nl.getLength(); i++) {
                    // get the apkIds element
                    Element internalElement = (Element) nl.item(i);
                    NodeList n2 = internalElement.getElementsByTagName("apkid");
                    Element namenl1 = (Element) n2.item(0);
                    NodeList nameitem1 = namenl1.getChildNodes();
                    String value1 = nameitem1.item(0).getNodeValue();


                    apkIds[i] = value1;
                    System.out.println("+++++value1" + apkIds.length);
                    NodeList n3 =
                            internalElement.
                                    getElementsByTagName("appname");
                    Element namenl2 =
                            (Element) n3.item(0);
                    NodeList nameitem2 =
                            namenl2.getChildNodes();
                    String value2
                            = nameitem2.
                            item(0).getNodeValue();


                    appNames[i] = value2;
                    System.out.println("++++++value2" + appNames.length);
                    NodeList n4 =
                            internalElement.
                                    getElementsByTagName("imageurl");
                    Element namenl3 =
                            (Element) n4.item(0);
                    NodeList nameitem3 =
                            namenl3.getChildNodes();
                    String value3
                            = nameitem3.
                            item(0).getNodeValue();


                    imageUrls[i] = value3;
                    System.out.println("+++++++++++value3" + imageUrls.length);
                }

                // After a successful parse all three arrays were allocated in parseXml, so this
                // reaches the else branch that hides the panel and attaches the adapter.
                if(apkIds==null||imageUrls==null||appNames==null)
                {
                    noInternetLayout.setVisibility(View.VISIBLE);

                }else {

                    noInternetLayout.setVisibility(View.INVISIBLE);
                    gridView.setAdapter(new ImageAdapter(ChooseOption.this));
                }
            }catch(Exception e)
            {
            }
        }

        @Override
        protected void onPreExecute() {
        }

    }
    /**
     * Returns true when read permission is already held or the device is below M, where storage
     * permissions are granted at install. Otherwise it fires the runtime request and returns
     * false, so the caller's action does not run now and the user must tap again after granting.
     * This request code has no case in onRequestPermissionsResult, so a denial here shows nothing.
     */
    private boolean checkPermissionReadExtStorage(int permissionCode)
    {
        int sdk = Build.VERSION.SDK_INT;
        boolean status = false;

        if (sdk >= Build.VERSION_CODES.M) {
            int result1 = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            //if permission Granted
            if (result1 == PackageManager.PERMISSION_GRANTED) {
                status = true;
            } else {
                status = false;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionCode);
            }
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Works like the read check but for write permission; its request code is the one
     * onRequestPermissionsResult handles, showing a snackbar on denial.
     */
    private boolean checkPermissionWriteExtStorage(int permissionCode)
    {
        int sdk = Build.VERSION.SDK_INT;
        boolean status = false;

        if (sdk >= Build.VERSION_CODES.M) {
            int result2 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            //Camera and gallery Permission
            if (result2 == PackageManager.PERMISSION_GRANTED) {
                status = true;
            } else {
                status = false;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);
            }
        } else {
            status = true;
        }
        return status;

    }


    /**
     * Starts the capture with no output file, so the picture must come back through the result
     * intent's data; used on SDK 19 and below.
     */
    public void Camera(View view)
    {

        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo reports CONNECTED; a missing
     * service, a null array or no connected network gives false.
     */
    public Boolean isConnectingToInternet()
    {
        ConnectivityManager connectivity =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }

    /**
     * Fits the bitmap inside newWidth x newHeight while keeping its aspect ratio by scaling both
     * sides by the smaller of the two ratios. Example: 4000x3000 into 1080x1770 gives ratios 0.27
     * and 0.59, so 0.27 wins and the result is 1080x810. Sizes are truncated by the int casts, and
     * an exact size match skips the ratio step.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int newWidth, int newHeight)
    {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        if (srcHeight != newHeight || srcWidth != newWidth)
        {
            float widthRatio = ((float) newWidth) / ((float) srcWidth);
            float heightRatio = ((float) newHeight) / ((float) srcHeight);
            float ratio;
            if (widthRatio < heightRatio) {
                ratio = widthRatio;
            } else {
                ratio = heightRatio;
            }
            newHeight = (int) (srcHeight * ratio);
            newWidth = (int) (srcWidth * ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Three paths lead to the same scale-and-show steps: a camera result on SDK 19 and below reads
     * the intent's URI, a camera result on SDK 20 and up reads selectedImageUri, and a gallery
     * result reads the intent's URI. Cancelled results and other request codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK)
        {
            // The returned intent carries the photo's URI on this path because Camera starts the
            // capture without an output file.
            if (sdkVersion <= Build.VERSION_CODES.KITKAT)
            {
                Uri uri = intent.getData();
                InputStream input = null;
                if (uri != null)
                {
                    try
                    {
                        try
                        {
                            input = getContentResolver().openInputStream(uri);
                        } catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        bitmap = BitmapFactory.decodeStream(input);
                        if (input != null)
                        {
                            input.close();
                        }

                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        int screenwidth = metrics.widthPixels;
                        int screenheight = metrics.heightPixels;

                        // 50 dp in pixels, e.g. 150 px at density 3.0; it is taken off the screen
                        // height so the fitted image is shorter than the full screen.
                        int density = (int) (50 * getResources().getDisplayMetrics().density);

                        // Null decodes and images of 10 px or less on a side are skipped without
                        // any message, and the crop panel stays hidden.
                        if (bitmap != null && bitmap.getWidth() > 10 && bitmap.getHeight() > 10)
                        {
                            screenheight = screenheight - density;
                            bitmap = resizeImageToNewSize(bitmap, screenwidth, screenheight);


                            cropLayout.setVisibility(View.VISIBLE);
                            // The crop view is sized to the scaled bitmap so it matches the image
                            // exactly.
                            cropImageView.getLayoutParams().width = bitmap.getWidth();
                            cropImageView.getLayoutParams().height = bitmap.getHeight();

                            System.out.println("###################" + bitmap.getWidth() + " ### " + bitmap.getHeight());
                            cropImageView.setImageBitmap(bitmap);
                            // The 5:5 ratio only takes effect when square mode fixes it; each new
                            // image starts in free-size mode, and the button colors mark that
                            // mode.
                            cropImageView.setAspectRatio(5, 5);
                            cropImageView.setFixedAspectRatio(false);
                            squareButton.setTextColor(Color.parseColor("#000000"));
                            freeSizeButton.setTextColor(Color.parseColor("#03A9F4"));
                        }
                    }catch (Exception e)
                    {
                        // Any failure while opening, decoding, closing or laying out the image
                        // ends here with a short toast.
                        Toast.makeText(context, "Incompatible image", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (sdkVersion >= Build.VERSION_CODES.KITKAT_WATCH && requestCode == CAMERA_REQUEST && resultCode == RESULT_OK)
            {
                if (selectedImageUri != null)
                {
                    try
                    {
                        InputStream input = null;
                        try
                        {
                            input = getContentResolver().openInputStream(selectedImageUri);
                        } catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        bitmap = BitmapFactory.decodeStream(input);
                        if (input != null)
                        {
                            input.close();
                        }

                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        int screenwidth = metrics.widthPixels;
                        int screenheight = metrics.heightPixels;
                        int density = (int) (50 * getResources().getDisplayMetrics().density);

                        if (bitmap != null && bitmap.getWidth() > 10 && bitmap.getHeight() > 10) {
                            screenheight = screenheight - density;
                            bitmap = resizeImageToNewSize(bitmap, screenwidth, screenheight);


                            cropLayout.setVisibility(View.VISIBLE);
                            cropImageView.getLayoutParams().width = bitmap.getWidth();
                            cropImageView.getLayoutParams().height = bitmap.getHeight();

                            System.out.println("###################" + bitmap.getWidth() + " ### " + bitmap.getHeight());
                            cropImageView.setImageBitmap(bitmap);
                            cropImageView.setAspectRatio(5, 5);
                            cropImageView.setFixedAspectRatio(false);
                            squareButton.setTextColor(Color.parseColor("#000000"));
                            freeSizeButton.setTextColor(Color.parseColor("#03A9F4"));
                        }
                    }catch(Exception e)
                    {
                        Toast.makeText(context, "Incompatible image", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }
        else if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK)
        {
            // The picker's chosen image arrives as the result intent's data; a null URI does
            // nothing.
            Uri uri = intent.getData();
            if (uri != null)
            {
                try
                {
                    InputStream input = null;
                    try
                    {
                        input = getContentResolver().openInputStream(uri);
                    }
                    catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    bitmap = BitmapFactory.decodeStream(input);
                    if (input != null)
                    {
                        input.close();
                    }

                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int screenwidth = metrics.widthPixels;
                    int screenheight = metrics.heightPixels;
                    int density = (int) (50 * getResources().getDisplayMetrics().density);

                    if (bitmap != null && bitmap.getWidth() > 10 && bitmap.getHeight() > 10)
                    {
                        screenheight = screenheight - density;
                        bitmap = resizeImageToNewSize(bitmap, screenwidth, screenheight);
                        cropLayout.setVisibility(View.VISIBLE);
                        cropImageView.getLayoutParams().width = bitmap.getWidth();
                        cropImageView.getLayoutParams().height = bitmap.getHeight();

                        System.out.println("###################" + bitmap.getWidth() + " ### " + bitmap.getHeight());

                        cropImageView.setImageBitmap(bitmap);

                        cropImageView.setAspectRatio(5, 5);
                        cropImageView.setFixedAspectRatio(false);
                        squareButton.setTextColor(Color.parseColor("#000000"));
                        freeSizeButton.setTextColor(Color.parseColor("#03A9F4"));
                    }
                }catch (Exception e)
                {
                    Toast.makeText(context, "Incompatible image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The first back press closes an open crop panel instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (cropLayout.getVisibility() == View.VISIBLE) {
            cropLayout.setVisibility(View.INVISIBLE);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up a full-screen window, binds views, starts the app-list fetch, and wires the grid,
     * the camera and gallery buttons, the crop controls and the banner ad. The crop panel is
     * looked up after the camera and gallery listeners are attached, but those listeners only run
     * on a later click.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_choose_option);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        cameraButton = (ImageButton) findViewById(R.id.camera);
        galleryButton = (ImageButton) findViewById(R.id.gallery);
        gridView=(GridView)findViewById(R.id.gridView1);

        noInternetLayout=(RelativeLayout)findViewById(R.id.rel_noInternet);
        freeSizeButton = (Button) findViewById(R.id.free_size);
        squareButton = (Button) findViewById(R.id.square);
        rotateButton = (Button) findViewById(R.id.rotate);
        doneButton = (Button) findViewById(R.id.done);

        infoText=(TextView)findViewById(R.id.text2);

        manufacturer = Build.MANUFACTURER;
        System.out.println("manufacturer" + manufacturer);
        // Visible until ReadUrlTask sets the grid adapter, so it stays when offline or when
        // parsing fails.
        noInternetLayout.setVisibility(View.VISIBLE);
        // Returns right away; the grid is filled later on the UI thread by
        // ReadUrlTask.onPostExecute.
        parseUrl();



        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try{
                    // Tries the market: scheme first and falls back to the web listing when no
                    // activity can handle it; the position indexes apkIds filled by the parse.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+apkIds[position])));
                }catch (ActivityNotFoundException ex)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="+apkIds[position])));
                }
            }
        });
        // One Animation instance drives both buttons.
        pulseAnimation= AnimationUtils.loadAnimation(this,R.anim.heartpulseanimation);
        cameraButton.startAnimation(pulseAnimation);
        galleryButton.startAnimation(pulseAnimation);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE))
                {
                    if(checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)){
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        // The two conditions split at SDK 19/20 and cover every version, matching
                        // the branches in onActivityResult.
                        if (sdkVersion <= Build.VERSION_CODES.KITKAT)
                        {
                            Camera(v);
                        }
                        else if (sdkVersion >= Build.VERSION_CODES.KITKAT_WATCH) {
                            openCamera(v);
                        }
                    }
                }

            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE))
                {
                    if(checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)){
                        openGallery(v);
                    }
                }

            }
        });


        // for cropping functionality
        cropLayout = (RelativeLayout) findViewById(R.id.Crop_Activity);
        // Hidden until onActivityResult loads an image into it.
        cropLayout.setVisibility(View.INVISIBLE);
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);


        // Free size is the initial mode, marked by the highlight color.
        freeSizeButton.setTextColor(Color.parseColor("#03A9F4"));

        findViewById(R.id.free_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cropImageView.setFixedAspectRatio(false);
                squareButton.setTextColor(Color.parseColor("#000000"));
                freeSizeButton.setTextColor(Color.parseColor("#03A9F4"));

            }
        });

        findViewById(R.id.square).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks the crop frame to the aspect ratio set when the image was loaded (5:5,
                // square).
                cropImageView.setFixedAspectRatio(true);
                squareButton.setTextColor(Color.parseColor("#03A9F4"));
                freeSizeButton.setTextColor(Color.parseColor("#000000"));
            }
        });

        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the button for 100 ms as tap feedback, then restores black.
                rotateButton.setTextColor(Color.parseColor("#03A9F4"));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        rotateButton.setTextColor(Color.parseColor("#000000"));
                    }
                }, 100);
                // angle is rotationAngle plus 90, e.g. 90 while rotationAngle is 0; it is passed
                // to the crop view's rotateImage.
                int angle = rotationAngle + 90;
                if (rotationAngle == 360)
                    rotationAngle = 0;
                cropImageView.rotateImage(angle);

            }
        });

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneButton.setTextColor(Color.parseColor("#03A9F4"));
                Handler handler = new Handler();
                // Cropping, saving and starting EditActivity run 150 ms later on the main thread,
                // after the highlight color is set.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap croppedImage = cropImageView.getCroppedImage();
                        // Returns null when the cropped bitmap is null or recycled or the PNG
                        // write fails; that case shows a toast instead of opening the editor.
                        Uri img_uri = saveBitmap(croppedImage);

                        if (img_uri != null) {
                            Intent intent = new Intent(ChooseOption.this, EditActivity.class);
                            // The URI is passed as a string under the "img_uri" key.
                            intent.putExtra("img_uri", img_uri.toString());

                            startActivity(intent);
                        } else {
                            Toast.makeText(ChooseOption.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                        }
                        // Runs on both the success and failure paths, so the panel closes either
                        // way.
                        cropLayout.setVisibility(View.INVISIBLE);
                        doneButton.setTextColor(Color.parseColor("#000000"));
                    }
                }, 150);


            }
        });
        // Loads a banner ad; the listener only logs the failure code.
        bannerAd = (AdView) findViewById(R.id.bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                System.out.println("on adfailedtoload"+ i);

            }

            @Override
            public void onAdOpened()
            {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Frees the ad view before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Only the write-storage request code is handled. A grant sets storagePermissionGranted; a
     * denial or empty result shows an indefinite snackbar whose ENABLE action opens this app's
     * system settings page in a new task kept out of history and recents.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case CHECK_PERMISSION_REQUEST_WRITE_STORAGE:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Environment.getExternalStorageDirectory().canWrite();
                    storagePermissionGranted = true;
                }
                else
                {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "App Requires Storage Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE)
                            .setAction("ENABLE", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            });
                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    // The snackbar's text view is looked up by the design library's snackbar_text
                    // id to recolor it white.
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
                break;
            }
        }
    }

    /**
     * Restores the camera target so a photo taken while the activity was recreated can still be
     * found in onActivityResult.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedImageUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("picUri", selectedImageUri);
    }

    /**
     * Sends the capture to a file in the external storage root named by the current time in
     * milliseconds, e.g. 1700000000000.jpeg. The URI is stored before launching so the result
     * handler can open the file.
     */
    public void openCamera(View view)
    {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        String format = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            new File(Environment.getExternalStorageDirectory(), FOLDER_NAME + File.separator + format + ".jpeg");
        else
            new File(getCacheDir(), FOLDER_NAME + File.separator + format + ".jpeg");

        File photo = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpeg");
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        selectedImageUri = Uri.fromFile(photo);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    /**
     * Lets the user choose any image type through a chooser; the selection comes back with
     * IMAGE_GALLERY_REQUEST.
     */
    public void openGallery(View view)
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), IMAGE_GALLERY_REQUEST);
    }


    /**
     * Offline, nothing is started and the no-internet panel stays.
     */
    public void parseUrl()
    {
        if (isConnectingToInternet())
        {
            System.out.println("++++++++Entered");
            // AsyncTask.execute queues tasks on one serial executor on current platform versions,
            // so the parse starts after the download finishes.
            new DownloadurlTask().execute();
            new ReadUrlTask().execute();
        }
    }

    /**
     * Grid adapter backed by the activity's three parsed arrays; the item count is apkIds.length,
     * so the adapter must only be created after parseXml allocated them.
     */
    public class ImageAdapter extends BaseAdapter {

        LayoutInflater inflater=null;

        public class Holder{
            ImageView thumbnailView;
            TextView titleText;
            RelativeLayout shapeLayout;
        }
        private Context context;
        public ImageAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount() {
            return apkIds.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Reuses convertView when given one but looks up its child views again on every call. The
         * title comes from appNames, and Picasso loads imageUrls[position] into the thumbnail,
         * showing the placeholder until it arrives and scaling it to fit inside the view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final View itemView;
            if (convertView == null)
            {
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.gridimagelist, null);
            } else
            {
                itemView = convertView;
            }
            Holder holder=new Holder();
            holder.shapeLayout=(RelativeLayout)itemView.findViewById(R.id.layout_shape);
            holder.thumbnailView=(ImageView)itemView.findViewById(R.id.imageView1);
            holder.titleText=(TextView)itemView.findViewById(R.id.textView1);
            holder.titleText.setText(appNames[position]);
            Picasso.with(this.context)
                    .load(imageUrls[position])
                    .placeholder(R.drawable.ad_logo)
                    .fit()
                    .centerInside()
                    .into(holder.thumbnailView);

            return itemView;
        }

    }

    public Uri saveBitmap(Bitmap bitmap)
    {
        Uri iUri = null;

        File myDir = new File(Environment.getExternalStorageDirectory() + "/HeroMooch/Temp");
        if (myDir.isDirectory())
        {
            String[] children = myDir.list();
            // Deletes each entry in the folder, which lets the following delete of the folder
            // succeed when it held only files.
            for (int i = 0; i < children.length; i++)
            {
                new File(myDir, children[i]).delete();
            }
        }
        myDir.delete();


        if ((bitmap == null) || bitmap.isRecycled())
        {
            return iUri;
        }

        myDir = new File(Environment.getExternalStorageDirectory() + "/HeroMooch/Temp");
        if (!myDir.exists()) {
            myDir.mkdirs();

        }
        // Always "Temp_100.png", so each save replaces the previous one.
        String fileName = String.format("%s_%d.png", "Temp", 100);
        File file = new File(myDir, fileName);
        if (file.exists() && file.delete())
        {
            try {
                file.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect; a false return is
            // turned into an exception so the method returns null.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (!written) {
                throw new IOException("Image not written: " + file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return iUri;
        }

        // Registers the file with the media store by title, MIME type and path; the URI returned
        // to the caller is the file URI built next, not the result of the insert.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.TITLE, "Temp");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

        iUri = Uri.fromFile(file.getAbsoluteFile());

        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return iUri;
    }
}
