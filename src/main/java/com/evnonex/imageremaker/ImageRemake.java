/*
 * Loads an image whose path comes in the launching intent, shrinks and EXIF-rotates it on a worker
 * thread, and lets the user edit it through a strip of tool buttons before saving a JPEG whose
 * file URI goes back to the caller. sourceBitmap is the committed image; each tool edits a
 * preview, apply copies that preview into sourceBitmap and gpuImage, and back drops it. Tool
 * buttons and galleries are built only after ImageLoadTask finishes. The busy flag, set while the
 * native ad popup is open, makes most click handlers return early.
 */
package com.evnonex.imageremaker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The activity is its own click, animation and seek bar listener. onClick dispatches on the view
 * id, so tool buttons carry small integer ids from 1 to 8. Gallery tiles use their own listeners
 * and carry their index within their gallery as id.
 */
@SuppressWarnings("ALL")
public class ImageRemake extends Activity implements View.OnClickListener, Animation.AnimationListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The done layout shows while the tool strip is up and the apply layout while a tool is open;
     * switchToTool swaps the two.
     */
    LinearLayout doneLayoutButton, applyLayoutButton;
    ImageButton doneButton;
    ImageButton applyButton;
    SeekBar seekBar;
    TextView titleText;
    ImageView imageView;
    /**
     * One gallery per tool, of which only one is meant to be visible. The apply and back handlers
     * decide what to commit or discard by checking which gallery is visible.
     */
    LinearLayout toolGallery, effectGallery, vintageGallery, frameGallery,borderGallery, orientationGallery,
            cropGallery,seekBarLayout, overlayGallery, grungeGallery;
    CropImageView cropView;
    /**
     * Built by setFilter for each accepted filter, so slider progress drives whichever filter was
     * installed last.
     */
    private FilterLoader.FilterAdjuster filterAdjuster;

    /**
     * Shared instances: swapViews and switchToTool attach a new listener at each call, which
     * replaces the one before.
     */
    Animation hideAnimation, slideAnimation, showUpAnimation, showDownAnimation, hideUpAnimation, showUpAnimation2;
    /**
     * Result code passed to setResult together with the saved file's URI.
     */
    public final static int MAIN_ACTIVITY_RESULT_CODE = 9;
    /**
     * Intent extra key under which the caller passes the image file path.
     */
    public final static String IMAGE_TAG = "image";

    /**
     * Drawable resource id of the full-size texture picked in the vintage, overlay or grunge
     * gallery, or -1 when none is picked. Opening a tool resets it, and apply commits a texture
     * only when it is not -1. Being static, the value is shared by every instance of the class.
     */
    public static int selectedOverlay = -1;

    public GPUImageFilter gpuFilter;
    /**
     * The committed image: every tool starts from it and apply replaces it with the tool's result.
     */
    Bitmap sourceBitmap = null;
    Uri imageUri = null;
    String imagePath = null;
    /**
     * True while the tool strip is showing; back then offers the exit dialog instead of closing a
     * gallery.
     */
    Boolean toolGalleryShown = true;
    /**
     * Set by gallery tiles that render a preview and cleared when a tool opens, so apply commits a
     * filter only if a tile was tapped since the tool opened.
     */
    Boolean isBitmapEdted = false;
    /**
     * Preview of the border tool, rebuilt from sourceBitmap on each color or width change and
     * copied into sourceBitmap on apply.
     */
    Bitmap adjustedBitmap = null;
    /**
     * Working copy for the Adjust tool. Rotations and flips replace it, and apply copies it into
     * sourceBitmap.
     */
    Bitmap rotatedBitmap = null;
    /**
     * Output size of the decoded image, set by computeTargetSize and read by decodeScaledBitmap.
     */
    int targatedWidth;
    int targatedHeight;
    /**
     * Length in pixels of the image's longer side after loading, taken from the screen width and
     * clamped to the range 550 to 1000.
     */
    int maxWidth = 0;
    /**
     * EXIF rotation in degrees, read before decoding and applied by decodeScaledBitmap.
     */
    Float rotationAngle;
    /**
     * Path of the last JPEG written by saveBitmap; the done handler returns that file only if it
     * exists.
     */
    String outputPath;

    RelativeLayout galleryLayout;
    Display display ;

    public GPUImage gpuImage;

    int sdkVersion;
    /**
     * Border width in pixels, passed to addBorder; the width slider sets it to progress plus 2.
     */
    int strength = 8;
    int borderColor = Color.parseColor("#ffffff");

    /**
     * Tool names from the intent, in the order their buttons appear on the strip.
     */
    String[] toolTitles = null;
    Context context;
    private UnifiedNativeAd nativeAd;
    /**
     * Set once an ad arrives; the popup button inflates an ad view only when it is true.
     */
    boolean adLoaded;

    private LinearLayout popupButton;
    LinearLayout popupContainer;
    FrameLayout adPlaceholder;
    Animation scaleAnimation;
    ImageView popUpImage;

    /**
     * Filled by EffectProcessor.createThumbnails. Its size decides how many effect tiles are
     * built, and onDestroy recycles its entries.
     */
    public ArrayList<Bitmap> effectThumbnails = new ArrayList<Bitmap>(25);
    /**
     * True while the ad popup is open; click handlers and applyGpuFilter return early while it is
     * set.
     */
    private boolean busy = false;
    int screenWidth;
    int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picremake_main);
        display = getWindowManager().getDefaultDisplay();
        // Ads are initialized before the popup views are looked up and before loadNativeAd runs at
        // the end of setup.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        popupButton = findViewById(R.id.popupButton);
        adPlaceholder = findViewById(R.id.popup_adplaceholder);
        popupContainer = findViewById(R.id.layoutContainer);
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popUpImage = findViewById(R.id.popUpImageView);
        context = this;
        // The editor needs OpenGL ES 2.0 or later
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // finish only schedules the close, so the rest of setup still runs on an unsupported
        // device.
        boolean supported = activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
        if (!supported) {
            Toast.makeText(getApplicationContext(), "Editor is not supported in this device.", Toast.LENGTH_LONG).show();
            finish();
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        // Example: a 480 px wide screen gives 550, a 720 px one gives 720 and a 1440 px one gives
        // 1000.
        if (screenWidth <550) {
            maxWidth = 550;
        } else if (screenWidth >1000) {
            maxWidth = 1000;
        } else {
            maxWidth = screenWidth;
        }

        // Only the tool strip and the done button start visible. Every gallery, the crop view and
        // the slider stay hidden until a tool is opened.
        toolGallery = findViewById(R.id.btn_gallery);
        toolGallery.setVisibility(View.VISIBLE);
        doneLayoutButton = findViewById(R.id.pic_done_layout);
        applyLayoutButton = findViewById(R.id.pic_apply_layout);
        applyButton = findViewById(R.id.pic_apply_btn1);
        galleryLayout = findViewById(R.id.gallery_layout);
        galleryLayout.setVisibility(View.GONE);
        doneButton = findViewById(R.id.pic_done);
        doneLayoutButton.setVisibility(View.VISIBLE);
        applyLayoutButton.setVisibility(View.GONE);
        effectGallery = findViewById(R.id.effect_gallery);
        overlayGallery = findViewById(R.id.overlay_gallery);
        grungeGallery = findViewById(R.id.grunge_gallery);
        vintageGallery = findViewById(R.id.vintage_gallery);
        frameGallery = findViewById(R.id.frame_gallery);
        cropGallery = findViewById(R.id.crop_gallery);
        borderGallery = findViewById(R.id.border_gallery);
        cropView = findViewById(R.id.pic_CropImageView);
        orientationGallery = findViewById(R.id.orientation_gallery);
        orientationGallery.setVisibility(View.GONE);
        cropView.setGuidelines(1);
        // Resource 0 leaves the crop view empty until the crop tool hands it sourceBitmap.
        cropView.setImageResource(0);
        cropView.setVisibility(View.GONE);
        frameGallery.setVisibility(View.GONE);
        vintageGallery.setVisibility(View.GONE);
        overlayGallery.setVisibility(View.GONE);
        grungeGallery.setVisibility(View.GONE);
        effectGallery.setVisibility(View.GONE);
        borderGallery.setVisibility(View.GONE);
        cropGallery.setVisibility(View.GONE);
        seekBar = findViewById(R.id.pic_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        titleText = findViewById(R.id.pic_txteditor);
        titleText.setText("Editor");
        seekBarLayout = findViewById(R.id.seekbarlayout);
        seekBarLayout.setVisibility(View.GONE);
        imageView = findViewById(R.id.iv_imagemaker);

        doneButton.setOnClickListener(this);
        doneLayoutButton.setOnClickListener(this);
        applyLayoutButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        // gpuImage must exist before the load task starts, because its onPostExecute hands the
        // loaded bitmap to it.
        gpuImage = new GPUImage(ImageRemake.this);
        sdkVersion = Build.VERSION.SDK_INT;
        // The task runs while the animations below are loaded; tool buttons are added only when it
        // completes.
        new ImageLoadTask().execute();
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_button_anims);
        slideAnimation = AnimationUtils.loadAnimation(this, R.anim.rightleft_gallery_anims);
        showUpAnimation = AnimationUtils.loadAnimation(this, R.anim.show_button_anims_up);
        showUpAnimation2 = AnimationUtils.loadAnimation(this, R.anim.show_button_anims_up);
        showDownAnimation = AnimationUtils.loadAnimation(this, R.anim.show_button_anims_down);
        hideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_button_anims_up);
        // The popup icon is a square 1.2 times the width of the apply drawable, so a 50 px wide
        // drawable gives 60 by 60.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_apply);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = (int) (bitmap.getWidth() * 1.2);
        params.height = (int) (bitmap.getWidth() * 1.2);
        popUpImage.setLayoutParams(params);
        popupContainer.setVisibility(View.INVISIBLE);
        popupButton.setOnClickListener(this);
        // The pulse repeats until the popup button is tapped, where it is cancelled; loadNativeAd
        // starts it once an ad arrives.
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        loadNativeAd();
    }

    /**
     * Decodes the image named in the intent off the UI thread and shows it. The no-argument form
     * runs at startup and builds the tool buttons. Mode 1, used by reset, reloads the image
     * without adding the buttons a second time.
     */
    class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        /**
         * Shadows the activity's imagePath; only this task reads it.
         */
        String imagePath;
        Boolean loaded = false;
        int mode;

        public ImageLoadTask() {
            super();
        }

        public ImageLoadTask(int mode) {
            super();
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ImageRemake.this, "", "Loading...");
            // Not cancelable, so the editor cannot be used before the image is in place;
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);

            // Intent extras are read here on the UI thread. Any failure leaves imagePath null,
            // which doInBackground turns into the unsupported message.
            try {
                Intent intent = getIntent();
                imagePath = intent.getStringExtra(IMAGE_TAG);
                toolTitles = intent.getStringArrayExtra("tool_title");
            } catch (Exception ex) {

            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Order matters: the rotation and the target size are stored in fields that
            // decodeScaledBitmap reads.
            if (imagePath != null) {
                try {
                    rotationAngle = readExifRotation(imagePath);
                    computeTargetSize(imagePath);
                    sourceBitmap = decodeScaledBitmap(imagePath);
                    loaded = true;
                } catch (OutOfMemoryError | Exception oom) {
                    loaded = false;
                }
            }
            else
            {
                loaded = false;
                // A toast needs the UI thread; this runs on a worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ImageRemake.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (loaded) {
                // A missing bitmap, or one 5 px or less on either side, is rejected and the
                // activity closes.
                if (sourceBitmap != null && sourceBitmap.getHeight() > 5 && sourceBitmap.getWidth() > 5) {

                    imageView.setImageBitmap(sourceBitmap);
                    // gpuImage gets the same bitmap as the view, so filters render from the
                    // committed image.
                    gpuImage.setImage(sourceBitmap);
                    galleryLayout.setVisibility(View.VISIBLE);
                    if(mode != 1)
                    {
                        addToolButtons();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Image Format not supported .", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Image format not supported..", Toast.LENGTH_SHORT).show();
                finish();
            }
            // Dismissed in every branch, including those that call finish.
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Walks the view tree depth first, detaching each background drawable's callback and then
     * removing a group's children, so drawables no longer refer to views after the activity is
     * destroyed.
     */
    private void releaseViews(View view){
        if(view.getBackground() != null)
        {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseViews(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
    /**
     * Inflates one button per entry of toolTitles, in that order; names match regardless of case.
     * The id set on both icon and label, 1 to 8, is what onClick and switchToTool dispatch on, and
     * each tool's gallery is filled at the same time. A name matching none of the checks still
     * adds a button, unlabeled and with the ids from its layout.
     */
    private void addToolButtons() {
        for (String toolTitle : toolTitles) {
            LayoutInflater inflator = getLayoutInflater();
            View childLayout = inflator.inflate(R.layout.pic_btn_layout, null);

            ImageButton btnImage = childLayout.findViewById(R.id.btn_image);
            TextView btnTxt = childLayout.findViewById(R.id.btn_txt);
            // Both the icon and its label forward to onClick, so a tap on either opens the tool.
            btnImage.setOnClickListener(this);
            btnTxt.setOnClickListener(this);

            if ("CROP".equalsIgnoreCase(toolTitle)) {
                btnTxt.setText("Crop");
                btnImage.setImageResource(R.drawable.picmaker_crop);
                btnImage.setId(2);
                btnTxt.setId(2);

                addCropButtons();
            }
            if ("ORIENTATION".equalsIgnoreCase(toolTitle)) {
                btnTxt.setText("Adjust");
                btnImage.setImageResource(R.drawable.picmaker_orientation);
                btnImage.setId(8);
                btnTxt.setId(8);
                addOrientationButtons();
            }

            if ("EFFECTS".equalsIgnoreCase(toolTitle)) {

                // A sample drawable is decoded only to build the effect thumbnails and is recycled
                // once the gallery tiles are built.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pic_eff_image);

                EffectProcessor.createThumbnails(bmp, gpuFilter, effectThumbnails);

                btnTxt.setText("Effect");
                btnImage.setImageResource(R.drawable.picmaker_fx);
                btnImage.setId(1);
                btnTxt.setId(1);
                addEffectThumbnails();

                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                    System.gc();
                }
            }
            if ("VINTAGE".equalsIgnoreCase(toolTitle)) {
                btnTxt.setText("Vintage");
                btnImage.setImageResource(R.drawable.picmaker_vintage);
                btnImage.setId(3);
                btnTxt.setId(3);

                addVintageLookups();
            }
            if ("GRUNGE".equalsIgnoreCase(toolTitle)) {
                btnTxt.setText("Grunge");
                btnImage.setImageResource(R.drawable.picmaker_grunge);
                btnImage.setId(4);
                btnTxt.setId(4);

                addGrungeOverlays();
            }

            if ("OVERLAY".equalsIgnoreCase(toolTitle)) {
                btnTxt.setText("Overlay");
                btnImage.setImageResource(R.drawable.picmaker_overlay);
                btnImage.setId(5);
                btnTxt.setId(5);
                addOverlayThumbs();
            }
            if ("BORDER".equalsIgnoreCase(toolTitle)) {
                btnTxt.setText("Border");
                btnImage.setImageResource(R.drawable.picmaker_border);
                btnImage.setId(7);
                btnTxt.setId(7);
                addBorderOptions();
            }
            if ("RESET".equalsIgnoreCase(toolTitle)) {
                btnTxt.setText("Reset");
                btnImage.setImageResource(R.drawable.picmaker_reset);
                btnImage.setId(6);
                btnTxt.setId(6);
            }
            toolGallery.addView(childLayout);
        }
    }

    /**
     * Called from the border tiles with the tile index: 0 opens the color picker, 1 shows the
     * width slider. Case 1 returns at once if the slider is already showing, so repeated taps do
     * not reset it.
     */
    private void runSeekAction(int currentAction) {
        switch (currentAction) {
            case 0: {
                openColorPicker();
                break;
            }
            case 1: {
                if (seekBarLayout.getVisibility() == View.VISIBLE)
                    return;
                seekBarLayout.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                // setMax and setProgress report to onProgressChanged, which sets strength to
                // progress + 2, so the slider starts at the width kept before them.
                int width = strength;
                // A range of 0 to 50 gives border widths from 2 to 52 pixels.
                seekBar.setMax(50);
                seekBar.setProgress(width - 2);
                break;
            }
        }
    }

    /**
     * Maps EXIF orientations ROTATE_90, ROTATE_180 and ROTATE_270 to 90, 180 and 270 degrees. Any
     * other value, including the mirrored orientations, and any read failure give 0, so the image
     * is decoded as stored.
     */
    private float readExifRotation(String imageURL) {
        int orientation;

        try {
            ExifInterface exif = new ExifInterface(imageURL);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                return 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                return 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                return 270;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Animation listener callbacks; nothing to do here.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        return;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

        return;
    }

    @Override
    public void onAnimationStart(Animation animation) {

        return;
    }

    /**
     * Builds one tile per entry of effectThumbnails. The tile id is the entry's index, which
     * EffectTask passes on as the filter index. Titles are read by the same index, so at most 24
     * thumbnails can be labeled.
     */
    private void addEffectThumbnails() {

        String effectTitles[] = new String[]{"Gray", "Hue", "Bright", "Satiety", "Contrast", "Red", "Green", "Blue",
                "Emboss", "Sharpen", "Poster", "Whiten", "Expose", "Shadow", "Mono", "Vignette", "Tone", "Sepia",
                "Gamma", "Invert", "Pixel", "3*3", "Sobel", "Group"};

        for (int eff = 0; eff < effectThumbnails.size(); eff++) {
            LayoutInflater inflater = getLayoutInflater();
            View effectLayout = inflater.inflate(R.layout.pic_effect_layout, null);
            final ImageView thumb = effectLayout.findViewById(R.id.image);
            TextView textView = effectLayout.findViewById(R.id.txt_view);
            thumb.setId(eff);

            thumb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            Bitmap bitmap = effectThumbnails.get(eff);

            textView.setText(effectTitles[eff]);
            thumb.setImageBitmap(bitmap);
            effectGallery.addView(effectLayout);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (busy)
                        return;
                    // Marks a preview so that apply commits it through commitPreview.
                    isBitmapEdted = true;
                    // A new task runs for each tap; the busy check above blocks taps while the ad
                    // popup is open.
                    EffectTask effectTask = new EffectTask(thumb.getId());
                    effectTask.execute();
                    // These effects have no adjustable strength
                    if (thumb.getId() == 0 || thumb.getId() == 14 || thumb.getId() == 16 || thumb.getId() == 19
                            || thumb.getId() == 23 || thumb.getId() == 5 || thumb.getId() == 6 || thumb.getId() == 7) {
                        seekBarLayout.setVisibility(View.GONE);
                    } else {
                        seekBar.setVisibility(View.VISIBLE);
                        seekBarLayout.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    }

    /**
     * One button per ratio label. The button id is its index, which the switch turns into width
     * and height for the crop view. Index 0 frees the ratio; index 11, for instance, fixes it at 9
     * wide by 16 high.
     */
    private void addCropButtons() {
        String cropNames[] = new String[]{"custom", "1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "4:6", "4:5", "5:6", "5:7", "9:16", "16:9"};

        for (int crop = 0; crop < cropNames.length; crop++) {
            LayoutInflater inflater = getLayoutInflater();
            View cropLayout = inflater.inflate(R.layout.pic_crop_layout, null);
            final Button button = cropLayout.findViewById(R.id.crop_btn);

            button.setId(crop);
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            button.setText(cropNames[crop]);
            cropGallery.addView(cropLayout);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (busy)
                        return;
                    // Cropping is committed from the crop view, not from a filter preview, so the
                    // flag is cleared.
                    isBitmapEdted = false;
                    switch (button.getId()) {
                        case 0:
                            cropView.setFixedAspectRatio(false);
                            break;
                        case 1:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(1, 1);
                            break;
                        case 2:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(2, 1);
                            break;
                        case 3:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(1, 2);
                            break;
                        case 4:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(3, 2);
                            break;
                        case 5:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(2, 3);
                            break;
                        case 6:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(4, 3);
                            break;
                        case 7:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(4, 6);
                            break;
                        case 8:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(4, 5);
                            break;
                        case 9:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(5, 6);
                            break;
                        case 10:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(5, 7);
                            break;
                        case 11:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(9, 16);
                            break;
                        case 12:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(16, 9);
                            break;
                    }
                }
            });
        }
    }

    /**
     * The four buttons edit rotatedBitmap, the copy made when the Adjust tool opens. Rotations
     * replace it at once and flips after their animation starts; apply copies the result into
     * sourceBitmap.
     */
    private void addOrientationButtons() {
        LayoutInflater inflater = getLayoutInflater();
        View orientationLayout = inflater.inflate(R.layout.pic_orientation_layout, null);

        ImageButton flipX = orientationLayout.findViewById(R.id.flip_x);
        ImageButton flipY = orientationLayout.findViewById(R.id.flip_y);
        ImageButton rotateLeft = orientationLayout.findViewById(R.id.rotate_left);
        ImageButton rotateRight = orientationLayout.findViewById(R.id.rotate_right);
        orientationGallery.addView(orientationLayout);

        rotateLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (busy)
                    return;
                isBitmapEdted = false;
                // A -90 degree turn is counterclockwise; an 800 by 600 image becomes 600 by 800.
                rotatedBitmap = rotateBitmap(rotatedBitmap, -90);
                imageView.setImageBitmap(rotatedBitmap);

            }
        });

        rotateRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (busy)
                    return;
                rotatedBitmap = rotateBitmap(rotatedBitmap, 90);
                imageView.setImageBitmap(rotatedBitmap);

            }
        });

        flipX.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (busy)
                    return;
                flipHorizontal();
            }
        });

        flipY.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (busy)
                    return;
                flipVertical();

            }
        });
    }

    /**
     * Plays FlipVerticalAnimation on the image frame. The bitmap is flipped when the animation
     * starts and put in the view when it ends, so the mirrored image appears only after the
     * animation.
     */
    private void flipVertical() {
        final View imageFrame = findViewById(R.id.Firstimage);
        final View flippedView = findViewById(R.id.iv_imagemaker);
        final FlipVerticalAnimation flip = new FlipVerticalAnimation(flippedView, flippedView);
        imageFrame.startAnimation(flip);
        flip.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                if (rotatedBitmap != null) {
                    // Type 1 flips top to bottom in flipBitmap.
                    rotatedBitmap = flipBitmap(rotatedBitmap, 1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setImageBitmap(rotatedBitmap);
            }
        });
    }

    /**
     * Same sequence as flipVertical, mirroring left to right with FlipHorizontalAnimation.
     */
    private void flipHorizontal() {
        final View imageFrame = findViewById(R.id.Firstimage);
        final View flippedView = findViewById(R.id.iv_imagemaker);
        final FlipHorizontalAnimation flip = new FlipHorizontalAnimation(flippedView, flippedView);
        imageFrame.startAnimation(flip);
        flip.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                if (rotatedBitmap != null) {
                    // Type 2 mirrors left to right; the view shows the result when the animation
                    // ends.
                    rotatedBitmap = flipBitmap(rotatedBitmap, 2);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setImageBitmap(rotatedBitmap);
            }
        });
    }

    /**
     * Renders the current filter over gpuImage's image into a new bitmap and makes that the
     * committed image. Feeding it back to gpuImage lets a later filter stack on it. The old bitmap
     * is recycled only after the view and gpuImage point at the new one.
     */
    private void commitPreview() {
        Bitmap oldBitmap = sourceBitmap;
        try {
            sourceBitmap = gpuImage.getBitmapWithFilterApplied();
        } catch (OutOfMemoryError | Exception ee) {

        }
        if (sourceBitmap != null) {
            imageView.setImageBitmap(sourceBitmap);
            gpuImage.setImage(sourceBitmap);
        }
        // A failed render leaves sourceBitmap as it was, so it is not recycled.
        if (oldBitmap != null && oldBitmap != sourceBitmap && !oldBitmap.isRecycled()) {
            oldBitmap.recycle();
            System.gc();
        }
    }

    /**
     * Hides each gallery that is showing; closing the crop view also brings back the image view it
     * replaced. The tool strip and the slider are left as they are.
     */
    private void hideAllGalleries() {
        if (cropView.getVisibility() == View.VISIBLE) {
            cropView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
        if (orientationGallery.getVisibility() == View.VISIBLE) {
            orientationGallery.setVisibility(View.GONE);
        }
        if (cropGallery.getVisibility() == View.VISIBLE) {
            cropGallery.setVisibility(View.GONE);
        }
        if (effectGallery.getVisibility() == View.VISIBLE) {
            effectGallery.setVisibility(View.GONE);
        }
        if (vintageGallery.getVisibility() == View.VISIBLE) {
            vintageGallery.setVisibility(View.GONE);
        }
        if (frameGallery.getVisibility() == View.VISIBLE) {
            frameGallery.setVisibility(View.GONE);
        }
        if (borderGallery.getVisibility() == View.VISIBLE) {
            borderGallery.setVisibility(View.GONE);
        }
        if (overlayGallery.getVisibility() == View.VISIBLE) {
            overlayGallery.setVisibility(View.GONE);
        }
        if (grungeGallery.getVisibility() == View.VISIBLE) {
            grungeGallery.setVisibility(View.GONE);
        }
    }

    /**
     * Each id is tested by its own if, in order. Tool ids 1 to 8 open a tool, the done ids save
     * and finish, the apply ids commit the open tool, and the popup id opens the ad. The busy
     * check makes every branch a no-op while the ad popup is open.
     */
    @Override
    public void onClick(View v) {
        if (busy)
            return;
        int viewId = v.getId();

        // Effects use a slider range of 0 to 100, whose progress goes to the filter adjuster.
        if (viewId == 1){
            isBitmapEdted = false;
        hideAllGalleries();
        // No texture is picked when a tool opens, so a later texture commit needs a fresh choice.
        selectedOverlay = -1;
        toolGalleryShown = false;
        swapViews(toolGallery, effectGallery);
        switchToTool(applyLayoutButton, doneLayoutButton, 1);
        seekBar.setMax(100);
    }
    if(viewId == 4){
        isBitmapEdted = false;
        hideAllGalleries();
        selectedOverlay = -1;
        toolGalleryShown = false;
        swapViews(toolGallery, frameGallery);
        switchToTool(applyLayoutButton, doneLayoutButton,4);
    }
    // Reset closes the open gallery and asks first; the reload happens only if the dialog's Reset
    // is chosen.
    if(viewId == 6){

        isBitmapEdted = false;
        hideAllGalleries();
        showResetDialog("You are loosing your edited image.Do you want to reset?");
        toolGalleryShown = true;
    }
    if (viewId == 2) {
        isBitmapEdted = false;
        // Cropping needs more than 20 px on each side; a 20 by 400 image stops here with a toast.
        if (sourceBitmap == null || sourceBitmap.getHeight() <= 20 || sourceBitmap.getWidth() <= 20) {
            Toast.makeText(getApplicationContext(), "Minimum image size reached.", Toast.LENGTH_SHORT).show();
        } else {
            if (effectGallery.getVisibility() == View.VISIBLE) {
                effectGallery.setVisibility(View.GONE);
            }
            if (vintageGallery.getVisibility() == View.VISIBLE) {
                vintageGallery.setVisibility(View.GONE);
            }
            if (frameGallery.getVisibility() == View.VISIBLE) {
                frameGallery.setVisibility(View.GONE);
            }
            if (borderGallery.getVisibility() == View.VISIBLE) {
                borderGallery.setVisibility(View.GONE);
            }
            if (overlayGallery.getVisibility() == View.VISIBLE) {
                overlayGallery.setVisibility(View.GONE);
            }
            if (grungeGallery.getVisibility() == View.VISIBLE) {
                grungeGallery.setVisibility(View.GONE);
            }
            if (orientationGallery.getVisibility() == View.VISIBLE) {
                orientationGallery.setVisibility(View.GONE);
            }
            toolGalleryShown = false;
            // The crop view takes the image view's place and gets the committed bitmap; apply or
            // back swaps them back.
            imageView.setVisibility(View.GONE);
            cropView.setImageBitmap(sourceBitmap);
            cropView.setVisibility(View.VISIBLE);
            swapViews(toolGallery, cropGallery);
            switchToTool(applyLayoutButton, doneLayoutButton,2);
        }
    }

    if (viewId == 7) {
        isBitmapEdted = false;
        hideAllGalleries();
        toolGalleryShown = false;
        swapViews(toolGallery, borderGallery);
        switchToTool(applyLayoutButton, doneLayoutButton,7);
        // The border preview is drawn at once with the current width and color. The previous
        // preview is recycled only after the view shows the new one.
        Bitmap previousFrame = adjustedBitmap;
        if (sourceBitmap != null) {
            adjustedBitmap = addBorder(sourceBitmap, strength, borderColor);
            imageView.setImageBitmap(adjustedBitmap);
        }
        if (previousFrame != null && !previousFrame.isRecycled()) {
            previousFrame.recycle();
            System.gc();
        }
    }

    if (viewId == R.id.pic_done_layout || viewId == R.id.pic_done) {
        isBitmapEdted = false;
        // Written at full JPEG quality under a fixed name. The activity returns the file only if
        // it now exists; otherwise the editor stays open.
        saveBitmap("1334335678", 100, sourceBitmap);
        File imageFile = new File(outputPath);
        if (imageFile.exists()) {
            Uri contentUri = Uri.fromFile(imageFile);
            Intent result = new Intent();
            result.setData(contentUri);
            setResult(MAIN_ACTIVITY_RESULT_CODE, result);
            finish();
        }
    }
    if (viewId == 8) {
        isBitmapEdted = false;
        hideAllGalleries();
        if (sourceBitmap != null) {
            // A mutable ARGB_8888 copy, so rotating and flipping leave sourceBitmap untouched
            // until apply.
            rotatedBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            toolGalleryShown = false;
            swapViews(toolGallery, orientationGallery);
            switchToTool(applyLayoutButton, doneLayoutButton,8);
        }
    }
    // Commits whichever tool is open, judged by which gallery is visible, then returns to the tool
    // strip with the done button; action 9 falls to switchToTool's default title.
    if (viewId == R.id.pic_apply_layout  || viewId == R.id.pic_apply_btn1) {
        if (cropGallery.getVisibility() == View.VISIBLE){
	            Bitmap croppedBitmap = null;
	            try {
	                // The cropped bitmap is copied to a mutable ARGB_8888 bitmap and then
	                // recycled; if cropping throws, sourceBitmap stays as it was.
	                croppedBitmap = cropView.getCroppedImage();
                if (croppedBitmap != null)
                    sourceBitmap = croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (OutOfMemoryError e) {

            } catch (NullPointerException nullp) {
                Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {

            }
            cropGallery.setVisibility(View.GONE);
            cropView.setVisibility(View.GONE);
            // Resource 0 empties the crop view, so it drops its reference to the image.
            cropView.setImageResource(0);
            imageView.setVisibility(View.VISIBLE);
            if (sourceBitmap != null) {
                imageView.setImageBitmap(sourceBitmap);
                gpuImage.setImage(sourceBitmap);
            }

            if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
                System.gc();
            }
        }
        // The filter preview is committed only if a tile was tapped since the tool opened.
        if (effectGallery.getVisibility() == View.VISIBLE) {
            if (isBitmapEdted) {
                commitPreview();
            }
            effectGallery.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
        }
        if (borderGallery.getVisibility() == View.VISIBLE) {
            borderGallery.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
            try {
                if (adjustedBitmap != null) {
                    // The preview is copied before it is recycled below, so sourceBitmap does not
                    // share its pixels.
                    sourceBitmap = adjustedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    imageView.setImageBitmap(sourceBitmap);
                    gpuImage.setImage(sourceBitmap);
                }
            } catch (OutOfMemoryError | Exception ee) {

            }
            if (adjustedBitmap != null && !adjustedBitmap.isRecycled()) {
                adjustedBitmap.recycle();
                adjustedBitmap = null;
                System.gc();
            }
        }
        if (vintageGallery.getVisibility() == View.VISIBLE) {
            // Texture galleries commit only when a texture was picked and rendered since the
            // gallery opened.
            if (selectedOverlay != -1) {
                if (isBitmapEdted) {
                    commitPreview();
                }
            }
            vintageGallery.setVisibility(View.GONE);
        }
        if (overlayGallery.getVisibility() == View.VISIBLE) {
            if (selectedOverlay != -1) {
                if (isBitmapEdted) {
                    commitPreview();
                }
            }
            overlayGallery.setVisibility(View.GONE);
        }

        if (grungeGallery.getVisibility() == View.VISIBLE) {
            if (selectedOverlay != -1) {
                if (isBitmapEdted) {
                    commitPreview();
                }
            }
            grungeGallery.setVisibility(View.GONE);
        }
        if (frameGallery.getVisibility() == View.VISIBLE) {
            if (selectedOverlay != -1) {
                if (isBitmapEdted) {
                    commitPreview();
                }
            }
            frameGallery.setVisibility(View.GONE);
        }

        if (orientationGallery.getVisibility() == View.VISIBLE) {
            orientationGallery.setVisibility(View.GONE);
            try {
                // If the copy runs out of memory, sourceBitmap stays as it was and is shown again.
                if (rotatedBitmap != null)
                    sourceBitmap = rotatedBitmap.copy(rotatedBitmap.getConfig(), true);
            } catch (OutOfMemoryError e) {
            }
            imageView.setImageBitmap(sourceBitmap);
            gpuImage.setImage(sourceBitmap);
            if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
                rotatedBitmap.recycle();
                rotatedBitmap = null;
                System.gc();
            }
        }

        // The done layout returns, the apply layout hides and the title goes back to Editor.
        switchToTool(doneLayoutButton, applyLayoutButton,9);
        toolGallery.startAnimation(hideUpAnimation);
        toolGallery.setVisibility(View.VISIBLE);
        toolGalleryShown = true;
    }
    if (viewId == 3) {
        hideAllGalleries();
        selectedOverlay = -1;
        toolGalleryShown = false;
        swapViews(toolGallery, vintageGallery);
        switchToTool(applyLayoutButton, doneLayoutButton,3);
    }

    if (viewId == 5) {
        hideAllGalleries();
        selectedOverlay = -1;
        toolGalleryShown = false;
        swapViews(toolGallery, overlayGallery);
        switchToTool(applyLayoutButton, doneLayoutButton,5);
    }

    if (viewId == 4) {
        hideAllGalleries();
        selectedOverlay = -1;
        toolGalleryShown = false;
        swapViews(toolGallery, grungeGallery);
        switchToTool(applyLayoutButton, doneLayoutButton,4);
    }
    if (viewId == R.id.popupButton)
        {
            // While the popup is open the slider is disabled and busy is set. The ad's close
            // button clears busy; the key handler clears busy and re-enables the slider.
            seekBar.setEnabled(false);
            scaleAnimation.cancel();
            scaleAnimation.reset();
            popupButton.clearAnimation();
            popupButton.setVisibility(View.INVISIBLE);
            popupButton.setEnabled(false);
            popupContainer.setVisibility(View.VISIBLE);
            busy = true;
            if (popupContainer.getVisibility() == View.VISIBLE) {
                // Without a loaded ad the container is shown empty; with one, a fresh ad view
                // replaces its content.
                if (adLoaded) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified,
                            null);
                    populateNativeAd(nativeAd, adView);
                    popupContainer.removeAllViews();
                    popupContainer.addView(adView);
                }
            }
        }
    }

    /**
     * Hides fromView with hideAnimation, then at its end slides toView in. The listener is
     * attached to the shared animation right after it starts.
     */
    public void swapViews(final View fromView, final View toView) {
        fromView.startAnimation(hideAnimation);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                fromView.setVisibility(View.GONE);
                toView.startAnimation(slideAnimation);
                toView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Keeps fromView visible while the hide animation plays, even if it was hidden
                // before.
                fromView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Plays the up animation on fromView and the title, then swaps in toView and sets the title
     * from action: 1 Effect, 2 Crop, 3 Vintage, 4 Grunge, 5 Overlay, 6 Reset, 7 Border, 8 Adjust,
     * anything else Editor. The listener sits on the shared showUpAnimation, so a later call
     * replaces it.
     */
    public void switchToTool(final View toView, final View fromView, final int action) {
        fromView.startAnimation(showUpAnimation);
        titleText.startAnimation(showUpAnimation);
        showUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                titleText.startAnimation(showDownAnimation);
                // Callers pass the apply and done layouts in that order to open a tool, and the
                // reverse to return to the strip.
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
                toView.startAnimation(showDownAnimation);
                switch (action) {
                    case 1:
                        titleText.setText("Effect");
                        break;
                    case 2:
                        titleText.setText("Crop");
                        break;
                    case 3:
                        titleText.setText("Vintage");
                        break;
                    case 4:
                        titleText.setText("Grunge");
                        break;
                    case 5:
                        titleText.setText("Overlay");
                        break;
                    case 6:
                        titleText.setText("Reset");
                        break;
                    case 7:
                        titleText.setText("Border");
                        break;
                    case 8:
                        titleText.setText("Adjust");
                        break;

                    default:
                        titleText.setText("Editor");

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    /**
     * Returns a new bitmap turned by the angle about its center, with filtering; 90 or -90 swaps
     * width and height, and the input is left as it is.
     */
    public Bitmap rotateBitmap(Bitmap bmp, float rotationAngle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngle);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * Mirrors with a -1 scale on one axis: type 1 top to bottom, type 2 left to right. Any other
     * type returns null.
     */
    public Bitmap flipBitmap(Bitmap src, int type) {
        Matrix matrix = new Matrix();
        // if vertical
        if (type == 1) {
            matrix.preScale(1.0f, -1.0f);
        } // if horizontal
        else if (type == 2) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Fills a new bitmap of the source's size with the color and draws the source's inner
     * rectangle back at the same place. The border therefore covers the image's edge rather than
     * growing the canvas.
     */
    protected Bitmap addBorder(Bitmap bmp, int width, int color) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        // Example: a 1000 by 800 image with width 8 keeps the pixels from (8,8) to (992,792) and
        // shows an 8 px band of color around them.
        Rect rect = new Rect(width, width, bmp.getWidth() - width, bmp.getHeight() - width);
        paint.setAntiAlias(true);
        canvas.drawColor(color);
        canvas.drawBitmap(bmp, rect, rect, paint);
        return output;
    }

    /**
     * Opens the picker at the current border color. OK stores the new color and redraws the border
     * preview at the current width; cancel changes nothing.
     */
    public void openColorPicker() {
        AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(ImageRemake.this, borderColor,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        borderColor = color;
                        try {
                            if (sourceBitmap != null) {
                                adjustedBitmap = addBorder(sourceBitmap, strength, borderColor);
                                imageView.setImageBitmap(adjustedBitmap);
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), "Image not Supported", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }


                });
        ambilWarnaDialog.show();
    }

    /**
     * Asks FilterLoader for the filter at the index; the callback installs it with setFilter and
     * asks gpuImage to render. Every texture tile requests index 24 after it sets selectedOverlay.
     */
    protected void applyGpuFilter(int index) {

        if (busy)
            return;
        FilterLoader.createFilter(index, ImageRemake.this, new FilterLoader.FilterCallback() {
            @Override
            public void onFilterCreated(GPUImageFilter filter) {
                setFilter(filter);
                gpuImage.requestRender();
            }

        });
    }

    /**
     * doInBackground only picks the filter for the tile index. The render happens in onPostExecute
     * on the UI thread, from sourceBitmap with the current filter.
     */
    class EffectTask extends AsyncTask<Void, Void, Void> {
        Bitmap filteredBitmap = null;
        int action;

        public EffectTask(int action) {
            this.action = action;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Actions 0 to 23 map to the same filter index; any other value selects nothing.
            switch (action) {
                case 0:
                    applyGpuFilter(0);
                    break;
                case 1:
                    applyGpuFilter(1);
                    break;
                case 2:
                    applyGpuFilter(2);
                    break;
                case 3:
                    applyGpuFilter(3);
                    break;
                case 4:
                    applyGpuFilter(4);
                    break;
                case 5:
                    applyGpuFilter(5);
                    break;
                case 6:
                    applyGpuFilter(6);
                    break;
                case 7:
                    applyGpuFilter(7);
                    break;
                case 8:
                    applyGpuFilter(8);
                    break;
                case 9:
                    applyGpuFilter(9);
                    break;
                case 10:
                    applyGpuFilter(10);
                    break;
                case 11:
                    applyGpuFilter(11);
                    break;
                case 12:
                    applyGpuFilter(12);
                    break;

                case 13:
                    applyGpuFilter(13);
                    break;
                case 14:
                    applyGpuFilter(14);
                    break;
                case 15:
                    applyGpuFilter(15);
                    break;
                case 16:
                    applyGpuFilter(16);
                    break;
                case 17:
                    applyGpuFilter(17);
                    break;
                case 18:
                    applyGpuFilter(18);
                    break;
                case 19:
                    applyGpuFilter(19);
                    break;
                case 20:
                    applyGpuFilter(20);
                    break;
                case 21:
                    applyGpuFilter(21);
                    break;
                case 22:
                    applyGpuFilter(22);
                    break;
                case 23:
                    applyGpuFilter(23);
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Bitmap oldBitmap = filteredBitmap;
            try {
                // On a null pointer or out-of-memory error the committed image is shown instead
                // and handed back to gpuImage.
                filteredBitmap = gpuImage.getBitmapWithFilterApplied(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);
            } catch (NullPointerException nullp) {
                imageView.setImageBitmap(sourceBitmap);
				gpuImage.setImage(sourceBitmap);
            } catch (OutOfMemoryError e) {
                imageView.setImageBitmap(sourceBitmap);
				gpuImage.setImage(sourceBitmap);
				System.gc();
            } catch (Exception es) {
            }
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
                System.gc();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Thumbnails and full-size images are parallel arrays of 25. A tile's id is its index, which
     * picks the full-size resource stored in selectedOverlay.
     */
    private void addGrungeOverlays() {

        final int[] grungeThumbs = {R.drawable.grunge1, R.drawable.grunge2, R.drawable.grunge3,
                R.drawable.grunge4, R.drawable.grunge5, R.drawable.grunge6, R.drawable.grunge7, R.drawable.grunge8,
                R.drawable.grunge9, R.drawable.grunge10, R.drawable.grunge11, R.drawable.grunge12,
                R.drawable.grunge13, R.drawable.grunge14, R.drawable.grunge15, R.drawable.grunge16,
                R.drawable.grunge17, R.drawable.grunge18, R.drawable.grunge19, R.drawable.grunge20,
                R.drawable.grunge21, R.drawable.grunge22, R.drawable.grunge23, R.drawable.grunge24,
                R.drawable.grunge25};
        final int[] fullImages = {R.drawable.grungebig1, R.drawable.grungebig2, R.drawable.grungebig3,
                R.drawable.grungebig4, R.drawable.grungebig5, R.drawable.grungebig6, R.drawable.grungebig7, R.drawable.grungebig8,
                R.drawable.grungebig9, R.drawable.grungebig10, R.drawable.grungebig11, R.drawable.grungebig12,
                R.drawable.grungebig13, R.drawable.grungebig14, R.drawable.grungebig15, R.drawable.grungebig16,
                R.drawable.grungebig17, R.drawable.grungebig18, R.drawable.grungebig19, R.drawable.grungebig20,
                R.drawable.grungebig21, R.drawable.grungebig22, R.drawable.grungebig23, R.drawable.grungebig24,
                R.drawable.grungebig25};


        for (int i = 0; i < grungeThumbs.length; i++) {
            LayoutInflater inflater = getLayoutInflater();
            View tileLayout = inflater.inflate(R.layout.pic_overlay_layout, null);
            final ImageView img = tileLayout.findViewById(R.id.overlay_img);
            img.setId(i);
            img.setImageResource(grungeThumbs[i]);
            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            grungeGallery.addView(tileLayout);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isBitmapEdted = true;
                    // Tapping the texture already picked returns without rendering again.
                    if (selectedOverlay == fullImages[img.getId()])
                        return;
                    selectedOverlay = fullImages[img.getId()];

                    // Filter 24 is requested before the render below shows the preview built from
                    // sourceBitmap.
                    applyGpuFilter(24);
                    try {
                        Bitmap filtered = gpuImage.getBitmapWithFilterApplied(sourceBitmap);
                        imageView.setImageBitmap(filtered);
                    } catch (NullPointerException nullp) {
                        imageView.setImageBitmap(sourceBitmap);
                        gpuImage.setImage(sourceBitmap);
                    } catch (OutOfMemoryError e) {
                        imageView.setImageBitmap(sourceBitmap);
                        gpuImage.setImage(sourceBitmap);
                    } catch (Exception e3) {
                    }
                }
            });
        }
    }

    /**
     * Same wiring as the grunge gallery, with 25 overlay textures in parallel thumbnail and
     * full-size arrays.
     */
    private void addOverlayThumbs() {

        final int[] overlaysThums = {R.drawable.overlay_pic_small1, R.drawable.overlay_pic_small2, R.drawable.overlay_pic_small3,
                R.drawable.overlay_pic_small4, R.drawable.overlay_pic_small5, R.drawable.overlay_pic_small6, R.drawable.overlay_pic_small7, R.drawable.overlay_pic_small8,
                R.drawable.overlay_pic_small9, R.drawable.overlay_pic_small10, R.drawable.overlay_pic_small11, R.drawable.overlay_pic_small12,
                R.drawable.overlay_pic_small13, R.drawable.overlay_pic_small14, R.drawable.overlay_pic_small15, R.drawable.overlay_pic_small16,
                R.drawable.overlay_pic_small17, R.drawable.overlay_pic_small18, R.drawable.overlay_pic_small19, R.drawable.overlay_pic_small20,
                R.drawable.overlay_pic_small21, R.drawable.overlay_pic_small22, R.drawable.overlay_pic_small23, R.drawable.overlay_pic_small24,
                R.drawable.overlay_pic_small25};

        final int[] fullImages = {R.drawable.overlay_pic1, R.drawable.overlay_pic2, R.drawable.overlay_pic3,
                R.drawable.overlay_pic4, R.drawable.overlay_pic5, R.drawable.overlay_pic6, R.drawable.overlay_pic7, R.drawable.overlay_pic8,
                R.drawable.overlay_pic9, R.drawable.overlay_pic10, R.drawable.overlay_pic11, R.drawable.overlay_pic12,
                R.drawable.overlay_pic13, R.drawable.overlay_pic14, R.drawable.overlay_pic15, R.drawable.overlay_pic16,
                R.drawable.overlay_pic17, R.drawable.overlay_pic18, R.drawable.overlay_pic19, R.drawable.overlay_pic20,
                R.drawable.overlay_pic21, R.drawable.overlay_pic22, R.drawable.overlay_pic23, R.drawable.overlay_pic24,
                R.drawable.overlay_pic25};


        for (int i = 0; i < overlaysThums.length; i++) {
            LayoutInflater inflater = getLayoutInflater();
            View tileLayout = inflater.inflate(R.layout.pic_overlay_layout, null);
            final ImageView img = tileLayout.findViewById(R.id.overlay_img);
            img.setId(i);
            img.setImageResource(overlaysThums[i]);
            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            overlayGallery.addView(tileLayout);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isBitmapEdted = true;
                    if (selectedOverlay == fullImages[img.getId()])
                        return;
                    selectedOverlay = fullImages[img.getId()];
                    applyGpuFilter(24);
                    try {
                        Bitmap filtered = gpuImage.getBitmapWithFilterApplied(sourceBitmap);
                        imageView.setImageBitmap(filtered);
                    } catch (NullPointerException nullp) {
                        imageView.setImageBitmap(sourceBitmap);
                        gpuImage.setImage(sourceBitmap);
                    } catch (OutOfMemoryError e) {
                        imageView.setImageBitmap(sourceBitmap);
                        gpuImage.setImage(sourceBitmap);
                    } catch (Exception e3) {
                    }
                }
            });
        }
    }

    /**
     * Same wiring as the other texture galleries, with 14 vintage images, and with the busy check
     * that those two handlers lack.
     */
    private void addVintageLookups() {

        final int[] lookupsThums = {R.drawable.vintage_pic_small1, R.drawable.vintage_pic_small2, R.drawable.vintage_pic_small3,
                R.drawable.vintage_pic_small4, R.drawable.vintage_pic_small5, R.drawable.vintage_pic_small6, R.drawable.vintage_pic_small7, R.drawable.vintage_pic_small8,
                R.drawable.vintage_pic_small9, R.drawable.vintage_pic_small10, R.drawable.vintage_pic_small11, R.drawable.vintage_pic_small12,
                R.drawable.vintage_pic_small13, R.drawable.vintage_pic_small14};
        final int[] fullImages = {R.drawable.vintage_pic1, R.drawable.vintage_pic2, R.drawable.vintage_pic3,
                R.drawable.vintage_pic4, R.drawable.vintage_pic5, R.drawable.vintage_pic6, R.drawable.vintage_pic7,
                R.drawable.vintage_pic8, R.drawable.vintage_pic9, R.drawable.vintage_pic10, R.drawable.vintage_pic11,
                R.drawable.vintage_pic12, R.drawable.vintage_pic13, R.drawable.vintage_pic14};

        for (int i = 0; i < lookupsThums.length; i++) {
            LayoutInflater inflater = getLayoutInflater();
            View tileLayout = inflater.inflate(R.layout.pic_lookup_layout, null);
            final ImageView img = tileLayout.findViewById(R.id.lookup_img);
            img.setId(i);
            img.setImageResource(lookupsThums[i]);
            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            vintageGallery.addView(tileLayout);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (busy)
                        return;
                    isBitmapEdted = true;
                    if (selectedOverlay == fullImages[img.getId()])
                        return;
                    selectedOverlay = fullImages[img.getId()];
                    applyGpuFilter(24);
                    try {
                        Bitmap filtered = gpuImage.getBitmapWithFilterApplied(sourceBitmap);
                        imageView.setImageBitmap(filtered);

                    } catch (NullPointerException nullp) {
                        imageView.setImageBitmap(sourceBitmap);
                        gpuImage.setImage(sourceBitmap);
                    } catch (OutOfMemoryError e) {
                        imageView.setImageBitmap(sourceBitmap);
                        gpuImage.setImage(sourceBitmap);
                        System.gc();
                    } catch (Exception e3) {
                    }
                }
            });
        }
    }

    /**
     * Two tiles, color at index 0 and width at index 1; each passes its index to runSeekAction.
     */
    private void addBorderOptions() {

        final int[] borderThumbs = {R.drawable.pic_colorpicker, R.drawable.pic_border_width};

        for (int border = 0; border < borderThumbs.length; border++) {
            LayoutInflater inflater = getLayoutInflater();
            View tileLayout = inflater.inflate(R.layout.pic_border_layout, null);
            final ImageButton borderButton = tileLayout.findViewById(R.id.border_img);
            borderButton.setId(border);
            borderButton.setImageResource(borderThumbs[border]);

            borderGallery.addView(tileLayout);
            borderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isBitmapEdted = false;
                    runSeekAction(borderButton.getId());
                }
            });
        }
    }

    /**
     * A non-null filter replaces the current one; null is taken only while no filter is set. Each
     * accepted filter gets a fresh FilterAdjuster, so the slider drives the filter just installed.
     */
    public void setFilter(final GPUImageFilter filter) {
        if (this.gpuFilter == null || filter != null) {
            this.gpuFilter = filter;
            gpuImage.setFilter(this.gpuFilter);
            this.filterAdjuster = new FilterLoader.FilterAdjuster(this.gpuFilter);
        }
    }

    /**
     * Writes bmp as JPEG at the given quality to name.jpg in the external storage root, replacing
     * any file there, then asks the media scanner to index it. Each return gives true, so callers
     * check whether the file at outputPath exists.
     */
    public boolean saveBitmap(String name, int quality, Bitmap bmp) {
        String path = Environment.getExternalStorageDirectory().toString() + "//";
        new File(path).mkdirs();

        try {

            outputPath = path + name + ".jpg";
            File file = new File(outputPath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileOutputStream fos = new FileOutputStream(file);

            BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                // A write that fails, as on full storage, is an IOException, below.
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos))
                    throw new IOException("JPEG not written");
                bos.flush();
            } catch (NullPointerException nPe) {
            } finally {
                // The stream is closed even when compress throws.
                bos.close();
            }

            // The scan makes the file visible to media apps; its callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return true;
        } catch (IOException i_o_ex) {
            i_o_ex.printStackTrace();
            // No partial file is left, so the caller does not return it as the result.
            new File(outputPath).delete();
            return true;
        }

        return true;
    }


    /**
     * Reset reloads the original file through ImageLoadTask in mode 1, which keeps the existing
     * buttons; Continue only closes the dialog.
     */
    public void showResetDialog(String popUpText) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.pic_reset_dialog);
        TextView dialogText = dialog
                .findViewById(R.id.pic_reset_txt);
        dialogText.setText(popUpText);
        TextView yesButton = dialog.findViewById(R.id.pic_dialog_yes);
        TextView noButton = dialog.findViewById(R.id.pic_dialog_no);
        yesButton.setText("Reset");
        noButton.setText("Continue");
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap oldSource = sourceBitmap;
                dialog.dismiss();
                // gpuImage drops its image before the reload hands it the new one.
                gpuImage.deleteImage();
                new ImageLoadTask(1).execute();
                Toast.makeText(getApplicationContext(), "Your original image is back !!!", 500).show();
                if (oldSource != null && !oldSource.isRecycled()) {
                    // The view lets go of it first: the reload shows its image only when it ends.
                    imageView.setImageBitmap(null);
                    oldSource.recycle();
                    System.gc();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Leave Editor finishes with a canceled result; Keep Editing only closes the dialog.
     */
    public void showExitDialog(String popUpText) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.pic_reset_dialog);
        TextView dialogText = dialog
                .findViewById(R.id.pic_reset_txt);
        dialogText.setText(popUpText);
        TextView yesButton = dialog.findViewById(R.id.pic_dialog_yes);
        TextView noButton = dialog.findViewById(R.id.pic_dialog_no);
        yesButton.setText("Leave Editor");
        noButton.setText("Keep Editing");
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                // Canceled, unlike the MAIN_ACTIVITY_RESULT_CODE sent after saving.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isBitmapEdted = false;
        // The static field is set to null after recycling, so it does not go on holding a recycled
        // bitmap.
        if (FilterLoader.cachedBitmap != null && !FilterLoader.cachedBitmap.isRecycled()) {
            FilterLoader.cachedBitmap.recycle();
            FilterLoader.cachedBitmap = null;
            System.gc();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
            System.gc();
        }

        if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
            rotatedBitmap.recycle();
            rotatedBitmap = null;
            System.gc();
        }
        if (adjustedBitmap != null && !adjustedBitmap.isRecycled()) {
            adjustedBitmap.recycle();
            adjustedBitmap = null;
            System.gc();
        }
        // The thumbnails are recycled but stay in the list.
        for (int i = 0; i < effectThumbnails.size(); i++) {
            Bitmap thumbnail = effectThumbnails.get(i);
            if (thumbnail != null && !thumbnail.isRecycled()) {
                thumbnail.recycle();
                System.gc();
            }
        }
        hideAnimation.cancel();
        slideAnimation.cancel();
        showUpAnimation.cancel();
        showDownAnimation.cancel();
        hideUpAnimation.cancel();
        showUpAnimation2.cancel();
        releaseViews(findViewById(R.id.mainlayout));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (popupContainer.getVisibility() == View.VISIBLE) {
            seekBar.setEnabled(true);
            // A new ad is requested as the old one is closed, and the placeholder is emptied.
            loadNativeAd();

            adPlaceholder.removeAllViews();
            popupContainer.setVisibility(View.GONE);
            busy = false;
            return true;
        }
        // Back is handled here alone: the framework's would finish the activity on key-up.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cropGallery.getVisibility() == View.VISIBLE || effectGallery.getVisibility() == View.VISIBLE
                    || vintageGallery.getVisibility() == View.VISIBLE
                    || overlayGallery.getVisibility() == View.VISIBLE
                    || grungeGallery.getVisibility() == View.VISIBLE
                    || frameGallery.getVisibility() == View.VISIBLE
                    || borderGallery.getVisibility() == View.VISIBLE
                    || orientationGallery.getVisibility() == View.VISIBLE) {
                // Set at once; switchToTool writes Editor when its animation ends.
                titleText.setText("EDITOR");
                toolGalleryShown = true;
                toolGallery.setVisibility(View.VISIBLE);
                toolGallery.startAnimation(hideUpAnimation);
                switchToTool(doneLayoutButton, applyLayoutButton, 9);
                // Putting the committed image back in the view and in gpuImage drops any preview
                // that was not applied.
                imageView.setImageBitmap(sourceBitmap);
                gpuImage.setImage(sourceBitmap);
                if (cropGallery.getVisibility() == View.VISIBLE) {
                    cropView.setVisibility(View.GONE);
                    cropGallery.setVisibility(View.GONE);
                    cropView.setImageResource(0);
                    imageView.setVisibility(View.VISIBLE);
                }
                if (effectGallery.getVisibility() == View.VISIBLE) {
                    effectGallery.setVisibility(View.GONE);
                    seekBarLayout.setVisibility(View.GONE);
                }
                if (frameGallery.getVisibility() == View.VISIBLE) {
                    frameGallery.setVisibility(View.GONE);
                }
                if (vintageGallery.getVisibility() == View.VISIBLE) {
                    vintageGallery.setVisibility(View.GONE);
                }
                if (overlayGallery.getVisibility() == View.VISIBLE) {
                    overlayGallery.setVisibility(View.GONE);
                }
                if (grungeGallery.getVisibility() == View.VISIBLE) {
                    grungeGallery.setVisibility(View.GONE);
                }
                if (orientationGallery.getVisibility() == View.VISIBLE) {
                    orientationGallery.setVisibility(View.GONE);
                    // The Adjust tool's working copy is thrown away; sourceBitmap keeps the image
                    // from before the tool opened.
                    if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
                        rotatedBitmap.recycle();
                        rotatedBitmap = null;
                        System.gc();
                    }
                }
                if (borderGallery.getVisibility() == View.VISIBLE) {
                    seekBarLayout.setVisibility(View.GONE);
                    borderGallery.setVisibility(View.GONE);
                    // The border preview is thrown away without being copied into sourceBitmap.
                    if (adjustedBitmap != null && !adjustedBitmap.isRecycled()) {
                        adjustedBitmap.recycle();
                        adjustedBitmap = null;
                        System.gc();
                    }
                }
            } else if (toolGalleryShown) {
                showExitDialog(getString(R.string.pic_exit_txt));
                gpuImage.setImage(sourceBitmap);
                return true;
            }
        }

        // When back closed a gallery, or for another key, the event is reported as not handled.
        return false;
    }

    /**
     * Fills the inflated ad layout: the media or image area, the text fields and the icon.
     * setNativeAd runs last, after every asset view is set.
     */
    public void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        // The media area is a third of the screen height, so a 1920 px tall screen gives 640 px.
        int height = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        int sz = (int) (height / 3f);

        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ImageView imageView = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        ViewGroup.LayoutParams paramsI = imageView.getLayoutParams();

        params.height = sz;
        paramsI.height = sz;
        // Use the MediaView for video content, otherwise the ImageView.
        if (vc.hasVideoContent()) {
            mediaView.setLayoutParams(params);
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {

            imageView.setLayoutParams(paramsI);
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();
            // An ad with no images leaves the image view empty.
            if (images.size() > 0) {
                imageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        View closeAd = adView.findViewById(R.id.close_ad_popup);

        closeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing empties the popup and clears busy, so editing resumes; a new ad request
                // starts at once.
                popupContainer.removeAllViews();
                popupContainer.setVisibility(View.GONE);
                busy = false;
                loadNativeAd();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // The icon may be missing, so hide its view in that case.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests one native ad, with video muted, when a network is connected. When it arrives it is
     * kept in nativeAd, its icon goes on the popup button and the button starts pulsing.
     */
    private void loadNativeAd() {
        if (!isNetworkConnected()) {
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                adLoaded = true;
                Bitmap appIconBmp = null;
                try {
                    if (unifiedNativeAd.getIcon() != null) {
                        if (unifiedNativeAd.getIcon().getDrawable() != null) {
                            // A null icon drawable leaves appIconBmp null and the popup image
                            // empty; a missing icon, or a failure reading it, uses the built-in
                            // drawable.
                            appIconBmp = ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap();
                        }
                    } else
                        appIconBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                } catch (Exception e) {
                    appIconBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                }
                popUpImage.setImageBitmap(appIconBmp);
                nativeAd = unifiedNativeAd;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
                popupButton.startAnimation(scaleAnimation);

            }

        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // On a failed load the listener calls loadNativeAd again, which first rechecks the
        // network.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadNativeAd();
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * True as soon as any network reports CONNECTED; a missing service or an exception gives
     * false.
     */
    private boolean isNetworkConnected() {
        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
                if (networkInfo != null) {
                    for (int i = 0; i < networkInfo.length; i++) {
                        if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", imageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageUri = savedInstanceState.getParcelable("image_uri");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (borderGallery.getVisibility() == View.VISIBLE)
            strength = progress + 2;
        else {
            if (filterAdjuster != null)
                filterAdjuster.adjust(progress);
            gpuImage.requestRender();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Bitmap old;
        if (borderGallery.getVisibility() == View.VISIBLE) {
            old = adjustedBitmap;
            adjustedBitmap = addBorder(sourceBitmap, strength, borderColor);
            if (old != null && !old.isRecycled()) {
                old.recycle();
                System.gc();
            }
            imageView.setImageBitmap(adjustedBitmap);
        } else if (effectGallery.getVisibility() == View.VISIBLE) {
            try {
                Bitmap filtered = gpuImage.getBitmapWithFilterApplied(sourceBitmap);
                imageView.setImageBitmap(filtered);
            } catch (OutOfMemoryError e) {

            } catch (NullPointerException nullp) {
                imageView.setImageBitmap(sourceBitmap);
            } catch (Exception e3) {
            }
        }
    }

    /**
     * Reads only the bounds first, doubles the sample size while half the width still exceeds the
     * target, and decodes at that size. It then scales to the exact target and rotates by
     * rotationAngle. Example: a 4000 by 3000 file with a 1000 by 750 target stops at sample size
     * 2, since 2000 halved is not above 1000. It decodes 2000 by 1500, scales by 0.5 and gives
     * 1000 by 750 before rotation.
     */
    private Bitmap decodeScaledBitmap(String path) {
        // The stream serves only the bounds pass; the full decode reads the file again by path.
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            int origWidth = options.outWidth;
            int origHeight = options.outHeight;
            int sampleSize = 1;
            int targetWidth = targatedWidth;
            int targetHeight = targatedHeight;
            // Halve the sample size until the decoded width is close to the target
            while (origWidth / 2 > targetWidth) {
                origWidth /= 2;
                origHeight /= 2;
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = sampleSize;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(path, options);
            Matrix matrix = new Matrix();
            matrix.postScale((float) targetWidth / origWidth, (float) targetHeight / origHeight);
            // Rotation comes after the scale, so a 1000 by 750 result turned 90 degrees ends as
            // 750 by 1000.
            matrix.postRotate(rotationAngle);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            // A file that cannot be opened gives null, which the load task reports as unsupported.
            return null;
        }
    }

    /**
     * Sets the target so the longer side equals maxWidth and the other keeps the aspect ratio,
     * truncated to whole pixels; small images are scaled up as well. Example with maxWidth 1000:
     * 4000 by 3000 gives 1000 by 750, and 3000 by 4000 gives 750 by 1000. A square has ratio 1,
     * takes the else branch and gives 1000 by 1000.
     */
    private void computeTargetSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float origWidth = options.outWidth;
        float origHeight = options.outHeight;

        float targetWidth = origWidth;
        float targetHeight = origHeight;

        float ratio = origWidth / origHeight;

        if (ratio > 1) {
            targetWidth = maxWidth;
            targetHeight = (int) (targetWidth / ratio);
        } else {
            targetHeight = maxWidth;
            targetWidth = (int) (targetHeight * ratio);
        }
        targatedWidth = (int) targetWidth;
        targatedHeight = (int) targetHeight;
    }
}
