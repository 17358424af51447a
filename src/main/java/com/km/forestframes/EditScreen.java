/*
 * Lets the user compose a picture from a chosen frame. Gallery photos go into the frame's regions,
 * which are cut in a selectable shape, and the user can add text and freehand drawing before
 * saving the result as a JPEG in the device gallery. onCreate and initViews read the frame index
 * from the intent and start TransparentCreatorAsync, which sets the shared static frameInfo and
 * gives DrawView the frame bitmap with the shape cut out; a shape change runs that task again.
 * Tapping a region's add-photo button stores its number in choice and opens the gallery picker,
 * and onActivityResult places the picked photo into that region through placePhotoInSlot. Saving
 * renders DrawView into a bitmap, which SaveOutputAsynchTask trims of transparent margins and
 * writes to disk.
 */
package com.km.forestframes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.forestframes.bean.Constants;
import com.km.forestframes.framework.FrameInfo;
import com.km.forestframes.framework.FramesAndCordinateManager;
import com.km.forestframes.framework.TransparentCreatorUtil;
import com.km.forestframes.listener.DialogActionListener;
import com.km.forestframes.listener.DrawToolListener;
import com.km.forestframes.listener.TextCallbacks;
import com.km.forestframes.textoverimageview.DrawView;
import com.km.forestframes.textoverimageview.Image;
import com.km.forestframes.utils.AddTextDialog;
import com.km.forestframes.utils.BitmapUtil2;
import com.km.forestframes.utils.CustomTouch;
import com.km.forestframes.utils.DrawToolDialog;
import com.km.forestframes.utils.PreferenceUtil;
import com.km.forestframes.utils.TextObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 *  Activity for editing screen
 */
