/*
 * Runs a screen where the user fills a landscape frame that has shaped transparent slots with
 * gallery photos, adds text and freehand strokes, and saves the result. TransparentCreatorAsync
 * loads the chosen frame into the static frameInfo in the background and builds the frame bitmap
 * with slot holes in the current shape. A slot tap stores the 1-based slot number in choice and
 * opens the picker. The gallery result is then decoded and placed in that slot using frameInfo.
 * Saving renders the view, crops the transparent border off the background thread, writes a JPEG
 * and registers it with MediaStore.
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
import com.km.forestframes.textoverimageview.DrawViewLandScape;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is its own handler for the toolbar clicks, the draw-tool and text dialogs, and the
 * slot-button and double-tap events of the DrawViewLandScape.
 */
public class EditLandscapeScreen extends Activity implements View.OnClickListener,
        DialogActionListener, DrawToolListener, TextCallbacks,
        DrawViewLandScape.ClickListener, DrawViewLandScape.TapListener {

    private static final String TAG = "KM";
    private DrawViewLandScape drawView;
    private TextView tvAddtext, tvDrawOnImage, tvSave;
    /**
     * Static and replaced on every TransparentCreatorAsync run. It outlives this activity
     * instance, and placePhotoInSlot, restoreAddPhotoButton and the static getArrayForLayout read
     * whichever frame was loaded last.
     */
    public static FrameInfo frameInfo;
    /**
     * Request code for the gallery picker, matched in onActivityResult.
     */
    public static final int REQUEST_GALLERY_IMAGE = 1;
    /**
     * Display size from getDisplaySize. It bounds decoded photos to half the screen and is the
     * full size that mapPoints subtracts the view's gaps from.
     */
    private Point point;
    private ProgressDialog pd = null;
    /**
     * Paths delivered in the "list" extra of a result with request code 0. BackgroungTask adds one
     * image per path.
     */
    private ArrayList<String> imagePaths;
    private TextView buttonShapeSelection;
    private View layoutShapeselection;
    /**
     * 1-based slot number set by onClickListener before the picker opens. placePhotoInSlot and
     * removeButton use choice - 1, so it must be set before a gallery result is handled.
     */
    private int choice;
    /**
     * Non-cancelable dialog shown for the whole save task, so the user cannot act while the file
     * is written.
     */
    private ProgressDialog mProgressDialog;
    AddTextDialog addTextDialog;
    /**
     * Kept here so a reopened DrawToolDialog starts with the last color chosen. onColorChanged
     * updates it.
     */
    private int mDrawColor = Color.WHITE;
    protected int brushSize;
    /**
     * Frame index from the launching intent, or 0 when the extra is absent. Shape changes reuse it
     * so the same frame is rebuilt with a new hole shape.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_land_screen);
        // Set before initViews, because initViews starts TransparentCreatorAsync and its
        // background step reads mShapeResId to shape the holes.
        mShapeResId = R.drawable.circle;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Saving Image...");
        mProgressDialog.setCancelable(false);
        layoutShapeselection = findViewById(R.id.layoutShapeselection);
        buttonShapeSelection = findViewById(R.id.txtView_shapeSelection);
        // The shape button leaves freehand mode and resets the text and brush icons to normal. It
        // highlights its own label green and flips the shape panel between shown and gone.
        buttonShapeSelection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawView.setFreHandDrawMode(false);
                tvAddtext.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.btn_addtext_normal, 0, 0);
                tvDrawOnImage.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.btn_brush_normal, 0, 0);
                buttonShapeSelection
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                R.drawable.btn_changeshape_normal,
                                0, 0);
                tvAddtext.setTextColor(getResources().getColor(
                        R.color.white));
                tvDrawOnImage.setTextColor(getResources().getColor(
                        R.color.white));
                buttonShapeSelection.setTextColor(getResources().getColor(
                        R.color.green));

                // isShown is also false when an ancestor is hidden, so in that case the panel is
                // made visible.
                if (layoutShapeselection.isShown()) {
                    layoutShapeselection.setVisibility(View.GONE);
                } else {
                    layoutShapeselection.setVisibility(View.VISIBLE);
                }
            }
        });
        // One dialog instance is created here and shown again on every add-text click.
        addTextDialog = new AddTextDialog(this);
        initViews();
        // Sends a screen-view hit to the application's analytics tracker once per creation.
        Tracker t = ((ApplicationController) getApplication()).getTracker();
        t.setScreenName("EditLandscapeScreen");
        t.send(new HitBuilders.AppViewBuilder().build());
        if (AdMobManager.isReady(this.getApplication())) {
            AdMobManager.show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean canReturn;

        // Back with a ready ad shows the ad, finishes the screen and consumes the key. Every other
        // key, and Back with no ad ready, gets the platform's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && AdMobManager.isReady(this.getApplication())) {
            AdMobManager.show();
            EditLandscapeScreen.this.finish();
            canReturn = true;
        } else {
            canReturn = super.onKeyDown(keyCode, event);
        }

        return canReturn;
    }

    /**
     * Tries Display.getSize first. A device whose platform lacks that method throws
     * NoSuchMethodError, and the deprecated getWidth and getHeight then fill the point.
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
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        point = getDisplaySize(display);
        // Freehand drawing starts off; only the tv_drawonimage button turns it on.
        drawView.setFreHandDrawMode(false);
        drawView.setOnTapListener(this);
        // The Draw dialog opens with the kept brush size too.
        brushSize = PreferenceUtil.getBrushSize(this);
        drawView.setBrushSize(brushSize);
        drawView.setDrawColor(Color.parseColor("#FFFFFF"));
        drawView.setOnButtonClickListener(this);
        tvAddtext = findViewById(R.id.tv_addtext);
        tvDrawOnImage = findViewById(R.id.tv_drawonimage);
        tvSave = findViewById(R.id.tv_save);
        tvAddtext.setOnClickListener(this);
        tvDrawOnImage.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // Tints the save label green while pressed and white on release. Returning false leaves
        // the event unconsumed, so the click listener still fires onClick for tv_save.
        tvSave.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tvSave.setTextColor(getResources().getColor(
                                R.color.green));
                        break;
                    case MotionEvent.ACTION_UP:
                        tvSave.setTextColor(getResources().getColor(
                                R.color.white));
                        break;

                }
                return false;
            }
        });

        // The add-photo button image is decoded unscaled as RGB_565 with dithering through
        // getBitmap.
        Bitmap bg_btn = getBitmap(R.drawable.btn_addphoto_normal, false);
        selectedIndex = this.getIntent().getIntExtra(Constants.EXTRA_FRAME_INDEX, 0);
        // The frame bitmap is built asynchronously. addButtons runs at once with the display size,
        // before the task's onPostExecute has set the frame bitmap.
        new TransparentCreatorAsync().execute(selectedIndex);
        drawView.addButtons(resourceID, bg_btn, point);

    }

    private int resourceID = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two requests are handled. REQUEST_GALLERY_IMAGE brings one picked image for the selected
        // slot, and request code 0 brings a list of paths to add freely.
        switch (requestCode) {

            case REQUEST_GALLERY_IMAGE:
                Log.v(TAG, "REQUEST_GALLERY_IMAGE");
                // A cancelled pick or a null intent leaves the frame unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    // Resolves the content Uri to a file path through the MediaStore DATA column.
                    // When no path is found, the else branch shows the load-failure toast instead
                    // of starting a task.
                    final String resultPath = getPath(this, data.getData());

                    if (resultPath != null) {
                        new AsyncTask<String, Integer, Boolean>() {
                            ProgressDialog pdDialog;

                            @Override
                            protected void onPreExecute() {
                                pdDialog = new ProgressDialog(
                                        EditLandscapeScreen.this);
                                pdDialog.setMessage("loading picture in frame");
                                pdDialog.setCancelable(false);
                                pdDialog.show();
                            }

                            @Override
                            protected Boolean doInBackground(String... params) {
                                boolean loaded = false;
                                try {
                                    // Runs on the background thread with the static frameInfo. Any
                                    // exception is reported to analytics as an "Exception" event
                                    // labelled with the frame index, and loaded stays false.
                                    loaded = placePhotoInSlot(params[0], frameInfo);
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
                                return loaded;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                // The dialog is dismissed and the view redrawn even on failure. A
                                // false result, such as a failed decode or a caught exception,
                                // adds the toast.
                                pdDialog.dismiss();
                                drawView.invalidate();
                                if (!result) {
                                    Toast.makeText(
                                            EditLandscapeScreen.this,
                                            getString(R.string.image_cannot_loaded),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }.execute(resultPath);
                    } else {
                        Toast.makeText(EditLandscapeScreen.this,
                                getString(R.string.image_cannot_loaded),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 0:
                // Any other result, or a null intent, does nothing.
                if (resultCode == RESULT_OK && data != null) {
                    // The extra is cast without a check to a list of path strings. BackgroungTask
                    // then reads the field from its background step.
                    imagePaths = (ArrayList<String>) data
                            .getSerializableExtra("list");
                    new BackgroungTask().execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the MediaStore DATA column for the first row of the query, or null when there is no
     * cursor, no such column or no row. The cursor is closed in the finally block even when
     * reading throws.
     */
    public String getPath(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {
                    MediaStore.Images.Media.DATA
            };
            cursor = context
                    .getContentResolver()
                    .query(contentUri,
                            proj, // Which columns to return
                            null, // WHERE clause; which rows to return (all rows)
                            null, // WHERE clause selection arguments (none)
                            null);// Order-by clause (ascending by name)
            // A null cursor gives -1, so the check below returns null without touching the cursor.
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
     * Scales the slot's rect from frame base units to the view's dest width. Example: dest width
     * 1080 and base width 720 give ratio 1.5, so a 100x80 slot centred at (200,150) becomes
     * 150x120 centred at (300,225), giving frameRect (225,165,375,285). Returns false only when
     * decoding fails. On success it hides that slot's add button.
     */
    private boolean placePhotoInSlot(String url, FrameInfo frameInfo) {
        float ratio = (float) drawView.dest.width() / frameInfo.getBaseWidth();
        float centerX = frameInfo.getRects().get(choice - 1).centerX()
                * ratio;
        float centerY = frameInfo.getRects().get(choice - 1).centerY()
                * ratio;
        float w = frameInfo.getRects().get(choice - 1).width() * ratio;
        float h = frameInfo.getRects().get(choice - 1).height() * ratio;
        RectF frameRect = new RectF(centerX - (w / 2), centerY
                - (h / 2), (w / 2) + centerX, (h / 2) + centerY);

        // Decoding is bounded by half the display, for example 540x960 on a 1080x1920 screen.
        Bitmap mbitmap = BitmapUtil2.getBitmap(this, url, point.x / 2,
                point.y / 2);
        // frameRect stays relative to the frame; viewRect is the same rect offset into view
        // coordinates by dest's top-left.
        RectF viewRect = new RectF(frameRect);

        viewRect.offset(drawView.dest.left, drawView.dest.top);
        // The decode is checked only after viewRect is built. Nothing is added to the view when it
        // is null.
        if (mbitmap == null) {
            return false;
        }
        Resources res = getResources();
        Image img = new Image(mbitmap, res);
        // The image keeps its frame-relative rect and clips to the slot with no border. The view
        // then places it at viewRect.
        img.setOriginalRect(frameRect);
        img.setUrl(url);
        img.setClipping(true);
        img.setBorder(false);
        drawView.init(img);
        drawView.loadImages(getBaseContext(), viewRect);
        drawView.removeButton(choice - 1);
        return true;

    }

    /**
     * Maps a rect given in the view bitmap's pixel space to screen space. Each axis is scaled by
     * (display size minus both gaps) divided by the bitmap size. Example: display 1920x1080,
     * gapRect left 60 and top 0, bitmap 900x540 gives scaledWidth 1800, ratios 2 and 2, so a left
     * edge of 100 maps to 100*2+60 = 260. Min edges add gapRect.left and top, and max edges add
     * gapRect.right and bottom.
     */
    public RectF mapPoints(Point point, RectF frameRect) {
        RectF rect = new RectF();
        Bitmap bitmap = drawView.getBitmap();
        float w = point.x;
        float h = point.y;

        int intrinsicHeight = bitmap.getHeight();
        int intrinsicWidth = bitmap.getWidth();
        // Casting to int truncates the scaled size before the ratio is taken.
        int scaledHeight = (int) (h - (drawView.gapRect.top * 2));
        int scaledWidth = (int) (w - (drawView.gapRect.left * 2));

        float heightRatio = ((scaledHeight * 1f) / intrinsicHeight) * 1f;
        float widthRatio = ((scaledWidth * 1f) / intrinsicWidth) * 1f;

        float scaledMinX = frameRect.left;
        float scaledMaxX = frameRect.right;

        float scaledMinY = frameRect.top;
        float scaledMaxY = frameRect.bottom;

        float originalXMin = scaledMinX * widthRatio + drawView.gapRect.left;
        float originalXMax = scaledMaxX * widthRatio + drawView.gapRect.right;

        float originalYMin = scaledMinY * heightRatio + drawView.gapRect.top;
        float originalYMax = scaledMaxY * heightRatio + drawView.gapRect.bottom;

        rect.set(originalXMin, originalYMin, originalXMax, originalYMax);

        return rect;
    }

    /**
     * Reads the EXIF orientation at the path. For 90, 180 or 270 it returns a rotated copy and
     * recycles src, so callers must use only the returned bitmap. Any other orientation, including
     * flips, or any exception returns src unchanged.
     */
    public static Bitmap rotateImage(Bitmap src, String mCurrentPhotoPath) {
        try {
            int orientation;
            ExifInterface exif = new ExifInterface(mCurrentPhotoPath);

            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            Bitmap bmRotated = null;
            Matrix matrix = new Matrix();
            float angle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }

            if (angle != 0) {
                matrix.postRotate(angle);
                bmRotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                        src.getHeight(), matrix, true);
                src.recycle();
                return bmRotated;
            }
        } catch (Exception e) {

        }
        return src;
    }

    /**
     * For 90 or 270 orientations, height is compared with reqWidth and width with reqHeight, since
     * the image will be turned. Both ratios are rounded and the smaller kept. Example: 4000 wide,
     * 3000 tall, request 1080x1920, normal orientation: round(3000/1920)=2 and round(4000/1080)=4,
     * so 2. The result is then stepped down: above 16 gives 16, 9 to 16 gives 8, 5 to 8 gives 4, 3
     * to 4 gives 2, and below 3 is returned as is.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight, int orientation) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ((height > reqWidth || width > reqHeight)
                && (orientation == ExifInterface.ORIENTATION_ROTATE_270
                        || orientation == ExifInterface.ORIENTATION_ROTATE_90)) {
            int halfHeight = Math.round((float) height / reqWidth);
            int halfWidth = Math.round((float) width / reqHeight);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        } else if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int halfHeight = Math.round((float) height
                    / reqHeight);
            final int halfWidth = Math.round((float) width / reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        if (inSampleSize > 16)
            return 16;
        else if (inSampleSize > 8)
            return 8;
        else if (inSampleSize > 4)
            return 4;
        else if (inSampleSize > 2)
            return 2;
        else
            return inSampleSize;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addtext:
                // The text itself is added in onTextAdded, the TextCallbacks method, which reads
                // every value from preferences.
                addTextDialog.showDialog();
                layoutShapeselection.setVisibility(View.GONE);
                drawView.setFreHandDrawMode(false);
                tvAddtext
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                R.drawable.btn_addtext_selected,
                                0, 0);
                tvDrawOnImage.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.btn_brush_normal, 0, 0);
                buttonShapeSelection
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                R.drawable.btn_changeshape_selected,
                                0, 0);
                tvAddtext.setTextColor(getResources().getColor(
                        R.color.green));
                tvDrawOnImage.setTextColor(getResources().getColor(
                        R.color.white));
                buttonShapeSelection.setTextColor(getResources().getColor(
                        R.color.white));

                break;
            // Turns freehand drawing on and opens the draw tool with the current size and color.
            // Later choices come back through onBrushSizeChanged and onColorChanged. A failure to
            // show the dialog is only printed.
            case R.id.tv_drawonimage:
                layoutShapeselection.setVisibility(View.GONE);
                drawView.setFreHandDrawMode(true);
                tvAddtext.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.btn_addtext_normal, 0, 0);
                tvDrawOnImage.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.btn_brush_selected, 0, 0);
                buttonShapeSelection
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                R.drawable.btn_changeshape_selected,
                                0, 0);
                tvAddtext.setTextColor(getResources().getColor(
                        R.color.white));
                tvDrawOnImage.setTextColor(getResources().getColor(
                        R.color.green));
                buttonShapeSelection.setTextColor(getResources().getColor(
                        R.color.white));
                try {
                    new DrawToolDialog(this, brushSize, mDrawColor).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_save:
                layoutShapeselection.setVisibility(View.GONE);
                // Saving needs at least one object in the view. With none, only the toast appears.
                if (drawView.getImages().size() > 0) {
                    drawView.setFreHandDrawMode(false);
                    // The flag is raised only while the view draws into the export canvas and is
                    // cleared straight after, so normal drawing sees it false.
                    drawView.isSaveClicked = true;
                    Bitmap mBitFinal = getFinalBitmap();
                    drawView.isSaveClicked = false;
                    try {
                        saveOutput(mBitFinal);
                    } catch (FileNotFoundException e) {
                        Toast.makeText(
                                EditLandscapeScreen.this,
                                "Unable to save Frame. Please Check Disk Space.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(
                            EditLandscapeScreen.this,
                            getString(R.string.toast_msg_save_clicked),
                            Toast.LENGTH_LONG).show();

                }

                break;

            default:
                break;
        }
    }

    /**
     * Flips between VISIBLE and GONE and returns true only when the view became visible. An
     * INVISIBLE view is left as it is and false is returned.
     */
    public boolean toggleVisibility(View v) {
        boolean visible = false;

        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);

        } else if (v.getVisibility() == View.GONE) {
            v.setVisibility(View.VISIBLE);
            visible = true;
        }
        return visible;
    }

    private Bitmap getFinalBitmap() {

        // ARGB_8888 at the view's size keeps transparent pixels, which cropTransparentArea needs
        // to find the content bounds.
        Bitmap b = Bitmap.createBitmap(drawView.getWidth(),
                drawView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        drawView.draw(c);

        return b;

    }

    /**
     * Only starts the task and returns. Success or failure is reported later in the task's
     * onPostExecute.
     */
    private void saveOutput(Bitmap display) throws FileNotFoundException {
        new SaveOutputAsynchTask(display).execute();
    }

    /**
     * Crops and writes the rendered bitmap in the background and shows a toast on the UI thread.
     * It shows an ad when saving succeeds and recycles the bitmap afterwards.
     */
    public class SaveOutputAsynchTask extends AsyncTask<Void, Void, Void> {
        Bitmap display;
        boolean isSaved = false;

        public SaveOutputAsynchTask(Bitmap bitmap) {
            this.display = bitmap;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A recycled bitmap is skipped, leaving isSaved false, so the failure toast is shown.
            if (!display.isRecycled()) {
                display = cropTransparentArea(display);
                isSaved = saveOutputToCamera(display);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            if (isSaved) {
                Toast.makeText(
                        EditLandscapeScreen.this,
                        "Forest Frame saved successfully to Gallery.",
                        Toast.LENGTH_LONG).show();
                if (AdMobManager
                        .isReady(EditLandscapeScreen.this.getApplication())) {
                    AdMobManager.show();
                }
            } else {
                Toast.makeText(
                        EditLandscapeScreen.this,
                        "Unable to save Frame. Please Check Disk Space.",
                        Toast.LENGTH_LONG).show();
            }
            // The bitmap is recycled here, after the write, because nothing else uses it once the
            // task ends.
            if (display != null) {
                display.recycle();
                display = null;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Names the file "forests" plus the current milliseconds and writes JPEG at quality 100. It
     * then inserts a MediaStore row with the path and the file's modified time as DATE_TAKEN and
     * notifies observers of the file Uri. Any exception returns false and sends a fatal exception
     * hit.
     */
    private boolean saveOutputToCamera(Bitmap croppedImage) {
        File dir = getCameraDirectory();
        Tracker t = ((ApplicationController) getApplication()).getTracker();

        // The chosen directory path is sent as an analytics event before writing.
        t.send(new HitBuilders.EventBuilder().setCategory("SaveGallery")
                .setAction(dir.getPath()).setLabel("GalleryPath").build());
        String filename = "forests" + System.currentTimeMillis() + ".jpg";
        File newFile = new File(dir, filename);
        boolean success = true;
        try {
            FileOutputStream out1 = new FileOutputStream(newFile);
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out1);
            out1.flush();
            out1.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, newFile.getPath());
            values.put(MediaStore.Images.Media.DATE_TAKEN,
                    newFile.lastModified());
            getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            getContentResolver().notifyChange(
                    Uri.parse("file://" + newFile.getPath()), null);
        } catch (Exception e) {
            success = false;
            Log.v(TAG, "Error saving collage", e);
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            "Error Saving waterfalls frames:" + e.getMessage())
                    .setFatal(true).build());
        }
        return success;
    }

    /**
     * Prefers DCIM/Camera when it exists as a directory. Otherwise it takes the DCIM subfolder
     * with the most entries. Example: folders holding 12 and 40 entries give the 40 one, and a tie
     * keeps the first seen because the test is strict. With no candidate it falls back to the
     * public Pictures directory. No folder is created.
     */
    @SuppressWarnings("deprecation")
    public File getCameraDirectory() {
        final File dcim = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File camera = new File(dcim, "Camera");

        if (!camera.exists() || !camera.isDirectory()) {

            File bigParent = null;
            int filesCountInBigParent = 0;
            File[] listFiles = dcim.listFiles();
            if (listFiles != null && listFiles.length > 0) {

                for (int i = 0; i < listFiles.length; i++) {
                    File CurFile = listFiles[i];

                    // Pick the fullest folder, skipping thumbnails and Facebook
                    if (CurFile.isDirectory() && CurFile.listFiles() != null) {
                        // Names are compared ignoring case, so a folder named ".Thumbnails" is
                        // skipped as well.
                        if (CurFile.listFiles().length > filesCountInBigParent
                                && !CurFile.getName().equalsIgnoreCase(
                                ".thumbnails")
                                && !CurFile.getName().equalsIgnoreCase(
                                "Facebook")) {
                            filesCountInBigParent = CurFile.listFiles().length;
                            bigParent = CurFile;

                        }
                    }
                }
            }
            if (bigParent != null) {
                camera = bigParent;
            } else {

                camera = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            }
        }
        return camera;

    }

    /**
     * Scans every pixel for the bounding box of non-transparent content. minX/maxX are column
     * bounds and minY/maxY are row bounds. This is slow per pixel and runs only inside the save
     * task's background step.
     */
    private Bitmap cropTransparentArea(Bitmap originalBitmap) {
        // Minimums start at the full size and maximums at 0, so the first non-transparent pixel
        // sets all four bounds. Example: a 100x50 bitmap with content only at (10,5) and (30,20)
        // crops to 21x16 starting at (10,5).
        int maxX = 0, maxY = 0, minX = originalBitmap.getWidth(), minY = originalBitmap
                .getHeight(), widthOfImage = 0, heightOfImage = 0;
        for (int x = 0; x < originalBitmap.getWidth(); x++) {
            for (int y = 0; y < originalBitmap.getHeight(); y++) {
                int color = originalBitmap.getPixel(x, y);
                // The whole ARGB value is compared with Color.TRANSPARENT, so only a pixel equal
                // to it counts as empty.
                if (color != Color.TRANSPARENT) {
                    if (minY > y) {
                        minY = y;
                    }
                    if (maxY < y) {
                        maxY = y;
                    }
                    if (minX > x) {
                        minX = x;
                    }
                    if (maxX < x) {
                        maxX = x;
                    }
                }
            }
        }
        widthOfImage = maxX - minX + 1;
        heightOfImage = maxY - minY + 1;
        Bitmap bitmap = originalBitmap;
        // If no opaque pixel is found, minX exceeds maxX and the span is not positive. In that
        // case the input bitmap is returned uncropped.
        if (widthOfImage > 0 && heightOfImage > 0)
            bitmap = Bitmap.createBitmap(originalBitmap, minX, minY, widthOfImage,
                    heightOfImage);
        return bitmap;
    }

    /**
     * Builds a name from the current local time as year to second in 14 digits, followed by
     * ".png".
     */
    public static String getCurrentImageName() {

        final DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        return fmt.format(new Date()) + ".png";
    }

    @Override
    protected void onDestroy() {
        // Resets the text preferences so the next add-text dialog starts from fixed defaults. The
        // brush size is not reset and carries over to later sessions.
        PreferenceUtil.setName(this, "Maplestone");
        PreferenceUtil.setFontColor(this, Color.WHITE);
        PreferenceUtil.setFontFaceSpinnerPosition(this, 0);
        PreferenceUtil.setFontSizeSpinnerPosition(this, 0);
        super.onDestroy();
    }

    @Override
    public void onColorChanged(int color) {
        // Stored as well as applied, so the next DrawToolDialog opens with this color.
        mDrawColor = color;
        drawView.setDrawColor(mDrawColor);

    }

    @Override
    public void onBrushSizeChanged(int brushSize) {
        this.brushSize = brushSize;
        Log.v("size", "" + brushSize);
        PreferenceUtil.setBrushSize(this, brushSize);
        drawView.setBrushSize(brushSize);
    }

    /**
     * Each path in imagePaths is decoded to at most 300x300 and added with a border and without
     * clipping. The null rect lets the view choose placement. Any exception returns 0, which
     * closes the screen.
     */
    class BackgroungTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Kept in the field so onPostExecute can dismiss it.
            pd = new ProgressDialog(EditLandscapeScreen.this);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // With no paths, nothing is added and 1 is returned, so the screen stays open.
            if (imagePaths != null) {
                try {
                    Bitmap bmp = null;
                    Resources res = EditLandscapeScreen.this.getResources();
                    for (int j = 0; j < imagePaths.size(); j++) {
                        if (j < imagePaths.size()) {
                            bmp = BitmapUtil2.getBitmap(
                                    EditLandscapeScreen.this.getBaseContext(),
                                    imagePaths.get(j), 300, 300);
                        }
                        // Each decoded bitmap becomes its own Image, which is initialised in the
                        // view and then loaded.
                        Image img = new Image(bmp, res);
                        img.setUrl(imagePaths.get(j));
                        img.setClipping(false);
                        img.setBorder(true);
                        drawView.init(img);
                        drawView.loadImages(
                                EditLandscapeScreen.this.getBaseContext(), null);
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

            // A 0 result shows a toast and closes the screen. Otherwise the view is redrawn to
            // show the added images.
            if (result == 0) {
                Toast.makeText(EditLandscapeScreen.this,
                        "Unable to create Frame", Toast.LENGTH_SHORT).show();
                EditLandscapeScreen.this.finish();
            } else
                drawView.invalidate();
        }
    }

    @Override
    public void onTextAdded() {

        // Font size is stored as a string and parsed, so a non-numeric value throws here. The dp
        // value is multiplied by density and truncated, for example 20 at density 2.0 gives 40
        // pixels.
        int textcolor = PreferenceUtil.getFontColor(EditLandscapeScreen.this);
        float fontSize = Float.parseFloat(PreferenceUtil
                .getFontSize(EditLandscapeScreen.this));
        float density = getResources().getDisplayMetrics().density;
        fontSize = (int) (fontSize * density);
        String text = PreferenceUtil.getName(getApplicationContext());
        TextObject textObject=new TextObject(text,
                PreferenceUtil.getFontFacePath(EditLandscapeScreen.this),
                (int) fontSize, textcolor, null,
                getResources(),this);
        textObject.setText(true);
        drawView.init(textObject);
        int width = drawView.getWidth();
        int height = drawView.getHeight();
        width = width / 2;
        height = height / 2;
        // Places the text in a 100x50 box whose left-bottom corner is the view centre. On a
        // 1200x800 view that is (600,350,700,400).
        RectF rect = new RectF(width, height - 50, width + 100, height);
        drawView.loadImages(this,rect);
        drawView.invalidate();
    }

    /**
     * Drawable used for the slot holes. Each shape handler rebuilds the frame only when this
     * changes, so tapping the current shape does nothing.
     */
    private int mShapeResId;

    /**
     * Picks circle holes and rebuilds the same frame. The shape panel is hidden once a new shape
     * is chosen.
     */
    public void onCircleClick(View v) {
        if (mShapeResId != R.drawable.circle) {
            mShapeResId = R.drawable.circle;
            layoutShapeselection.setVisibility(View.GONE);
            new TransparentCreatorAsync().execute(selectedIndex);

        }

    }

    /**
     * Same pattern as onCircleClick, with heart-shaped holes.
     */
    public void onHeartClick(View v) {
        if (mShapeResId != R.drawable.heart) {
            mShapeResId = R.drawable.heart;
            layoutShapeselection.setVisibility(View.GONE);
            new TransparentCreatorAsync().execute(selectedIndex);

        }
    }

    /**
     * Same pattern as onCircleClick, with star-shaped holes.
     */
    public void onStarClick(View v) {
        if (mShapeResId != R.drawable.star) {
            mShapeResId = R.drawable.star;
            layoutShapeselection.setVisibility(View.GONE);
            new TransparentCreatorAsync().execute(selectedIndex);
        }
    }

    /**
     * Same pattern as onCircleClick, with rectangular holes.
     */
    public void onRectangleClick(View v) {
        if (mShapeResId != R.drawable.rectangle) {
            mShapeResId = R.drawable.rectangle;
            layoutShapeselection.setVisibility(View.GONE);
            new TransparentCreatorAsync().execute(selectedIndex);
        }
    }

    /**
     * Rebuilds the frame bitmap with holes in the current shape behind a non-cancelable dialog.
     * The frame list is loaded and the indexed frame is published to frameInfo off the UI thread.
     * The finished bitmap is handed to the view on the UI thread.
     */
    private class TransparentCreatorAsync extends
            AsyncTask<Integer, Integer, Bitmap> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(EditLandscapeScreen.this);
            dialog.setCancelable(false);
            dialog.setMessage("Frame Creating...");
            dialog.show();

            super.onPreExecute();
        }

        /**
         * This publishes the loaded frame into the static frameInfo before building the bitmap.
         * placePhotoInSlot, getArrayForLayout and restoreAddPhotoButton all read whichever frame
         * was loaded last.
         */
        @Override
        protected Bitmap doInBackground(Integer... params) {
            EditLandscapeScreen.frameInfo = FramesAndCordinateManager
                    .loadFrames(EditLandscapeScreen.this)
                    .get(params[0]);
            // The log reads entry 0 of both slot lists, so the loaded frame must have at least one
            // slot.
            Log.e("cordinate", mShapeResId
                    + " mShapeResId "
                    + EditLandscapeScreen.frameInfo.getListRRX()
                    .get(0).getcX()
                    + " "
                    + EditLandscapeScreen.frameInfo.getListRRX()
                    .get(0).getcY()
                    + " "
                    + EditLandscapeScreen.frameInfo.getRects()
                    .get(0).centerX()
                    + " "
                    + EditLandscapeScreen.frameInfo.getRects()
                    .get(0).centerY());
            return TransparentCreatorUtil
                    .getPngWithTransParentShape(
                            EditLandscapeScreen.this.getBaseContext(),
                            EditLandscapeScreen.frameInfo
                                    .getListRRX(),
                            EditLandscapeScreen.frameInfo
                                    .getFrameResourceId(),
                            mShapeResId,
                            EditLandscapeScreen.frameInfo
                                    .getBaseWidth(),
                            EditLandscapeScreen.frameInfo
                                    .getBaseHeight());

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result keeps whatever bitmap the view already shows.
            if (result != null) {
                drawView.setBitmap(result);
                drawView.invalidate();
            }
            // Any Throwable from dismiss is swallowed so the rest of onPostExecute still runs.
            try {
                dialog.dismiss();
            } catch (Throwable e) {
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Decodes a resource as RGB_565 with dithering, so the result has no alpha channel. The flag
     * switches density scaling on or off. Any exception is logged and null is returned.
     */
    private Bitmap getBitmap(int resourceID, boolean scaled) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scaled) {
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
     * Decodes in two passes. The first reads only the bounds and the EXIF orientation is looked
     * up; the sample size is then computed and the full decode runs. An unreadable EXIF leaves
     * orientation 0, which matches no rotation branch in calculateInSampleSize or rotateImage.
     */
    public static Bitmap getBitmapFromPath(Context context, int screenWidth,
                                           int screenHeight, String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Read only the image bounds first
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Calculate inSampleSize

        int orientation = 0;
        try {
            orientation = new ExifInterface(imagePath).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
        }

        options.inSampleSize = calculateInSampleSize(options, screenWidth,
                screenHeight, orientation);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        Bitmap bm = BitmapFactory.decodeFile(imagePath, options);
        // rotateImage recycles bm when it rotates, so only the returned bitmap may be used.
        bm = rotateImage(bm, imagePath);

        return bm;
    }

    /**
     * Hides the shape panel and opens a picker for any image type. The result comes back under
     * REQUEST_GALLERY_IMAGE.
     */
    private void showPhotoSelectDialog() {
        layoutShapeselection.setVisibility(View.GONE);
        Intent imageIntent = new Intent(Intent.ACTION_PICK);
        imageIntent.setType("image/*");
        startActivityForResult(imageIntent, REQUEST_GALLERY_IMAGE);

    }

    /**
     * The 1-based slot number is kept for placePhotoInSlot to use when the gallery result arrives.
     */
    @Override
    public void onClickListener(int layout, int choice) {
        this.choice = choice;
        showPhotoSelectDialog();
    }

    @Override
    public void onDoubleTapListener(final Object selectedObject,
            final CustomTouch.PointInfo pointInfo) {
        Log.v("tab", "onDoubleTapListener");
        // A double tap on empty space does nothing. For an object of another type, the dialog
        // shows only its title.
        if (selectedObject != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set title
            alertDialogBuilder.setTitle("Choose your option");
            if (selectedObject instanceof Image) {
                String[] str = getResources().getStringArray(R.array.Options1);
                alertDialogBuilder.setItems(str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 deletes the object. For an image, the slot's add-photo button is
                        // put back using the tap position.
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
                String[] str = getResources().getStringArray(R.array.Options1);
                alertDialogBuilder.setItems(str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleting text only needs a redraw, since text does not occupy a slot.
                        if (which == 0) {
                            drawView.delete(selectedObject);
                            if (selectedObject instanceof TextObject) {
                                drawView.invalidate();
                            }
                        }
                    }
                });
            }
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }
    }

    /**
     * Nothing to do when text is removed, because the view's object list is handled by delete.
     */
    @Override
    public void onTextRemoved(TextObject textObject) {

    }

    /**
     * Rebuilds each slot's rect from the centres of getArrayForLayout. The width and height are
     * scaled by TransparentCreatorUtil.ratio and the rect is mapped to the screen with mapPoints.
     * The first slot whose rect contains the tap regains its add button, and the search stops
     * there. A tap outside every slot restores nothing.
     */
    private void restoreAddPhotoButton(CustomTouch.PointInfo pointInfo) {
        float[][] listRRX = getArrayForLayout();

        // Only the rows that have a rect are slots.
        for (int i = 0; i < frameInfo.getRects().size(); i++) {
            float centerX = listRRX[i][0];
            float centerY = listRRX[i][1];
            float w = frameInfo.getRects().get(i).width() * TransparentCreatorUtil.ratio;
            float h = frameInfo.getRects().get(i).height() * TransparentCreatorUtil.ratio;
            RectF frameRect = new RectF(centerX - (w / 2), centerY
                    - (h / 2), (w / 2) + centerX, (h / 2) + centerY);
            RectF finalRect = mapPoints(point, frameRect);
            if (finalRect.contains(pointInfo.getX(), pointInfo.getY())) {
                drawView.addButton(i);
                break;
            }
        }

    }

    /**
     * Returns one row per slot of the static frameInfo: centre x, centre y, base width, base
     * height. The base size repeats in every row. The array has two rows, so it fits frames with
     * at most two slots.
     */
    public static float[][] getArrayForLayout() {
        // 0) centerX 1) centerY 2) baseWidth 3) baseHeight
        float[][] mList = new float[2][4];
        for (int i = 0; i < frameInfo.getRects().size(); i++) {
            mList[i][0] = frameInfo.getListRRX().get(i).getcX();
            mList[i][1] = frameInfo.getListRRX().get(i).getcY();
            mList[i][2] = frameInfo.getBaseWidth();
            mList[i][3] = frameInfo.getBaseHeight();
        }

        return mList;
    }
}
