/*
 * Lets the user pick an image from the gallery, previews it as is and as a two-tone version, and
 * sends it to the shared BluetoothPrinter as the printer logo. onCreate locks the orientation,
 * attaches messageHandler to the printer and binds the views; two pre-draw listeners record the
 * preview sizes once the layout is measured. A gallery pick returns through onActivityResult,
 * which resolves a file path into logoUri and calls renderPreview. That call also fixes the
 * threshold that the set-logo button later passes to printImage with the autoAdjust and invert
 * flags. The menu and the pause and resume hooks forward to the printer for device choice, pairing
 * and connection state.
 */
package com.dalbenia.heritageadmin.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.printer.BitmapUtils;
import com.printer.BluetoothPrinter;
import com.printer.DebugLog;

/**
 * Screen for picking a logo image and storing it on the Bluetooth printer
 */
public class SetLogo extends BaseActivity {

    private Button setLogoButton, galleryButton;

    private ImageView asIsPreview, biTonalPreview;
    private TextView asIsSizeText, printSizeText;

    // The print module
    private BluetoothPrinter printer = BluetoothPrinter.INSTANCE;

    // The printer name
    protected String deviceName;

    // Image view size measurements
    private int asIsHeight = 0;
    /**
     * These stay 0 until the first pre-draw pass. Bitmap.createScaledBitmap rejects a 0 width or
     * height, so renderPreview waits for the views to be measured.
     */
    private int asIsWidth = 0;

    /**
     * Measured size of the two-tone preview; renderPreview fits the scaled bitmap inside it.
     */
    private int biTonalHeight = 0;
    private int biTonalWidth = 0;

    /**
     * Pixel size of the last loaded logo, shown in both size labels.
     */
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;

    // Logo selected
    private Uri logoUri;

    // Thresholds, defaults
    private int threshold = 127;

    // User control
    private boolean invert = false;
    /**
     * autoAdjust and invert go both to applyThreshold for the preview and to printImage, so the
     * preview and the stored logo use the same settings; this screen never changes them from these
     * values.
     */
    private boolean autoAdjust = true;