public class EditScreen extends Activity implements View.OnClickListener,
		DialogActionListener, DrawToolListener, TextCallbacks, DrawView.ClickListener,
		DrawView.TapListener {

    /**
     * Log tag for the gallery result, the bitmap decoding error and the save error.
     */
    private static final String TAG = "KM";

    /**
     * Buttons to draw, add text and save
     */
    private TextView tvDrawOnImage, tvAddtext, tvSave;
    /**
     * Panel of shape buttons. The shape button toggles it, and add text, draw, save, a shape
     * change and opening the photo picker all hide it.
     */
    private View layoutShapeselection;
    /**
     * Used for getting SHAPES intent
     */
    private static final int REQUEST_SHAPE = 0;

    /**
     * Used to show Dialog while creating Collage
     */
    private ProgressDialog pd = null;
    /**
     * To keep the color on the drawing
     */
    private int mDrawColor = Color.WHITE;
    /**
     * Button for changing the shape
     */
    private TextView buttonShapeSelection;

    /**
     * Created once in onCreate and shown again on each add-text click.
     */
    AddTextDialog addTextDialog;
    /**
     * Used for picking an image from the gallery
     */
    public static final int REQUEST_GALLERY_IMAGE = 1;
    /**
     * Holds the frame and the coordinates of its regions
     */
    public static FrameInfo frameInfo;
    /**
     * Index of the selected frame
     */
    private int selectedIndex = 0;
    /**
     * Resource id of the frame
     */
    private int resourceID = 0;
    /**
     * Shows the current choice the user made in selection of regions
     */
    private int choice;

    /**
     * Current brush size for free hand drawing
     */
    protected int brushSize;

    /**
     * Canvas view that holds the frame bitmap, the photo and text objects and the freehand
     * drawing; this class also reads its dest and gapRect fields to turn frame coordinates into
     * view coordinates.
     */
    private DrawView drawView;
    /**
     * Set only from a REQUEST_SHAPE result and read by BackgroungTask.
     */
    private ArrayList<String> imagePaths;
    /**
     * Display size in pixels. Half of each side is the requested decode size for a region photo,
     * and mapPoints uses the whole of it as the view size.
     */
    private Point point;
    /**
     * One non-cancellable dialog, reused by every save.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Drawable of the shape cut out of the frame regions. The shape handlers change it and rebuild
     * the frame only when the new shape differs.
     */
    private int mShapeResId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_screen);
        // Set before initViews, because initViews starts the frame build that reads this field.
        mShapeResId = R.drawable.circle;
        // Kept ready here so that each SaveOutputAsynchTask only has to show and dismiss it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Saving Image...");
        mProgressDialog.setCancelable(false);
        layoutShapeselection = findViewById(R.id.layoutShapeselection);
        buttonShapeSelection = findViewById(R.id.txtView_shapeSelection);
        // Turns off freehand mode, resets the add-text and draw buttons to their normal icons with
        // white text, marks the shape button green, then toggles the panel.
        buttonShapeSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.setFreHandDrawMode(false);
                tvAddtext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_addtext_normal, 0, 0);
                tvDrawOnImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_brush_normal, 0, 0);
                buttonShapeSelection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_changeshape_normal, 0, 0);
                tvAddtext.setTextColor(getResources().getColor(R.color.white));
                tvDrawOnImage.setTextColor(getResources().getColor(R.color.white));
                buttonShapeSelection.setTextColor(getResources().getColor(R.color.green));
                // isShown is also false when a parent view is hidden, and in that case the panel
                // is made visible.
                if (layoutShapeselection.isShown()) {
                    layoutShapeselection.setVisibility(View.GONE);
                } else {
                    layoutShapeselection.setVisibility(View.VISIBLE);
                }
            }
        });

        addTextDialog = new AddTextDialog(this);

        // Assigns tvAddtext and tvDrawOnImage, which the listener above uses; that listener runs
        // only on a click, after this call.
        initViews();

        // Get tracker.
        Tracker t = ((ApplicationController) getApplication()).getTracker();
        // Set screen name.
        t.setScreenName("EditScreen");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        // Shows an ad on entry only when AdMobManager reports one ready.
        if (AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
        }

    }

    /**
     * With an ad ready, Back shows it, finishes the activity and consumes the key. Otherwise the
     * default handling runs, which for Back also finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Display.getSize is missing on older platform levels and throws NoSuchMethodError there, so
     * the deprecated width and height getters fill the point instead.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    private void initViews() {

        drawView = findViewById(R.id.drawView);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        point = getDisplaySize(display);

        // Starts in move mode; only the draw button turns freehand drawing on.
        drawView.setFreHandDrawMode(false);
        drawView.setOnTapListener(this);
        // The Draw dialog opens with the kept brush size too.
        brushSize = PreferenceUtil.getBrushSize(this);
        drawView.setBrushSize(brushSize);
        // Same white as the default of mDrawColor, so the first draw dialog shows the color in
        // use.
        drawView.setDrawColor(Color.parseColor("#FFFFFF"));
        drawView.setOnButtonClickListener(this);
        tvAddtext = findViewById(R.id.tv_addtext);
        tvDrawOnImage = findViewById(R.id.tv_drawonimage);
        tvSave = findViewById(R.id.tv_save);
        tvAddtext.setOnClickListener(this);
        tvDrawOnImage.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // Colors the save label green while pressed and white on release. Returning false lets the
        // click listener still get the click.
        tvSave.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        tvSave.setTextColor(getResources().getColor(R.color.green));
                        break;
                    case MotionEvent.ACTION_UP:
                        tvSave.setTextColor(getResources().getColor(R.color.white));
                        break;

                }
                return false;
            }
        });
        // Decoded with inScaled false, so the add-photo button keeps its raw pixel size and not
        // one scaled for screen density.
        Bitmap bg_btn = getBitmap(R.drawable.btn_addphoto_normal, false);
        // Falls back to frame 0 when the intent has no index.
        selectedIndex = getIntent().getIntExtra(Constants.EXTRA_FRAME_INDEX, 0);

        // Runs off the UI thread, so the next line runs before frameInfo and the frame bitmap are
        // ready.
        new TransparentCreatorAsync().execute(selectedIndex);
        drawView.addButtons(resourceID, bg_btn, point);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // This result carries a list of image paths under the extra "list"; BackgroungTask
            // loads each of them as a movable bordered image.
            case REQUEST_SHAPE:
                // A cancelled request, or one with no data, does nothing.
                if (resultCode == RESULT_OK && data != null) {
                    imagePaths = (ArrayList<String>) data.getSerializableExtra("list");
                    new BackgroungTask().execute();
                }
                break;
            case REQUEST_GALLERY_IMAGE:
                Log.v(TAG, "REQUEST_GALLERY_IMAGE");
                // A picked photo arrives as a content Uri, which getPath turns into a file path;
                // when no path comes back, a toast is shown and nothing is loaded.
                if (resultCode == RESULT_OK && data != null) {
                    String resultPath = getPath(EditScreen.this,
                            data.getData());
                    if (resultPath != null) {
                        // Shows a blocking dialog, places the photo into region choice off the UI
                        // thread, then reports failure with a toast.
                        new AsyncTask<String, Integer, Boolean>() {
                            ProgressDialog pdDialog;

                            @Override
                            protected void onPreExecute() {
                                pdDialog = new ProgressDialog(
                                        EditScreen.this);
                                pdDialog.setMessage("loading picture in frame");
                                pdDialog.setCancelable(false);
                                pdDialog.show();
                            }

                            @Override
                            protected Boolean doInBackground(
                                    String... params) {
                                // Any exception is sent to analytics as an event tagged with the
                                // frame index, and the task then returns false.
                                try {
                                    return placePhotoInSlot(params[0],
                                            frameInfo);
                                } catch (Exception e) {
                                    Tracker t = ((ApplicationController) getApplication())
                                            .getTracker();
                                    t.send(new HitBuilders.EventBuilder()
                                            .setCategory("Exception")
                                            .setAction(
                                                    "for "
                                                            + selectedIndex)
                                            .setLabel(
                                                    "for "
                                                            + selectedIndex)
                                            .build());


                                }
                                return false;
                            }

                            @Override
                            protected void onPostExecute(
                                    Boolean result) {
                                pdDialog.dismiss();

                                // Redraws in either case; on failure the region keeps its
                                // add-photo button because placePhotoInSlot returns before
                                // removing it.
                                drawView.invalidate();
                                if (!result) {
                                    Toast.makeText(
                                            EditScreen.this,
                                            getString(R.string.image_cannot_loaded),
                                            Toast.LENGTH_LONG)
                                            .show();
                                }

                            }
                        }.execute(resultPath);
                    } else {
                        Toast.makeText(EditScreen.this, getString(R.string.image_cannot_loaded),
                                Toast.LENGTH_LONG).show();
                    }

                }
                break;
            default:
                break;
        }

    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column, or null when there
     * is no cursor, no such column or no row. The cursor is closed in every case.
     */
    public String getPath(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri,
                    proj, null, null, null);
            // Uses -1 when the query gives no cursor, so the single check below covers that case
            // as well as a missing column.
            int column_index = cursor == null ? -1 : cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0 || !cursor.moveToFirst()) {
                return null;
            }
            Log.e("P", "" + cursor.getString(column_index));
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Scales region choice of the frame from frame pixels to view pixels by dest width over base
     * width. With dest width 540 and base width 1080 the ratio is 0.5, so a region centered at
     * (300,400) sized 200x300 becomes (100,125)-(200,275), relative to dest. choice is 1-based, so
     * choice - 1 indexes the rect list. Returns false only when the photo does not decode.
     */
    private boolean placePhotoInSlot(String url, FrameInfo frameInfo) {

        float ratio = (float) drawView.dest.width() / frameInfo.getBaseWidth();

        float centerX = frameInfo.getRects().get(choice - 1).centerX() * ratio;
        float centerY = frameInfo.getRects().get(choice - 1).centerY() * ratio;
        float w = frameInfo.getRects().get(choice - 1).width() * ratio;
        float h = frameInfo.getRects().get(choice - 1).height() * ratio;
        RectF frameRect = new RectF(centerX - (w / 2), centerY
                - (h / 2), centerX + (w / 2), centerY + (h / 2));
        Bitmap mbitmap;
        // Requests half the display width and height as the decode size, which keeps memory lower
        // than a full-screen decode.
        mbitmap = BitmapUtil2.getBitmap(this, url, point.x / 2, point.y / 2);

        // The same rect moved by the dest origin, giving view coordinates for loadImages while the
        // image keeps the dest-relative one.
        RectF viewRect = new RectF(frameRect);
        viewRect.offset(drawView.dest.left, drawView.dest.top);
        if (mbitmap == null) {
            return false;
        } else {
            Resources res = getResources();
            Image img = new Image(mbitmap, res);
            img.setOriginalRect(frameRect);

            img.setUrl(url);
            // Unlike the collage images from BackgroungTask, a region photo gets clipping on and
            // no border.
            img.setClipping(true);
            img.setBorder(false);
            drawView.init(img);
            drawView.loadImages(getBaseContext(), viewRect);
            // Removes the region's add-photo button; restoreAddPhotoButton adds it back when the
            // photo is deleted.
            drawView.removeButton(choice - 1);
            return true;
        }
    }

    /**
     * Maps a rect in frame-bitmap pixels to view pixels. The drawable area is the view size minus
     * gapRect.left and gapRect.top on both sides, and each axis gets its own ratio to the bitmap
     * size. For a 1080x1920 view with a left gap of 40 and a top gap of 160, the area is
     * 1000x1600; with an 800x500 bitmap, the x ratio is 1.25 and a left edge of 100 maps to 165.
     * Right and bottom add the gapRect.right and gapRect.bottom fields.
     */
    public RectF mapPoints(Point point, RectF frameRect) {
        RectF rect = new RectF();
        Bitmap bitmap = drawView.getBitmap();
        float w = point.x;
        float h = point.y;
        //Returns intrinsic height of bitmap
        int actualIntrinsicHeight = bitmap.getHeight();
        //Returns intrinsic width of bitmap
        int actualIntrinsicWidth = bitmap.getWidth();
        //canvasHeight contains dest height only
        int canvasHeight = (int) (h - 2 * drawView.gapRect.top);
        int canvasWidth = (int) (w - 2 * drawView.gapRect.left);
        //finalRatioH is ratio between actualIntrinsicHeight and canvasHeight
        float finalRatioH = (canvasHeight * 1.0f / actualIntrinsicHeight * 1.0f);
        //finalRatioW is ratio between actualIntrinsicWidth and canvasWidth
        float finalRatioW = (canvasWidth * 1.0f / actualIntrinsicWidth * 1.0f);

        float left = frameRect.left;
        float right = frameRect.right;
        float top = frameRect.top;
        float bottom = frameRect.bottom;

        //scale the frame rect and shift it by the gap
        left = left * finalRatioW + drawView.gapRect.left;
        right = right * finalRatioW + drawView.gapRect.right;
        top = top * finalRatioH + drawView.gapRect.top;
        bottom = bottom * finalRatioH + drawView.gapRect.bottom;

        rect.set(left, top, right, bottom);
        return rect;
    }

    /**
     * Reads the EXIF orientation of the file at url and rotates by 90, 180 or 270 degrees;
     * mirrored orientations are left as they are. When it rotates, the source bitmap is recycled
     * and the copy is returned, so callers must use only the return value. Any exception, such as
     * a null src, returns src unchanged.
     */
    public static Bitmap rotateImage(Bitmap src, String url) {
        Bitmap srcBitmap = null;
        try {
            ExifInterface exifInterface = new ExifInterface(url);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            float rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotationAngle = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotationAngle = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotationAngle = 270;

            if (rotationAngle != 0) {
                matrix.postRotate(rotationAngle);
                srcBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                src.recycle();
                src = srcBitmap;
            }
        } catch (Exception e) {
        }
        return src;
    }

    /**
     * For 90 and 270 degrees the requested width and height are swapped, because the image is
     * rotated after decoding. Each side's ratio is rounded, the smaller ratio is taken, then it is
     * stepped down: 1 and 2 stay, 3 and 4 give 2, 5 to 8 give 4, 9 to 16 give 8, above 16 gives
     * 16. A 4000x3000 image with a 1080x1920 request gives round(3.70)=4 and round(1.56)=2, so 2.
     * A ratio that rounds to 0 is returned as 0, and BitmapFactory treats values below 1 as 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int orientation) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ((orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_ROTATE_90)
                && (height > reqWidth || width > reqHeight)) {
            final int halfHeight = Math.round((float) height / reqWidth);
            final int halfWidth = Math.round((float) width / reqHeight);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        } else {
            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = Math.round((float) height / reqHeight);
                final int halfWidth = Math.round((float) width / reqWidth);
                inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
            }
        }

        if (inSampleSize > 16)
            inSampleSize = 16;
        else if (inSampleSize > 8)
            inSampleSize = 8;
        else if (inSampleSize > 4)
            inSampleSize = 4;
        else if (inSampleSize > 2)
            inSampleSize = 2;
        return inSampleSize;
    }

    /**
     * Handles clicks on the add text, draw and save buttons
     **/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addtext:
                addTextDialog.showDialog();
                layoutShapeselection.setVisibility(View.GONE);
                drawView.setFreHandDrawMode(false);
                tvAddtext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_addtext_selected, 0, 0);
                tvDrawOnImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_brush_normal, 0, 0);
                buttonShapeSelection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_changeshape_selected, 0, 0);
                tvAddtext.setTextColor(getResources().getColor(R.color.green));
                tvDrawOnImage.setTextColor(getResources().getColor(R.color.white));
                buttonShapeSelection.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.tv_drawonimage:
                layoutShapeselection.setVisibility(View.GONE);
                drawView.setFreHandDrawMode(true);
                tvAddtext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_addtext_normal, 0, 0);
                tvDrawOnImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_brush_selected, 0, 0);
                buttonShapeSelection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_changeshape_selected, 0, 0);
                tvAddtext.setTextColor(getResources().getColor(R.color.white));
                tvDrawOnImage.setTextColor(getResources().getColor(R.color.green));
                buttonShapeSelection.setTextColor(getResources().getColor(R.color.white));
                try {
                    // The tool dialog reports back through onColorChanged and onBrushSizeChanged;
                    // an exception while showing it is only printed.
                    new DrawToolDialog(this, brushSize, mDrawColor).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_save:
                layoutShapeselection.setVisibility(View.GONE);
                if (drawView.getImages().size() > 0) {
                    drawView.setFreHandDrawMode(false);
                    // The flag is true only while getFinalBitmap renders the view, and is reset
                    // straight after.
                    drawView.isSaveClicked = true;
                    Bitmap holderBitmap = getFinalBitmap();
                    drawView.isSaveClicked = false;
                    try {
                        // Cropping and writing happen in SaveOutputAsynchTask, which also recycles
                        // the bitmap when it finishes.
                        saveOutput(holderBitmap);
                    } catch (FileNotFoundException e) {

                        Toast.makeText(this, "Unable to save Frame. Please Check Disk Space.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Switches VISIBLE to GONE and GONE to VISIBLE and returns true only when the view ends up
     * visible; an INVISIBLE view is left as is and gives false.
     */
    public boolean toggleVisibility(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
            return false;
        } else if (v.getVisibility() == View.GONE) {
            v.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Creates the final bitmap by drawing the whole draw view
     *
     * @return Bitmap
     */
    private Bitmap getFinalBitmap() {
        // ARGB_8888 keeps areas the view leaves unpainted fully transparent, which
        // cropTransparentArea then trims. The view must be laid out, because Bitmap.createBitmap
        // throws on a zero width or height.
        Bitmap pngImage = Bitmap.createBitmap(drawView.getWidth(),
                drawView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(pngImage);
        drawView.draw(cv);
        return pngImage;
    }

    /**
     * Saves the image to SDCard
     *
     * @throws FileNotFoundException
     */

    private void saveOutput(Bitmap display) throws FileNotFoundException {
        // Returns at once; the progress dialog, crop, write and result toast all belong to the
        // task.
        new SaveOutputAsynchTask(display).execute();
    }

    /**
     * Called from SaveOutputAsynchTask off the UI thread. It writes a quality-100 JPEG named
     * "Forests" plus the current milliseconds, then inserts a MediaStore row with the path and the
     * file's modified time so the gallery lists it. Any exception is logged and sent to analytics
     * as fatal, and the method returns false.
     */
    @SuppressLint("NewApi")
    private boolean saveOutputToCamera(Bitmap croppedImage) {
        File directory = getCameraDirectory();
        Tracker t = ((ApplicationController) getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder().setCategory("SaveGallery").setAction(directory.getPath()).setLabel("GalleryPath").build());

        final String outputFileName = ("Forests" + System.currentTimeMillis()) + ".jpg";

        final File outFile = new File(directory, outputFileName);
        try {
            final FileOutputStream out = new FileOutputStream(outFile);
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, outFile.getPath());
            values.put(MediaStore.Images.Media.DATE_TAKEN, outFile.lastModified());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            getContentResolver().notifyChange(
                    android.net.Uri.parse("file://" + outFile.getPath()), null);
            return true;
        } catch (Exception e) {
            Log.v(TAG, "Error saving collage", e);
            t.send(new HitBuilders.ExceptionBuilder().setDescription("Error Saving Forests photo:" + e.getMessage()).setFatal(true).build());
            return false;
        }
    }

    /**
     * Uses DCIM/Camera when it exists. Otherwise it takes the DCIM subfolder with the most
     * entries, leaving out .thumbnails and Facebook whatever their case; a later folder wins only
     * with a strictly larger count, so an empty folder is never chosen. With no candidate it falls
     * back to the public Pictures folder.
     */
    public File getCameraDirectory() {
        final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File camDir = new File(dcim, "Camera");
        if (camDir.exists() && camDir.isDirectory()) {
            return camDir;
        }
        // Lire dans le répertoire DCIM, rechercher un autre répertoire qui pourrait
        // être l’appareil photo
        final File[] files = dcim.listFiles();
        File bigFolder = null;
        int count, max = 0;
        if (files != null && files.length > 0) {
            for (final File CurFile : files) {
                if (!CurFile.isDirectory() || CurFile.listFiles() == null) {
                    continue; // N’utiliser que des répertoires
                }
                count = CurFile.listFiles().length;
                if (count > max) {
                    if (!CurFile.getName().equalsIgnoreCase(".thumbnails") &&
                            !CurFile.getName().equalsIgnoreCase("Facebook")) {
                        max = count;
                        bigFolder = CurFile;
                    }
                }
            }
        }
        camDir = (bigFolder != null) ? bigFolder :
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return camDir;
    }

    /**
     * Finds the bounding box of every pixel whose whole ARGB value is non-zero, so only fully
     * transparent black counts as empty. It calls getPixel once per pixel. If non-zero pixels span
     * x 10 to 89 and y 20 to 59, the crop is 80x40 at (10,20).
     */
    private Bitmap cropTransparentArea(Bitmap originalBitmap) {
        int minx = originalBitmap.getWidth();
        int miny = originalBitmap.getHeight();
        int maxx = 0;
        int maxy = 0;
        for (int x = 0; x < originalBitmap.getWidth(); x++) {
            for (int y = 0; y < originalBitmap.getHeight(); y++) {
                int color = originalBitmap.getPixel(x, y);
                if (color != 0) {
                    if (miny > y)
                        miny = y;
                    if (maxy < y)
                        maxy = y;
                    if (minx > x)
                        minx = x;
                    if (maxx < x)
                        maxx = x;
                }
            }
        }
        // Sizes of the box, ends included. When no pixel is non-zero, min stays at the bitmap size
        // and max at 0. The sizes are not positive and the bitmap is returned unchanged.
        maxx = maxx - minx + 1;
        maxy = maxy - miny + 1;
        if (maxx > 0 && maxy > 0)
            originalBitmap = Bitmap.createBitmap(originalBitmap, minx, miny, maxx, maxy);
        return originalBitmap;
    }

    /**
     * Name made of fourteen timestamp digits, from year down to second, plus ".png", in the
     * default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentImageName() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        final String currentdate = sdf.format(new Date());
        return currentdate + ".png";
    }

    /**
     * Resets the saved text settings, so the next add-text dialog starts with "Your Text", white,
     * and the first font face and size. Brush size is not reset and carries over.
     */
    @Override
    protected void onDestroy() {
        PreferenceUtil.setName(this, "Your Text");
        PreferenceUtil.setFontColor(this, Color.WHITE);
        PreferenceUtil.setFontFaceSpinnerPosition(this, 0);
        PreferenceUtil.setFontSizeSpinnerPosition(this, 0);
        super.onDestroy();
    }

    /**
     * Kept in mDrawColor so that the next draw dialog opens with it.
     */
    @Override
    public void onColorChanged(int mColor) {
        mDrawColor = mColor;
        drawView.setDrawColor(mDrawColor);

    }

    /**
     * Saved to preferences, so a later EditScreen starts with this size through initViews.
     */
    @Override
    public void onBrushSizeChanged(int mBrushSizeBar) {
        brushSize = mBrushSizeBar;
        Log.v("size", "" + brushSize);
        PreferenceUtil.setBrushSize(this, brushSize);
        drawView.setBrushSize(brushSize);
    }

    /**
     * Gets bitmap from image path
     *
     * @param ctx
     * @param screenWidth
     * @param screenHeight
     * @param imagePath
     * @return rotated bitmap
     */

    public static Bitmap getBitmapFromPath(Context ctx, int screenWidth, int screenHeight,
                                           String imagePath) {
        // Decodes in two passes: a bounds-only pass for the size, then a sampled decode sized from
        // the screen and the EXIF orientation. An unreadable EXIF leaves orientation at 0, which
        // is treated as unrotated. If the decode gives null, rotateImage returns that null.
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bitmapFactoryOptions);
        int orientation = 0;
        try {

            orientation = new ExifInterface(imagePath).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
        } catch (IOException e) {
        }
        bitmapFactoryOptions.inSampleSize = calculateInSampleSize(
                bitmapFactoryOptions,
                screenWidth,
                screenHeight,
                orientation

        );
        bitmapFactoryOptions.inJustDecodeBounds = false;
        Bitmap reduceSizeBitmap = BitmapFactory.decodeFile(imagePath,
                bitmapFactoryOptions);
        reduceSizeBitmap = rotateImage(reduceSizeBitmap, imagePath);

        return reduceSizeBitmap;
    }

    /**
     * RGB_565 halves memory against ARGB_8888 but drops the alpha channel. b turns density scaling
     * on or off. Errors are logged and give null.
     */
    private Bitmap getBitmap(int resourceID, boolean b) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            if (b) {
                opts.inScaled = true;
            } else {
                opts.inScaled = false;
            }
            bmp = BitmapFactory.decodeResource(getResources(), resourceID, opts);
        } catch (Exception e) {
            Log.v(TAG, "Error Getting Bitmap ", e);
        }
        return bmp;
    }

    /**
     * Each of the four shape handlers rebuilds the frame only for a new shape. Tapping the current
     * shape does nothing, not even hide the panel.
     */
    public void onCircleClick(View view) {
        if (mShapeResId != R.drawable.circle) {
            mShapeResId = R.drawable.circle;
            layoutShapeselection.setVisibility(View.GONE);
            new TransparentCreatorAsync().execute(selectedIndex);
        }

    }

    public void onHeartClick(View view) {
        if (mShapeResId != R.drawable.heart) {
            mShapeResId = R.drawable.heart;
            layoutShapeselection.setVisibility(View.GONE);
            new TransparentCreatorAsync().execute(selectedIndex);
        }
    }

    public void onStarClick(View view) {
        if (mShapeResId != R.drawable.star) {
            mShapeResId = R.drawable.star;
            layoutShapeselection.setVisibility(View.GONE);
            new TransparentCreatorAsync().execute(selectedIndex);
        }
    }

    public void onRectangleClick(View view) {
        if (mShapeResId != R.drawable.rectangle) {
            mShapeResId = R.drawable.rectangle;
            layoutShapeselection.setVisibility(View.GONE);
            new TransparentCreatorAsync().execute(selectedIndex);
        }
    }

    /**
     * The picked image comes back to onActivityResult under REQUEST_GALLERY_IMAGE.
     */
    private void showPhotoSelectDialog() {
        layoutShapeselection.setVisibility(View.GONE);

        Intent imageIntent = new Intent(Intent.ACTION_PICK);
        imageIntent.setType("image/*");
        startActivityForResult(imageIntent, REQUEST_GALLERY_IMAGE);
    }

    /**
     * Called when an add-photo button in DrawView is tapped. choice is kept for placePhotoInSlot,
     * which reads it as a 1-based region number.
     */
    @Override
    public void onClickListener(int position, int choice) {

        this.choice = choice;
        showPhotoSelectDialog();

    }

    /**
     * A null object is ignored. Photos and text both get the Options1 list, where item 0 deletes
     * the object; deleting a photo also brings back the add-photo button under the tap point. Any
     * other object gets a titled dialog with no items.
     */
    @Override
    public void onDoubleTapListener(final Object selectedObject,
                                    final CustomTouch.PointInfo pointInfo) {
        Log.v("tab", "onDoubleTapListener");
        if (selectedObject != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Choose your option");

            if (selectedObject instanceof Image) {
                final String[] str = getResources().getStringArray(R.array.Options1);
                alertDialogBuilder.setItems(str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            drawView.delete(selectedObject);
                            if (selectedObject instanceof Image) {
                                restoreAddPhotoButton(pointInfo);
                            }
                            drawView.invalidate();
                        }
                    }
                });
            } else if (selectedObject instanceof TextObject) {
                final String[] str = getResources().getStringArray(R.array.Options1);
                alertDialogBuilder.setItems(str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            drawView.delete(selectedObject);
                            if (selectedObject instanceof TextObject) {
                                drawView.invalidate();
                            }
                        }
                    }
                });
            }
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Rebuilds each region from its layout center in getArrayForLayout and its rect size scaled by
     * TransparentCreatorUtil.ratio, maps it into view pixels with mapPoints, and restores the
     * button of the first region that contains the tap. If no region contains it, no button is
     * restored.
     */
    private void restoreAddPhotoButton(CustomTouch.PointInfo pointInfo) {
        float[][] listRRX = getArrayForLayout();
        for (int i = 0; i < frameInfo.getRects().size(); i++) {
            float centerX = listRRX[i][0];
            float centerY = listRRX[i][1];
            float w = frameInfo.getRects().get(i).width() * TransparentCreatorUtil.ratio;
            float h = frameInfo.getRects().get(i).height() * TransparentCreatorUtil.ratio;
            RectF frameRect = new RectF(centerX - (w / 2), centerY
                    - (h / 2), centerX + (w / 2), centerY + (h / 2));
            RectF finalRect = mapPoints(point, frameRect);
            if (finalRect.contains(pointInfo.getX(), pointInfo.getY())) {
                drawView.addButton(i);
                break;
            }
        }
    }

    /**
     * Gets the center coordinates and base size of each frame region
     *
     * @return array of {centerX, centerY, baseWidth, baseHeight} per region
     */
    public static float[][] getArrayForLayout() {
        // Has exactly two rows. The loop writes one row per frame rect, so a frame must have at
        // most two regions. Rows without a rect stay zero, and restoreAddPhotoButton skips them.
        float[][] mList = new float[2][4];
        for (int i = 0; i < frameInfo.getRects().size(); i++) {
            // Only columns 0 and 1 differ per region; restoreAddPhotoButton reads only those two.
            mList[i][0] = frameInfo.getListRRX().get(i).getcX();
            mList[i][1] = frameInfo.getListRRX().get(i).getcY();
            mList[i][2] = frameInfo.getBaseWidth();
            mList[i][3] = frameInfo.getBaseHeight();
        }
        return mList;
    }

    /**
     * Decodes each path with a 300x300 request and adds it to DrawView as a bordered, unclipped
     * image with no target rect. Any exception returns 0, which shows a toast and finishes the
     * activity. A null list returns 1 and only redraws.
     */
    class BackgroungTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Stored in the shared pd field, which onPostExecute dismisses.
            pd = new ProgressDialog(EditScreen.this);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            if (imagePaths != null) {
                try {
                    Resources res = getResources();

                    for (int j = 0; j < imagePaths.size(); j++) {

                        Bitmap bmp = null;
                        if (j < imagePaths.size()) {
                            bmp = BitmapUtil2.getBitmap(getBaseContext(), imagePaths.get(j), 300, 300);
                        }

                        Image img = new Image(bmp, res);
                        img.setUrl(imagePaths.get(j));
                        img.setClipping(false);
                        img.setBorder(true);
                        drawView.init(img);
                        drawView.loadImages(getBaseContext(), null);
                    }

                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                    return 0;
                }
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pd != null) {
                pd.dismiss();
            }
            if (result == 0) {
                Toast.makeText(EditScreen.this, "Unable to create collage", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                drawView.invalidate();
            }
        }
    }

    /**
     * Owns the rendered bitmap. A recycled bitmap is skipped, leaving isSaved false and showing
     * the failure toast. After the save, the bitmap it holds at the end is recycled.
     */
    public class SaveOutputAsynchTask extends AsyncTask<Void, Void, Void> {

        Bitmap display;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs in that order.
         */
        boolean isSaved = false;

        public SaveOutputAsynchTask(Bitmap bitmap) {
            display = bitmap;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (display.isRecycled() == false) {
                // May return a new, smaller bitmap; later steps use only the returned one.
                display = cropTransparentArea(display);
                isSaved = saveOutputToCamera(display);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            mProgressDialog.dismiss();
            if (isSaved) {
                Toast.makeText(EditScreen.this, "Forest Frame saved successfully to Gallery.", Toast.LENGTH_LONG)
                        .show();
                // An ad follows only a successful save.
                if (AdMobManager.isReady(getApplication())) {
                    AdMobManager.show();
                }
            } else {
                Toast.makeText(EditScreen.this, "Unable to save Frame. Please Check Disk Space.", Toast.LENGTH_LONG)
                        .show();
            }
            if (display != null) {
                display.recycle();
                display = null;
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Builds a text object from the saved text settings. The stored font size is parsed as a
     * float, scaled by density and cut to an int, so 20 at density 2.0 gives 40. The text is
     * placed in a 100x50 rect starting at the view center, which is (540,750)-(640,800) in a
     * 1080x1600 view.
     */
    @Override
    public void onTextAdded() {

        // Adding text to canvas
        int textcolor = PreferenceUtil.getFontColor(this);

        float fontSize = Float.parseFloat(PreferenceUtil.getFontSize(this));
        fontSize = (int) (fontSize * getResources().getDisplayMetrics().density);
        String text = PreferenceUtil.getName(getApplicationContext());
        TextObject textObject = new TextObject(text, PreferenceUtil.getFontFacePath(this),
                (int) fontSize, textcolor, null, getResources(), this);

        textObject.setText(true);

        drawView.init(textObject);
        int width = drawView.getWidth() / 2;
        int height = drawView.getHeight() / 2;
        RectF rect = new RectF(width, height - 50, width + 100, height);

        drawView.loadImages(this, rect);
        drawView.invalidate();
    }

    /**
     * Nothing to do here; deletion goes through onDoubleTapListener.
     */
    @Override
    public void onTextRemoved(TextObject textObject) {

    }

    /**
     * Builds the frame bitmap with the chosen shape cut out, off the UI thread. It also sets the
     * static frameInfo, which placePhotoInSlot, restoreAddPhotoButton and getArrayForLayout all
     * read. Until it finishes, frameInfo holds whatever was there before.
     */
    private class TransparentCreatorAsync extends
            AsyncTask<Integer, Integer, Bitmap> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(EditScreen.this);
            dialog.setCancelable(false);
            dialog.setMessage("Frame Creating...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {

            // frameInfo is static, so every EditScreen instance shares it and it outlives this
            // activity; a later call replaces it.
            frameInfo = FramesAndCordinateManager.loadFrames(EditScreen.this)
                    .get(params[0]);
            // Reads entry 0 of both lists, so a frame with no regions throws here.
            Log.e("cordinate", mShapeResId
                    + " mShapeResId "
                    + frameInfo.getListRRX().get(0).getcX() + " "
                    + frameInfo.getListRRX().get(0).getcY() + " "
                    + frameInfo.getRects().get(0).centerX() + " "
                    + frameInfo.getRects().get(0).centerY());
            // Builds the frame image with the current shape cut out at each layout position, sized
            // from the frame's base width and height.
            return TransparentCreatorUtil
                    .getPngWithTransParentShape(getBaseContext(),
                            frameInfo.getListRRX(),
                            frameInfo.getFrameResourceId(),mShapeResId, frameInfo.getBaseWidth(),frameInfo.getBaseHeight());
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // A null result keeps the previous frame bitmap; the dialog is dismissed in both
            // cases.
            if (result != null) {
                drawView.setBitmap(result);
                drawView.invalidate();
            }

            dialog.dismiss();
            super.onPostExecute(result);
        }

    }

}
