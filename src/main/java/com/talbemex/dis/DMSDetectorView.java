package com.talbemex.dis;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbemex.capture.audio.AudioHelper;
import com.talbemex.capture.camera.CameraDataListener;
import com.talbemex.capture.camera.CameraErrorListener;
import com.talbemex.capture.camera.CameraHelper;
import com.talbemex.capture.camera.CameraNotifyListener;
import com.talbemex.capture.camera.CameraRegionListener;
import com.talbemex.capture.camera.CameraSurfaceView;
import com.talbemex.capture.camera.ImageData;
import com.talbemex.dis.support.helpers.FocusController;
import com.talbemex.dis.support.helpers.ErrorReporter;
import com.talbemex.dis.support.views.OffsetAimingView;
import com.talbemex.dis.interfaces.DISErrorListener;
import com.talbemex.dis.interfaces.DISNotifyListener;
import com.talbemex.dis.interfaces.DISResultListener;
import com.talbemex.dis.internal.views.AimingView;
import com.talbemex.dis.internal.views.VisualizerView;
import com.talbemex.dis.internal.views.DetectRegionView;
import com.talbemex.dis.utils.PayloadEntry;
import com.talbemex.dms.LicenseValidator;
import com.talbemex.dms.R;
import com.talbemex.dms.SdkSession;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.Manager;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;
import com.talbemex.dms.readers.ReaderResult;
import com.talbemex.dms.readers.ResultListener;
import com.talbemex.dms.readers.audio.AudioCaptureReader;
import com.talbemex.dms.readers.image.DetectionRegion;
import com.talbemex.dms.readers.image.PreviewDetectionRegion;
import com.talbemex.dms.readers.image.VideoCaptureReader;
import com.talbemex.dms.resolver.Resolver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class wraps all of the SDK objects (readers, resolvers, etc) with a
 * single (drop in) view. Each instance of this view encompasses an on-screen
 * camera display (with optional overlays, such as crosshairs and detect region)
 * and an audio capture visualizer. A single view can be used to detect both
 * image (coded) and audio (watermark) payload data.
 */
public class DMSDetectorView extends LinearLayout implements View.OnTouchListener
{
    /**
     * Indexed by VisualizerType ordinal, so the order must match that enum. Entry 0 is never
     * inflated.
     */
    private static final int[] visualizerLayouts = {
        0,                        // DISVisualizerType::None
        R.layout.visualizer_mic,  // DISVisualizerType::Microphone
    };

    /**
     * Indexed by the visualizerLocation attribute, which must be 0 to 5. The first rule of each
     * row decides whether the visualizer counts as top-aligned.
     */
    private static final int[][] visualizerRules = {
        {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT},     // topLeft
        {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT},    // topRight
        {RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT},  // bottomLeft
        {RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT}, // bottomRight
        {RelativeLayout.ALIGN_PARENT_LEFT}, // left
        {RelativeLayout.ALIGN_PARENT_RIGHT} // right
    };

    /**
     * Fixed-size list. setHelpPromptText replaces it with a new list instead of modifying it.
     */
    private static final List<Integer> helpPromptStrings = Arrays.asList(
            R.string.prompt_distance,
            R.string.prompt_light,
            R.string.prompt_focus);

    /** Returns the version of the SDK supporting this view */
    public String getSdkVersion() {
        return "3.5";
    }

    /**
     * Error conditions which can be reported by Talbemex SDK (DIS) functions.
     */
    public enum DISError {
        None,
        NoCamera,
        Unexpected_Camera_Error,
        Invalid_License_Key,
        Resolver_Service_Not_Available,
        Unsupported_Resolver,
        Invalid_Credentials,
        Network_Error,
        Camera_Reader_Error,
        Audio_Reader_Error,
        Already_Initialized,
        Already_Released
    }

    /**
     * Supported overlays for the camera display
     */
    public enum OverlayType {
        None,
        Crosshairs,
        DetectRegion
    }

    /**
     * Supported visualizers for audio capture (watermark detection)
     */
    private enum VisualizerType {
        None,
        Microphone
    }

    private final VisualizerType visualizerType;
    private final boolean showHelpPrompts;


    private boolean imageOnly;
    private OverlayType overlayType = OverlayType.Crosshairs;
    private VisualizerView visualizerView = null;
    private int centerOffsetVertical;
    /**
     * Normalized to the visible preview, where 0 to 1 on each axis covers the whole visible area.
     */
    private RectF regionOfInterest = new RectF(0, 0, 1, 1);           // Uses normalized screen (visible) coordinates
    DetectRegionView detectRegionView = null;
    /**
     * Replaced whenever the camera reports a new visible surface.
     */
    private RectF visibleRegion = new RectF(0, 0, 1, 1);
    private TextView helpPromptView = null;
    private boolean promptsEnabled = true;
    private boolean detectionEnabled = true;
    private boolean tapToFocus;

    /**
     * Handler for overlay and help prompt updates on the UI thread.
     */
    private final ViewHandler handler = new ViewHandler(this);

    final ErrorReporter errorReporter;

    /**
     * True once initialize() has completed.
     */
    private boolean initialized = false;
    private SdkSession sdkSession;
    private CameraHelper cameraHelper = null;
    private AudioCaptureReader audioReader = null;
    private VideoCaptureReader videoReader = null;
    private Resolver resolver = null;
    private List<Integer> helpPromptIds = helpPromptStrings;
    private int helpPromptIndex = 0;