    // Whether a logo has been picked
    private boolean logoSelected = false;
    /**
     * The Handler that gets information back from the printer
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        // new Handler() binds to the thread that creates it, here the main thread that constructs
        // the activity, so handleMessage can touch activity state directly.
        @SuppressWarnings("deprecation")
	@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Printer state changed; nothing to do here
                case 1:
                    break;

                // Connected to device. save device name
                case 4:
                    // deviceName is only stored; this screen does not display it.
                    deviceName = msg.getData().getString("device_name");
                    break;
            }
        }
    };

    // Bind views and events
    private void bindViews() {

        // Store the selected logo on the printer
        setLogoButton = (Button) findViewById(R.id.btnSetlogo);
        setLogoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Until a gallery pick succeeds the button only shows a toast, since logoUri is
            	// null before that.
            	if(!logoSelected){
            		Toast.makeText(SetLogo.this, "No Logo Selected", Toast.LENGTH_SHORT).show();
            	}else{
            		DebugLog.log("A : " + autoAdjust + " I : " + invert + " T : " + threshold);
            		// printImage gets the file path and the threshold fixed by the last
            		// renderPreview; on failure the printer's own status text is shown.
            		if (printer.printImage(logoUri.getPath(), autoAdjust, invert, threshold)) {
            			Toast.makeText(SetLogo.this, "Set Logo OK", Toast.LENGTH_SHORT).show();
            		} else {
            			Toast.makeText(SetLogo.this, printer.getStatusText(), Toast.LENGTH_SHORT).show();
            		}
            	}
            }
        });

        // asis preview
        asIsPreview = (ImageView) findViewById(R.id.imgPreviewAsIs);
        asIsPreview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on its first call, so the size is read once; returning true lets the
                // draw go ahead.
                asIsPreview.getViewTreeObserver().removeOnPreDrawListener(this);
                asIsHeight = asIsPreview.getMeasuredHeight();
                asIsWidth = asIsPreview.getMeasuredWidth();
                return true;
            }
        });

        // biTonal preview
        biTonalPreview = (ImageView) findViewById(R.id.imgPreviewBiTonal);
        biTonalPreview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                biTonalPreview.getViewTreeObserver().removeOnPreDrawListener(this);
                biTonalHeight = biTonalPreview.getMeasuredHeight();
                biTonalWidth = biTonalPreview.getMeasuredWidth();
                // A logo picked before this first pass (the screen was re-created while the
                // gallery was open) is previewed now that the size is known.
                if (logoSelected) {
                    renderPreview(0);
                }
                return true;
            }
        });
      
        // Select logo from gallery
        galleryButton = (Button) findViewById(R.id.btnFromGallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // onActivityResult matches request code 99 to tell this pick apart from other
                // results it hands to the printer.
                startActivityForResult(i, 99);
            }
        });

        asIsSizeText = (TextView) findViewById(R.id.tvAsIsSize);
        printSizeText = (TextView) findViewById(R.id.tvPrintSize);

       
    }


    // Render the bitmap using threshold

    private void renderPreview(int userThreshold) {
        // Reloads the image from logoUri's path on every call.
        Bitmap original = BitmapUtils.loadLogoBitmap(logoUri.getPath());

        bitmapWidth = original.getWidth();
        bitmapHeight = original.getHeight();

        // The picked image as it is, before applyThreshold makes it two-tone in place.
        asIsPreview.setImageBitmap(original.copy(original.getConfig(), false));
        asIsSizeText.setText(bitmapWidth + "x" + bitmapHeight);

        Bitmap biTonalBitmap = BitmapUtils.applyThreshold(original, autoAdjust, invert, userThreshold);

        // 0 means no user threshold, so the value BitmapUtils.getThreshold reports after
        // applyThreshold is kept; any other value is kept as given.
        if (userThreshold == 0) {
            threshold = BitmapUtils.getThreshold();
        } else {
            threshold = userThreshold;
        }

        printSizeText.setText(bitmapWidth + "x" + bitmapHeight);

        // Fits the bitmap into the two-tone view and keeps its shape. For a 400x300 view, a 384x96
        // logo has ratio 4.0 and fitted height 100, so it is drawn at 400x100. A 200x400 logo has
        // ratio 0.5 and fitted height 800, which is over 300, so it is drawn at 150x300.
        float aspectRatio = biTonalBitmap.getWidth() / (float) biTonalBitmap.getHeight();
        int height = biTonalHeight;
        int width = biTonalWidth;
        int fittedHeight = (int) (biTonalWidth / aspectRatio);

        if (fittedHeight > biTonalHeight) {
            height = biTonalHeight;
            width = (int) (biTonalHeight * aspectRatio);
        } else {
            height = fittedHeight;
        }

        // With filtering off, scaling keeps hard pixel edges, so the two-tone preview is not
        // blurred into grey.
        Bitmap shrinked = Bitmap.createScaledBitmap(biTonalBitmap, width, height, false);
        biTonalPreview.setImageBitmap(shrinked);

    }

   
    // Lock the activity to its current orientation, keeping reversed rotations
    @SuppressLint("InlinedApi")
    private static void lockOrientation(Activity activity) {
        // Traced through the switch: portrait with ROTATION_90 or ROTATION_180 gives reverse
        // portrait, and landscape with ROTATION_180 or ROTATION_270 gives reverse landscape. An
        // undefined orientation falls back to landscape.
        int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int orientation;

        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_270
                        ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90
                        ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
        }

        // With a fixed orientation, turning the device does not re-create the screen or lose the
        // measured preview sizes.
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Passes results on to the printer and handles the image picked from the gallery
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including the gallery pick, is offered to the printer first.
        printer.onActivityResult(requestCode, resultCode, data, SetLogo.this);

        if (requestCode == 99 && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            // The MediaStore DATA column gives the file path that BitmapUtils and printImage read,
            // rather than the content URI.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            cursor.close();
            // An image with no file path (cloud-backed, for example) keeps any earlier logo.
            if (path != null) {
                // Parsing a plain path lets getPath() give the same path back later to
                // renderPreview and printImage.
                logoUri = Uri.parse(path);
            	logoSelected = true;
                // A new pick always starts with an automatically chosen threshold. Before the
                // first pre-draw pass the preview is left to the pre-draw listener.
                if (biTonalWidth > 0) {
                    renderPreview(0);
                }
            } else
                Toast.makeText(this, "media handler not available, choose another image", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_logo);
        // Locked before the views are measured, so the pre-draw sizes match the orientation kept
        // for the life of the screen.
        lockOrientation(this);
        printer.setDebug(true);
        try {
			// A failed printer setup is only logged; the screen still opens.
			printer.initializeWithHandler(this, messageHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
        bindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.bluetooth_printer_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // true marks the item as handled; only unknown items go to the superclass.
        boolean retValue = true;
        switch (item.getItemId()) {
        // Up navigation
            case android.R.id.home:
                finish();
                break;
            case R.id.action_clear_device:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("NGX Bluetooth Printer");
                builder.setMessage("Are you sure you want to delete your preferred Bluetooth printer ?");
                // The saved device is cleared only after the user confirms; the negative button
                // just closes the dialog.
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        printer.clearSavedDevice();
                        Toast.makeText(getApplicationContext(), "Preferred Bluetooth printer cleared",
                                Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                break;
            case R.id.action_connect_device:
                printer.enableBluetooth(this);
                break;
            case R.id.action_unpair_device:
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle("Bluetooth Printer unpair");
                alertBuilder.setMessage("Are you sure you want to unpair all Bluetooth printers ?");
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The toast appears only when removePairing reports success; a failure
                        // shows nothing.
                        if (printer.removePairing()) {
                            Toast.makeText(getApplicationContext(), "All NGX Bluetooth printer(s) unpaired",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alertBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertBuilder.show();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public void onPause() {
    	// The printer is paused before the activity's own pause, and onResume resumes it after the
    	// activity's resume.
    	printer.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        printer.onResume();
    }

   
    private int unusedCounter = 0;
    private int unusedOffset = 0;

   
}