    private PayloadEntry lastImagePayload;
    private PayloadEntry lastAudioPayload;

    /**
     * Private class that handles overlay and help prompt messages on the UI thread.
     */
    private static class ViewHandler extends Handler {
        /**
         * Held weakly so queued or delayed messages do not keep the view alive. Messages for a
         * collected view are ignored.
         */
        private final WeakReference<DMSDetectorView> viewRef;

        private static final int DISPLAY_OVERLAYS = 1;
        private static final int SHOW_NEXT_PROMPT = 101;
        private static final int HIDE_HELP_PROMPTS = 102;

        /**
         * Constructor for the overlay handler class
         * @param view the detector view to update
         */
        ViewHandler(DMSDetectorView view) {
            // Bound to the main looper, so overlay and prompt messages may be posted from any
            // thread while views are touched only on the UI thread.
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        /**
         * Called on the UI thread to handle requests to show or hide the overlays and help prompts.
         * @param msg the overlay related message
         */
        @Override
        public void handleMessage(Message msg) {
            DMSDetectorView view = viewRef.get();
            if (view == null)
                return;

            switch (msg.what) {
                case DISPLAY_OVERLAYS:
                    ///////////////////////
                    // Aiming View
                    ///////////////////////
                    boolean visible = isCrosshairsOverlay(view) && !view.spinnerActive;
                    if (view.aimingView != null) {
                        view.aimingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    }

                    ///////////////////////
                    // Spinner
                    ///////////////////////
                    if (view.spinner != null) {
                        view.spinner.setVisibility(view.spinnerActive ? View.VISIBLE : View.INVISIBLE);
                    }

                    break;
                case SHOW_NEXT_PROMPT:
                    ++view.helpPromptIndex;
                    if (view.helpPromptIndex >= view.helpPromptIds.size())
                        view.helpPromptIndex = 0;

                    if (view.helpPromptView != null) {
                        view.helpPromptView.setText(view.helpPromptIds.get(view.helpPromptIndex));
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view.helpPromptView, "alpha", 0.f, 1.f);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.play(animator);
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override public void onAnimationStart(Animator animator) { }
                            @Override public void onAnimationCancel(Animator animator) { }
                            @Override public void onAnimationRepeat(Animator animator) { }
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Only a list with more than one prompt schedules the next
                                // fade-out. A single prompt that was faded in stays on screen.
                                if (view.helpPromptIds.size() > 1) {
                                    Message message = obtainMessage(HIDE_HELP_PROMPTS);
                                    sendMessageDelayed(message, 6000);
                                }
                            }
                        });
                        animatorSet.setDuration(250);
                        animatorSet.setInterpolator(new LinearInterpolator());
                        animatorSet.start();
                    }
                    break;
                case HIDE_HELP_PROMPTS:
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view.helpPromptView, "alpha", 1.f, 0.f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(animator);
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animator) { }
                        @Override public void onAnimationCancel(Animator animator) { }
                        @Override public void onAnimationRepeat(Animator animator) { }
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Continues the cycle: fade out, fade in the next prompt, wait 6000
                            // ms, repeat. With one prompt the cycle ends after this fade-out.
                            if (view.helpPromptIds.size() > 1) {
                                obtainMessage(SHOW_NEXT_PROMPT).sendToTarget();
                            }
                        }
                    });
                    animatorSet.setDuration(250);
                    animatorSet.setInterpolator(new LinearInterpolator());
                    animatorSet.start();
                    break;
                default:
                    dispatchMessage(msg);
                    break;
            }
        }
    }

    /**
     * Version of the constructor used by the layout inflater interface
     *
     * @param context the application context
     * @param attrs   the attribute set based on XML attributes
     */
    public DMSDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        errorReporter = new ErrorReporter(context);

        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DMSDetectorView,
                0, 0);

        int visualizerLocation;
        boolean visualizerBelowHelp;
        int aimingViewLayout;
        boolean showSpinner;

        try
        {
            // Available attributes and associated defaults
            imageOnly = styledAttributes.getBoolean(R.styleable.DMSDetectorView_imageOnly, false);
            // Used directly as an index into visualizerRules, so values outside 0 to 5 fail when
            // the layout is built.
            visualizerLocation = styledAttributes.getInteger(R.styleable.DMSDetectorView_visualizerLocation, 0);
            visualizerBelowHelp = styledAttributes.getBoolean(R.styleable.DMSDetectorView_visualizerBelowHelp, false);
            this.showHelpPrompts = styledAttributes.getBoolean(R.styleable.DMSDetectorView_showHelpPrompts, false);
            this.tapToFocus = styledAttributes.getBoolean(R.styleable.DMSDetectorView_enableTapToFocus, true);

            boolean showDetectRegion = styledAttributes.getBoolean(R.styleable.DMSDetectorView_showDetectRegion, false);
            aimingViewLayout = styledAttributes.getResourceId(R.styleable.DMSDetectorView_aimingView, 0);
            centerOffsetVertical = styledAttributes.getInteger(R.styleable.DMSDetectorView_centerOffsetVertical, 0);
            showSpinner = styledAttributes.getBoolean(R.styleable.DMSDetectorView_showSpinner, true);
            boolean showAimingView = styledAttributes.getBoolean(R.styleable.DMSDetectorView_showAimingView, true);

            // Without help prompts there is no help_textview to be placed below.
            if (visualizerBelowHelp && !this.showHelpPrompts) {
                visualizerBelowHelp = false;
            }

            // Top positions drop their top alignment so the visualizer can sit below the help prompt
            if (visualizerLocation < 2 && visualizerBelowHelp) {
                // Turns topLeft (0) into left (4) and topRight (1) into right (5). This drops the
                // top alignment so the BELOW rule added later can place the visualizer under the
                // help prompt.
                visualizerLocation += 4;
            }

            // Limit offset to 25% of view height
            if (centerOffsetVertical > 25) {
                centerOffsetVertical = 25;
            } else if (centerOffsetVertical < -25) {
                centerOffsetVertical = -25;
            }

            // The microphone visualizer is only shown when explicitly enabled through the
            // visualizerType attribute.
            int visualizerID = styledAttributes.getInteger(R.styleable.DMSDetectorView_visualizerType, 0);
            switch (visualizerID) {
                case 1: visualizerType = VisualizerType.Microphone; break;
                default: visualizerType = VisualizerType.None; break;
            }

            // Determine which overlay to draw
            if (styledAttributes.hasValue(R.styleable.DMSDetectorView_overlayType)) {
                // Unknown values leave the field default of Crosshairs.
                switch (styledAttributes.getInteger(R.styleable.DMSDetectorView_overlayType, 1)) {
                    case 0: this.overlayType = OverlayType.None; break;
                    case 1: this.overlayType = OverlayType.Crosshairs; break;
                    case 2: this.overlayType = OverlayType.DetectRegion; break;
                }
            } else {
                // Legacy handling
                if (showDetectRegion) {
                    this.overlayType = OverlayType.DetectRegion;
                } else if (showAimingView) {
                    this.overlayType = OverlayType.Crosshairs;
                }
            }
        } finally {
            styledAttributes.recycle();
        }

        setOrientation(LinearLayout.VERTICAL);

        // Failures while building the child views are logged rather than thrown, so fields built
        // after the failure point can remain null.
        try
        {
            // The camera surface is hosted in a separate container layout
            cameraSurfaceView = new CameraSurfaceView(context, attrs);
            cameraSurfaceView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            cameraSurfaceView.setKeepScreenOn(true);

            // Skip the Helper creation step in the "isInEditMode()" scenario
            if (!isInEditMode()) {
                try {
                    cameraHelper = CameraHelper.Builder()
                            .setCameraSurfaceView(cameraSurfaceView)
                            .build();
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }
            }

            // Create layout to host the camera view and any other visual elements
            LayoutInflater inflater = LayoutInflater.from(context);
            // This runs after the +4 shift, so a top location that was moved below the help prompt
            // no longer counts as top here.
            int corner = visualizerRules[visualizerLocation][0];
            boolean visualizerTop = corner == RelativeLayout.ALIGN_PARENT_TOP;

            cameraContainer = new FrameLayout(context, attrs);
            // Height comes from the weight. As the only child added here, the container fills the
            // layout's height.
            cameraContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.4f));
            cameraContainer.addView(cameraSurfaceView);

            ///////////////////////
            // Aiming View
            ///////////////////////
            // Library users can provide their own layout resource or use the default aiming view.
            if (aimingViewLayout == 0) {
                aimingView = new AimingView(context, attrs);
            } else {
                aimingView = inflater.inflate(aimingViewLayout, cameraContainer, false);
            }

            FrameLayout.LayoutParams aimingParams = new FrameLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            aimingView.setLayoutParams(aimingParams);
            aimingView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            if (centerOffsetVertical != 0 && aimingView instanceof OffsetAimingView) {
                ((OffsetAimingView)aimingView).setCenterOffset(centerOffsetVertical);
            }

            // Stays hidden until start() or an overlay update decides it should show.
            aimingView.setVisibility(View.INVISIBLE);
            cameraContainer.addView(aimingView);

            ///////////////////////
            // Spinner
            ///////////////////////
            // Create the "spinner" view - this is a circular progress bar indicator to indicate
            // that the library is trying to resolve the contents of a payload.
            if (showSpinner) {
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.INVISIBLE);
                Drawable drawable = progressBar.getIndeterminateDrawable();
                drawable.setColorFilter(context.getResources().getColor(R.color.dis_spinner), PorterDuff.Mode.SRC_IN);

                spinner = progressBar;
                FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                spinnerParams.gravity = Gravity.CENTER;
                spinner.setLayoutParams(spinnerParams);
                cameraContainer.addView(spinner);
            }

            ///////////////////////
            // Detect Region View
            ///////////////////////
            // This view draws the image detection region, which can be updated at runtime
            // through "setImageDetectionRegion".
            detectRegionView = new DetectRegionView(context, attrs);
            detectRegionView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            detectRegionView.setVisibility(overlayType == OverlayType.DetectRegion ? View.VISIBLE : View.INVISIBLE);
            cameraContainer.addView(detectRegionView);

            ///////////////////////
            // Visualizer and Prompts
            ///////////////////////
            // Create the audio visualizer and help prompt views.
            RelativeLayout visualizerAndPromptsLayout = null;
            if (visualizerType != VisualizerType.None || showHelpPrompts) {
                visualizerAndPromptsLayout = new RelativeLayout(context, attrs);
                visualizerAndPromptsLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }

            // If a visualizer type is set, create it
            View visualizerLayout = null;
            if (visualizerType != VisualizerType.None) {
                // With a non-null root, inflate attaches the layout and returns the root, so the
                // visualizer is looked up inside the shared container.
                visualizerLayout = inflater.inflate(visualizerLayouts[visualizerType.ordinal()], visualizerAndPromptsLayout);
                View visualizer = visualizerLayout.findViewById(R.id.visualizer);

                RelativeLayout.LayoutParams visualizerParams = (RelativeLayout.LayoutParams)visualizer.getLayoutParams();
                for (int rule : visualizerRules[visualizerLocation]) {
                    visualizerParams.addRule(rule);
                }

                if (visualizerBelowHelp) {
                    visualizerParams.addRule(RelativeLayout.BELOW, R.id.help_textview);
                }

                visualizer.setLayoutParams(visualizerParams);
                visualizerView = new VisualizerView(context, visualizerLayout, attrs, R.id.visualizer);
            }

            // If help prompts are enabled, create it
            if (showHelpPrompts) {
                View textViewContainer = inflater.inflate(R.layout.help_prompts, visualizerAndPromptsLayout);
                helpPromptView = textViewContainer.findViewById(R.id.help_textview);

                RelativeLayout.LayoutParams helpParams = (RelativeLayout.LayoutParams)helpPromptView.getLayoutParams();
                helpParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                // The help prompt goes below the visualizer only when the visualizer sits at the
                // top on its own. This keeps the two views from each being BELOW the other.
                if (visualizerLayout != null && visualizerTop && !visualizerBelowHelp) {
                    helpParams.addRule(RelativeLayout.BELOW, R.id.visualizer);
                } else {
                    helpParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }

                helpPromptView.setLayoutParams(helpParams);
            }

            if (visualizerAndPromptsLayout != null) {
                cameraContainer.addView(visualizerAndPromptsLayout);
            }

            // Add the full camera container to the view
            addView(cameraContainer);
            // Taps on the camera area drive tap-to-focus in onTouch.
            cameraContainer.setOnTouchListener(this);

            if (!isInEditMode()) {
                focusController = new FocusController(context, cameraSurfaceView);
            }

            // Draw border around the full view
            ShapeDrawable rectangleBorder = new ShapeDrawable(new RectShape());
            rectangleBorder.getPaint().setColor(Color.BLACK);
            rectangleBorder.getPaint().setStyle(Paint.Style.STROKE);
            rectangleBorder.getPaint().setStrokeWidth(1);
            setBackgroundDrawable(rectangleBorder);

            spinnerActive = false;
        }
        catch (Exception ex) {
            Log.e("DMSDetectorView", "DISDropInView constructor", ex);
        }
    }

    /**
     * Initializes the SDK sub-systems and associated helper classes. This function must be called
     * before the associated view can be used. A license key set with {@link #setLicenseKey}
     * must be set before calling {@link #initialize}.
     *
     * @param symbologies    the set of symbologies (coded and watermark) to detect
     * @param options        used to configure and set the options for image and audio capture
     * @param resultListener the object used to communicate results back to the consumer
     * @param errorListener  the object used on error callbacks from the SDK
     * @return false if the view was already initialized, the license is invalid or the camera was released
     */
    public boolean initialize(int symbologies,
                              ReaderOptions options,
                              DISResultListener resultListener,
                              DISErrorListener errorListener) {

        errorReporter.setListener(errorListener);

        // The listener is installed before this check, so the Already_Initialized error reaches
        // the listener passed in this call.
        if (initialized) {
            if (errorReporter.hasListener()) {
                errorReporter.report(DISError.Already_Initialized,
                        R.string.error_dis_title_already_initialized,
                        R.string.error_dis_text_already_initialized);
            }
            return false;
        }

        SdkSession.Builder sdkSessionBuilder = SdkSession.Builder();

        if (licenseKey != null) {
            sdkSessionBuilder = sdkSessionBuilder.setLicenseKey(licenseKey);
        }

        sdkSession = sdkSessionBuilder.build();
        final LicenseValidator licenseValidator = new LicenseValidator(sdkSession);

        // Don't initialize the library unless the license key is returned as valid
        if (!licenseValidator.isValid()) {
            if (errorReporter.hasListener()) {
                errorReporter.report(DISError.Invalid_License_Key, R.string.error_dis_title_invalid_license, R.string.error_dms_invalid_key);
            }
            return false;
        }

        if (!CameraHelper.deviceHasCamera() && CameraHelper.haveCameraPermission()) {
            errorReporter.report(DISError.NoCamera,
                    R.string.error_dis_title_no_camera,
                    R.string.error_dis_text_no_camera);
        }

        // cameraHelper is null after release(), or when building it threw SecurityException in the
        // constructor. Both cases report Already_Released.
        if (cameraHelper == null) {
            if (errorReporter.hasListener()) {
                errorReporter.report(DISError.Already_Released,
                        R.string.error_dis_title_already_released,
                        R.string.error_dis_text_already_released);
            }
            return false;
        }

        // Camera frames, errors, notifications and region changes reach this view only between
        // initialize and uninitialize.
        cameraHelper.setDataListener(cameraDataListener);
        cameraHelper.setErrorListener(cameraErrorListener);
        cameraHelper.setNotifyListener(cameraNotifyListener);
        cameraHelper.setRegionListener(cameraRegionListener);

        this.resultListener = resultListener;

        // The audio mask is a single bit (16777216 is bit 24) that does not overlap
        // All_Image_Symbologies. Passing All_Symbologies therefore splits into exactly the image
        // and audio sets.
        int imageSymbologies = symbologies & ~All_Audio_Symbologies;
        int audioSymbologies = symbologies & All_Audio_Symbologies;
        // imageOnly is read here, so setImageOnly takes effect at the next initialize.
        if (imageOnly) {
            audioSymbologies = 0;
        }

        if (imageSymbologies != 0) {
            try {
                videoReader = VideoCaptureReader.Builder()
                        .setSdkSession(sdkSession)
                        .setSymbologies(imageSymbologies)
                        .setReaderOptions(options)
                        .setResultListener(readerResultListener)
                        .build();
            } catch (ReaderException e) {
                errorReporter.report(DISError.Camera_Reader_Error,
                        R.string.error_dis_title_reader,
                        e.getMessage());
            }
        }

        // check permission
        if (audioSymbologies != 0 && AudioHelper.haveAudioPermission()) {
            try {
                audioReader = AudioCaptureReader.Builder()
                        .setSdkSession(sdkSession)
                        .setSymbologies(audioSymbologies)
                        .setResultListener(readerResultListener)
                        .setReaderOptions(options)
                        .build();
            } catch (ReaderException e) {
                errorReporter.report(DISError.Audio_Reader_Error,
                        R.string.error_dis_title_reader,
                        e.getMessage());
            }
        }

        // if no audio symbologies are enabled then hide the visualizer view to avoid showing a display that doesn't do anything
        if (audioSymbologies == 0 && visualizerView != null) {
            visualizerView.setVisibility(View.GONE);
        }

        if (resolver != null) {
            resolver.release();
            resolver = null;
        }

        try {
            resolver = Resolver.Builder()
                    .setSdkSession(sdkSession)
                    .setResultListener(new ResolverListener(this))
                    .build();
        } catch (ReaderException e) {
            errorReporter.report(DISError.Resolver_Service_Not_Available,
                    R.string.error_dms_resolver_invalid_response,
                    e.getMessage());
        }

        // Set even if a reader or the resolver failed to build. Those failures go only to the
        // error listener.
        initialized = true;
        return true;
    }

    /**
     * Releases the audio and video reader and associated assets
     */
    public void uninitialize() {
        // Camera listeners are detached but the camera helper is kept, so initialize can run
        // again. Only release() drops the helper.
        if (focusController != null) {
            focusController.release();
        }

        if (resolver != null) {
            resolver.release();
            resolver = null;
        }

        if (videoReader != null) {
            videoReader.release();
            videoReader = null;
        }

        if (audioReader != null) {
            audioReader.release();
            audioReader = null;
        }

        if (cameraHelper != null) {
            cameraHelper.setDataListener(null);
            cameraHelper.setErrorListener(null);
            cameraHelper.setNotifyListener(null);
            cameraHelper.setRegionListener(null);
        }

        resultListener = null;
        errorReporter.setListener(null);
        initialized = false;
    }

    /**
     * Clears all reader caches, allowing for the same payload to be captured again.
     */
    public void clearReadCache() {
        if (videoReader != null) {
            videoReader.clearCache();
        }

        if (audioReader != null) {
            audioReader.clearCache();
        }

        lastImagePayload = null;
        lastAudioPayload = null;
    }

    /**
     * Start the view, allowing the camera and audio capture to begin.
     *
     * @return always true
     */
    public boolean start() {
        // Clearing the caches lets a payload that was already seen before a stop be reported
        // again.
        clearReadCache();

        if (AudioHelper.haveAudioPermission() && audioReader != null) {
            audioReader.start();
        }

        if (CameraHelper.haveCameraPermission()) {
            // Use timer to cycle through the prompts.
            if(showHelpPrompts && promptsEnabled) {
                if (helpPromptView != null) {
                    // In case the hide prompt animation was yet to happen
                    helpPromptView.setAlpha(1f);
                    if (helpPromptIndex >= helpPromptIds.size()) {
                        helpPromptIndex = 0;
                    }
                    helpPromptView.setText(helpPromptIds.get(helpPromptIndex));
                }
                // Clears pending prompt messages so that calling start() again does not run two
                // prompt cycles at once.
                handler.removeMessages(ViewHandler.HIDE_HELP_PROMPTS);
                handler.removeMessages(ViewHandler.SHOW_NEXT_PROMPT);
                Message message = handler.obtainMessage(ViewHandler.HIDE_HELP_PROMPTS);
                handler.sendMessageDelayed(message, 6000);
            }
        }

        if (resolver != null) {
            resolver.start();
        }

        if (spinner != null) {
            spinner.setVisibility(View.INVISIBLE);
        }

        if (aimingView != null) {
            // Overlays and prompts need camera permission to be shown at all.
            aimingView.setVisibility(CameraHelper.haveCameraPermission() && overlayType == OverlayType.Crosshairs ? View.VISIBLE : View.INVISIBLE);
        }

        if (helpPromptView != null) {
            helpPromptView.setVisibility(CameraHelper.haveCameraPermission() && showHelpPrompts && promptsEnabled ?  View.VISIBLE : View.GONE);
        }

        return true;
    }

    /**
     * Stops the view, which will stop audio capture and the resolver.
     */
    public void stop() {
        if (audioReader != null) {
            audioReader.stop();
        }

        if (resolver != null) {
            resolver.stop();
        }

        handler.removeMessages(ViewHandler.HIDE_HELP_PROMPTS);
        handler.removeMessages(ViewHandler.SHOW_NEXT_PROMPT);

        if (spinner != null) {
            // The spinner is hidden through the handler, the same path used to show it.
            spinnerActive = false;
            postOverlayUpdate();
        }
    }

    /**
     * Call this method to free all camera and audio resources associated with the view.
     */
    public void release() {
        // Readers are released before the camera helper. After this, initialize returns false with
        // Already_Released.
        uninitialize();

        if (cameraHelper != null) {
            cameraHelper.release();
            cameraHelper = null;
        }
    }

    /**
     * Sets the help prompts that are cycled through in the help prompt view.
     *
     * @param helpStringResourceIds The resource IDs of the help texts to display
     */
    public void setHelpPromptText(int ... helpStringResourceIds) {
        // Cancels the running cycle before the list is replaced, so no message indexes into the
        // new list with an old position.
        handler.removeMessages(ViewHandler.HIDE_HELP_PROMPTS);
        handler.removeMessages(ViewHandler.SHOW_NEXT_PROMPT);

        ArrayList<Integer> list = new ArrayList<>();
        for (int id : helpStringResourceIds) {
            list.add(id);
        }

        helpPromptIds = list;
        // Starting one past the last index makes the first SHOW_NEXT_PROMPT wrap to 0, so the list
        // is shown from its first entry. For example, with 3 ids the index is set to 3, is
        // incremented to 4, and then wraps to 0.
        helpPromptIndex = helpPromptIds.size();
        // An empty list disables prompts and hides the prompt view.
        promptsEnabled = !helpPromptIds.isEmpty();

        if (showHelpPrompts && promptsEnabled) {
            handler.obtainMessage(ViewHandler.SHOW_NEXT_PROMPT).sendToTarget();
        }

        if (helpPromptView != null) {
            helpPromptView.setVisibility(CameraHelper.haveCameraPermission() &&
                                        showHelpPrompts &&
                                        promptsEnabled ?  View.VISIBLE : View.GONE);
        }
    }

    public void showError(String title, String text) {
        showMsg(title, text);
    }

    public void showWarning(String title, String text) {
        showMsg(title, text);
    }

    public void showMsg(String title, String text) {
        errorReporter.showMessage(title, text);
    }

    /**
     * Sets the image detection region within the visible camera preview. The detector
     * view must be initialized before this
     *
     * @param region The detection region as a normalized rect, where (0,0,1,1) covers the
     *               whole visible preview.
     * @return true if the detection region was successfully set
     * @throws ReaderException if the library has not been properly initialized
     */
    public boolean setImageDetectionRegion(RectF region) throws ReaderException {
        // The readers and camera helper must exist before a region can be applied.
        if (!initialized) {
            throw new ReaderException(R.string.error_dms_reader_not_initialized);
        }

        try {
            PreviewDetectionRegion newDetectionRegion = PreviewDetectionRegion.Builder(visibleRegion)
                    .setRegionOfInterest(region)
                    .build();

            // Assigned only after the builder accepts the region, so a rejected region leaves the
            // previous one in place. It must be set before applyDetectionRegion, which reads it
            // for the overlay and the aiming center.
            regionOfInterest = region;
            applyDetectionRegion(newDetectionRegion);
            return true;
        }
        catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * @return true if capture (both audio and image) is enabled.
     */
    public boolean getDetectionEnabled() {
        return detectionEnabled;
    }

    /**
     * Enables or disables audio and image capture.
     *
     * @param enabled Detection will be active when this is true. If false, detection processes
     *                will be disabled but some system resources for those processes may still be
     *                active.
     */
    public void setDetectionEnabled(boolean enabled) {
        if (enabled) {
            if (!detectionEnabled) {
                detectionEnabled = true;
            }
        } else {
            if (detectionEnabled) {
                detectionEnabled = false;
            }
        }
    }

    /**
     * Install a listener for general SDK notifications. Currently used to report camera availability.
     *
     * @param listener a listener responsible for handling any notifications from the dis library
     */
    public void setNotifyListener(DISNotifyListener listener)
    {
        // Held weakly, so the caller must keep its own reference or notifications stop silently.
        this.notifyListenerRef = new WeakReference<>(listener);
    }

    /**
     * Sets the view ("spinner") that is shown while a payload is being resolved.
     *
     * @param spinner The progress view to show
     * @param layoutParams An instance of FrameLayout.LayoutParams that specifies where and how the spinner should be displayed
     */
    public void setSpinner(View spinner, FrameLayout.LayoutParams layoutParams)
    {
        // Remove previous spinner
        if (this.spinner != null) {
            cameraContainer.removeView(this.spinner);
            this.spinner = null;
        }

        this.spinner = spinner;

        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            layoutParams.gravity = Gravity.CENTER;
        }

        cameraContainer.addView(this.spinner, layoutParams);
        // Brought to the front so it draws above the camera surface and the other overlays.
        this.spinner.bringToFront();
        this.spinner.setVisibility(View.INVISIBLE);

        this.spinnerActive = false;
    }

    /**
     * Sets the active aiming view.
     *
     * @param newAimingView The view to show or hide as appropriate
     * @param layoutParams An instance of FrameLayout.LayoutParams that specifies where and how the aiming view should be displayed
     */
    @Deprecated
    public void setAimingView(View newAimingView, FrameLayout.LayoutParams layoutParams) {

        // Remove existing aiming view, if any
        if (aimingView != null) {
            cameraContainer.removeView(aimingView);
            aimingView = null;
        }

        // Add new aiming view
        if (newAimingView != null) {
            aimingView = newAimingView;
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                layoutParams.gravity = Gravity.CENTER;
            }

            cameraContainer.addView(aimingView, layoutParams);
            aimingView.bringToFront();
        }
    }

    /**
     * This sets the aiming view(i.e. cross-hairs by default) that is drawn over the camera image view
     *
     * @param overlayType Can be one of
     *                    <ul>
     *                    <li>{@link OverlayType#None} - Draw no overlay.</li>
     *                    <li>{@link OverlayType#Crosshairs} - Draw the cross-hairs overlay.</li>
     *                    <li>{@link OverlayType#DetectRegion} - Draw detectRegion overlay.</li>
     *                    </ul>
     */
    public void setOverlayType(OverlayType overlayType)
    {
        this.overlayType = overlayType;
        if (detectRegionView != null) {
            boolean showRegion = overlayType == OverlayType.DetectRegion;
            detectRegionView.setVisibility(showRegion ? View.VISIBLE : View.INVISIBLE);
        }

        postOverlayUpdate();
    }

    final void postOverlayUpdate() {
        handler.obtainMessage(ViewHandler.DISPLAY_OVERLAYS).sendToTarget();
    }

    /**
     * Main point of entry for processing the handle image result events
     * @param result The image results
     */
    static void handleImageResult(DMSDetectorView view, ReaderResult result) {
        // The result listener returns the payloads to resolve. A null return resolves none.
        if (view.detectionEnabled && view.resultListener != null && result.getPayloads() != null) {
            List<Payload> payloads = view.resultListener.onImageResult(result);
            if (payloads != null) {
                for (Payload payload : payloads) {
                    view.resolvePayload(payload, false);
                }
            }
        }
    }

    /**
     * Main point of entry for processing audio detection events.
     * @param result The reader results
     */
    static void handleAudioResult(DMSDetectorView view, ReaderResult result) {
        if (view.detectionEnabled && view.resultListener != null && result.getPayloads() != null) {
            List<Payload> payloads = view.resultListener.onAudioResult(result);
            if (payloads != null) {
                for (Payload payload : payloads) {
                    view.resolvePayload(payload, true);
                }
            }
        }
    }

    private void resolvePayload(Payload payload, boolean isAudio) {
        if (resolver == null) {
            return;
        }

        PayloadEntry lastPayload = isAudio ? lastAudioPayload : lastImagePayload;
        // Image and audio payloads are tracked separately. A payload is resolved only if it
        // differs from the last one resolved for the same kind, and the first one is always
        // resolved.
        boolean shouldResolve = lastPayload != null ? lastPayload.isNewPayload(payload) : true;

        if (shouldResolve) {
            if(isAudio) {
                // The last entry is replaced before resolving, so repeats of this payload that
                // arrive while it is resolving are skipped.
                lastAudioPayload = new PayloadEntry(payload);
            } else {
                lastImagePayload = new PayloadEntry(payload);
            }

            // The spinner is shown while a resolve is in progress and only when a spinner view
            // exists.
            if(spinner != null) {

                DMSDetectorView.this.spinnerActive = true;
                postOverlayUpdate();
            }

            resolver.resolve(payload);
        }
    }

    /**
     * Listener for SDK detected results.
     */
    DISResultListener resultListener = null;

    /**
     * Null until setNotifyListener is called.
     */
    private WeakReference<DISNotifyListener> notifyListenerRef = null;

    /**
     * The camera preview surface.
     */
    private CameraSurfaceView cameraSurfaceView = null;
    private FocusController focusController;

    /**
     * Container for the camera surface and its overlays.
     */
    private FrameLayout cameraContainer = null;

    /**
     * The spinner overlay.
     */
    View spinner = null;

    /**
     * Flag indicating spinner is active
     */
    boolean spinnerActive = false;

    /**
     * The aiming overlay.
     */
    View aimingView = null;

    private String licenseKey;

    /**
     * Read by initialize, so it must be set before that call. A null key leaves the session
     * builder's default.
     */
    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setImageOnly(boolean imageOnly) {
        this.imageOnly = imageOnly;
    }

    @Deprecated
    public void setShowAimingView(boolean show)
    {
        setOverlayType(show ? OverlayType.Crosshairs : OverlayType.None);
    }

    public void setTorchOn(boolean enabled)
    {
        try {
            if (cameraHelper != null) {
                cameraHelper.setTorch(enabled);
            }
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * @deprecated Replace with call to {@link #setOverlayType(OverlayType)}
     */
    @Deprecated
    public void showDetectRegion(Context context, boolean show) {
        setOverlayType(show ? OverlayType.DetectRegion : OverlayType.None);
    }

    public boolean getIsTorchAvailable() {
        return cameraHelper != null && cameraHelper.isTorchSupported();
    }

    public void setTapFocusState(boolean enable) {
        tapToFocus = enable;
    }

    /**
     * Returns 0 before initialize or after uninitialize, since both readers are null then.
     */
    public int getActiveSymbologies() {
        int symbologies = 0;

        if (videoReader != null) {
            symbologies |= videoReader.getSymbologies();
        }

        if (audioReader != null) {
            symbologies |= audioReader.getSymbologies();
        }

        return symbologies;
    }

    // If the initial camera preview frame size is needed,
    // the layout listener can query it.
    public Point getCameraResolution() {
        // Returns null when there is no camera helper.
        if (cameraHelper != null) {
            return cameraHelper.getResolution();
        }

        return null;
    }

    public int getCameraRotation() {
        // Returns 0 when there is no camera helper.
        if (cameraHelper != null) {
            return cameraHelper.getCameraRotation();
        }

        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // Shift the spinner by the vertical center offset, given as a percentage of the view height
            if (spinner != null && centerOffsetVertical != 0) {
                float y = spinner.getTop();
                // Shifts by a percentage of the view height, with positive values moving down. For
                // example, height 1000 px and offset 10 move the spinner 100 px. This runs only
                // when the layout changed.
                spinner.setY(y + (bottom - top) * centerOffsetVertical / 100.0F);
            }

            // The visualizer layout is refreshed only when audio is active and the visualizer is
            // visible.
            if (audioReader != null && visualizerView != null && visualizerView.getVisibility() == View.VISIBLE) {
                visualizerView.refreshLayout();
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (tapToFocus && cameraHelper != null && view == cameraContainer) {
            // Focus triggers once per touch, on the initial down event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    cameraHelper.triggerCenterFocus();
                }
                catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returning false lets other touch handling continue, and performClick keeps click
        // handling and accessibility actions aware of the tap.
        view.performClick();
        return false;
    }

    // ********************************************************************
    // *************************  Drop In Event Listeners  ****************
    // ********************************************************************
    private final ResultListener readerResultListener = new ResultListener() {
        @Override
        public void onError(BaseReader.ReaderError errorCode, BaseReader.ResultType resultType) {
            handleReaderError(DMSDetectorView.this, errorCode);
        }

        @Override
        public void onReaderResult(ReaderResult readerResult, BaseReader.ResultType resultType) {
            if (resultType == BaseReader.ResultType.Image) {
                handleImageResult(DMSDetectorView.this, readerResult);
            } else if (detectionEnabled) {
                handleAudioResult(DMSDetectorView.this, readerResult);
            }
        }
    };

    private final CameraDataListener cameraDataListener = new CameraDataListener() {
        @Override
        public void onPreviewFrame(ImageData imageData) {
            try {
                if (videoReader != null) {
                    // With detection disabled the camera keeps delivering frames, but they are
                    // dropped here.
                    if (detectionEnabled) {
                        videoReader.processImageFrame(imageData);
                    }
                }
            } catch (ReaderException e) {
                e.printStackTrace();
            }
        }
    };

    private final CameraErrorListener cameraErrorListener = new CameraErrorListener() {
        @Override
        public void onError(CameraHelper.CameraError error) {
            errorReporter.report(DISError.Unexpected_Camera_Error,
                    R.string.error_dis_title_camera_exception,
                    CameraHelper.getDescriptionForErrorCode(error));
        }
    };

    private final CameraNotifyListener cameraNotifyListener = new CameraNotifyListener() {
        @Override
        public void onCameraAvailable() {
            if (notifyListenerRef != null) {
                DISNotifyListener notifyListener = notifyListenerRef.get();

                if (notifyListener != null) {
                    notifyListener.onCameraAvailable();
                }
            }
        }
    };

    private final CameraRegionListener cameraRegionListener = new CameraRegionListener() {
        @Override
        public void onVisibleRegionChanged() {
            // The visible part of the preview has changed, so the stored normalized region is
            // rebuilt against it. If the builder rejects the combination, the previously applied
            // region stays active.
            visibleRegion = cameraHelper.getRectForVisibleSurface();

            try {
                PreviewDetectionRegion newDetectionRegion = PreviewDetectionRegion.Builder(visibleRegion)
                        .setRegionOfInterest(regionOfInterest)
                        .build();
                applyDetectionRegion(newDetectionRegion);
            } catch (IllegalArgumentException e) {
                // Do nothing
            }
        }
    };

    /**
     * Configure the various detection subsystems for a new region of interest.
     *
     * @param detectionRegion The region of interest
     */
    private void applyDetectionRegion(DetectionRegion detectionRegion)
    {
        if (videoReader != null) {
            videoReader.setImageDetectionRegion(detectionRegion);
        }

        if (detectRegionView != null) {
            detectRegionView.setRegion(regionOfInterest);
        }

        if (cameraHelper != null) {
            // Focus and metering follow the current detection region.
            cameraHelper.setFocusRegion(detectionRegion, CameraHelper.MeteringRegion.AUTO_ALL);
        }

        // Only the built-in AimingView follows the region center. Custom aiming views keep their
        // own layout.
        if (aimingView instanceof AimingView) {
            ((AimingView)aimingView).setCenter(
                    regionOfInterest.centerX(),
                    regionOfInterest.centerY());
        }
    }

    static void handleReaderError(DMSDetectorView view, BaseReader.ReaderError errorCode) {
        DISError disError;

        // Mapped by position in the reader error enumeration
        switch (errorCode.ordinal()) {
            // The mapping depends on the declaration order of BaseReader.ReaderError. Reordering
            // that enum changes which DISError is reported.
            case 0:
                disError = DISError.None;
                break;
            case 1:
                disError = DISError.Invalid_License_Key;
                break;
            case 4:
            case 5:
                disError = DISError.Audio_Reader_Error;
                break;
            default:
                disError = DISError.Camera_Reader_Error;
                break;
        }

        view.errorReporter.report(disError,
                R.string.error_dis_title_resolve,
                Manager.getDescriptionForErrorCode(errorCode));
    }

    static boolean isCrosshairsOverlay(DMSDetectorView view) {
        return view.overlayType == OverlayType.Crosshairs;
    }

    public static final int All_Audio_Symbologies = 16777216;
    public static final int All_Image_Symbologies = 81905;
    /**
     * Mask covering every image and audio symbology.
     */
    public static final int All_Symbologies = All_Audio_Symbologies | All_Image_Symbologies;

}
