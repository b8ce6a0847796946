/*
 * Robolectric tests of DMSDetectorView running without a valid licence, and of the resolver wiring
 * behind it. Results and errors from every path go into one blocking queue. next() alternates
 * main-looper idling with short polls, since errors are posted to the main thread. The resolver
 * test points the dms.resolver.url property at a local ResolverServer and follows answers through
 * ResolverListener into the view's listener and spinner. The remaining tests move the main
 * looper's clock to check help prompts and overlay visibility.
 */
package com.talbemex.dis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talbemex.dis.interfaces.DISResultListener;
import com.talbemex.dms.R;
import com.talbemex.dms.SdkSession;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderResult;
import com.talbemex.dms.resolver.ResolvedContent;
import com.talbemex.dms.resolver.Resolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.ResolverServer;

/**
 * The detector view as far as the licence lets it run, and its resolver glue against
 * server.ResolverServer on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class DMSDetectorViewTest {

    private Activity activity;
    /**
     * The queue is shared by the result listener and every error callback, so it mixes
     * ResolvedContent, formatted strings and DISError values.
     */
    private final BlockingQueue<Object> out = new LinkedBlockingQueue<>();

    private final DISResultListener results = new DISResultListener() {
        @Override
        public void onResolved(ResolvedContent result) {
            out.add(result);
        }

        @Override
        public List<Payload> onImageResult(ReaderResult result) {
            // Both reader callbacks hand back the reader's new payloads unchanged.
            return result.getNewPayloads();
        }

        @Override
        public List<Payload> onAudioResult(ReaderResult result) {
            return result.getNewPayloads();
        }
    };

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The next answer or error, letting the main looper run (errors are posted to it). */
    private Object next() throws InterruptedException {
        // The loop runs up to 500 rounds of a 20 ms poll, about ten seconds, before it fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object answer = out.poll(20, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void initializeIsRefusedWithoutLicenceAndTheRestStaysLocked() throws Exception {
        DMSDetectorView view = new DMSDetectorView(activity, null);
        view.setLicenseKey("YOUR_LICENSE_KEY");
        // The key is refused. initialize returns false, and the error callback receives the
        // Invalid_License_Key code followed by its text.
        assertFalse(view.initialize(DMSDetectorView.All_Symbologies, null, results, (error, message) -> out.add(error + ": " + message)));
        assertEquals("Invalid_License_Key: " + activity.getString(R.string.error_dms_invalid_key), next());
        // After the refusal no symbology is active, and setting a detection region throws the
        // not-initialized reader error.
        assertEquals(0, view.getActiveSymbologies());
        try {
            view.setImageDetectionRegion(new RectF(0, 0, 1, 0.5f));
            fail();
        } catch (ReaderException e) {
            assertEquals(activity.getString(R.string.error_dms_reader_not_initialized), e.getMessage());
        }
        assertTrue(view.start());
        view.stop();

        // Reader errors are mapped to the view's errors with their texts.
        DMSDetectorView.handleReaderError(view, BaseReader.ReaderError.Audio_Record_Error);
        assertEquals("Audio_Reader_Error: " + activity.getString(R.string.error_audio_text_record), next());

        view.release();
        // After release a second initialize is refused the same way. This callback queues the
        // DISError value itself instead of text.
        assertFalse(view.initialize(DMSDetectorView.All_Symbologies, null, results, (error, message) -> out.add(error)));
        assertEquals(DMSDetectorView.DISError.Invalid_License_Key, next());
    }

    @Test
    public void resolverAnswersReachTheViewsListenersAndEndTheSpinner() throws Exception {
        ResolverServer server = ResolverServer.start(0);
        // Port 0 lets the server pick a free port. The property is set before the resolver is
        // built and cleared in finally, so it does not leak into later tests.
        System.setProperty("dms.resolver.url", "http://127.0.0.1:" + server.port() + "/resolve");
        try {
            DMSDetectorView view = new DMSDetectorView(activity, null);
            // The listener and error reporter are set on the view's fields directly instead of
            // through initialize.
            view.resultListener = results;
            view.errorReporter.setListener((error, message) -> out.add(error + ": " + message));
            Resolver resolver = Resolver.Builder().setSdkSession(SdkSession.Builder().build())
                    .setResultListener(new ResolverListener(view)).build();
            resolver.start();

            view.spinnerActive = true;
            // spinnerActive is set by hand and an overlay update is posted, so idling the looper
            // shows the spinner before any answer arrives.
            view.postOverlayUpdate();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, view.spinner.getVisibility());
            resolver.resolve(new Payload("QRCode/https://127.0.0.1/item/42"));
            ResolvedContent content = (ResolvedContent) next();
            assertEquals("QRCode/https://127.0.0.1/item/42", content.getPayload().getPayloadString());
            // The item title is the payload URL without its scheme, and the content is the full
            // URL.
            assertEquals("127.0.0.1/item/42", content.getContentItems().get(0).getTitle());
            assertEquals("https://127.0.0.1/item/42", content.getContentItems().get(0).getContent());
            shadowOf(Looper.getMainLooper()).idle();
            // Idling after the answer runs the posted overlay update, which clears the flag and
            // hides the spinner.
            assertFalse(view.spinnerActive);
            assertEquals(View.INVISIBLE, view.spinner.getVisibility());

            // No content for a product number is no error; a payload of no kind is unsupported.
            resolver.resolve(new Payload("EAN13/4006381333931"));
            resolver.resolve(new Payload("4006381333931"));
            // Only one entry is expected in the queue: the EAN13 payload adds nothing, and the
            // payload with no kind yields Unsupported_Resolver.
            assertEquals("Unsupported_Resolver: " + activity.getString(R.string.error_dms_resolver_unsupported), next());

            // A stopped resolver asks nothing.
            resolver.stop();
            resolver.resolve(new Payload("QRCode/https://127.0.0.1/item/43"));
            // The 200 ms pause gives a stray request time to arrive, so an empty queue shows that
            // the stopped resolver sent nothing.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(out.isEmpty());
            resolver.release();
        } finally {
            System.clearProperty("dms.resolver.url");
            server.stop();
        }
    }

    @Test
    public void helpPromptsCycleAndOverlaysFollowTheOverlayType() {
        DMSDetectorView view = new DMSDetectorView(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.lanlaria.ecotrac.R.attr.showHelpPrompts, "true").build());
        TextView prompt = view.findViewById(R.id.help_textview);
        view.start();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(activity.getString(R.string.prompt_distance), prompt.getText().toString());
        assertEquals(View.VISIBLE, view.aimingView.getVisibility());
        // Advancing the main looper's clock seven seconds moves the prompt from the distance text
        // to the light text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(activity.getString(R.string.prompt_light), prompt.getText().toString());

        view.setHelpPromptText(R.string.prompt_focus);
        // Once the posted update runs, the explicit prompt replaces the cycling text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.prompt_focus), prompt.getText().toString());

        view.setOverlayType(DMSDetectorView.OverlayType.DetectRegion);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.detectRegionView.getVisibility());
        assertEquals(View.INVISIBLE, view.aimingView.getVisibility());
        view.release();
    }

    @Test
    public void detectRegionOverlayTypeFromTheLayoutShowsTheRegion() {
        DMSDetectorView view = new DMSDetectorView(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.lanlaria.ecotrac.R.attr.overlayType, "2").build());
        view.start();
        assertEquals(View.VISIBLE, view.detectRegionView.getVisibility());
        assertEquals(View.INVISIBLE, view.aimingView.getVisibility());
        view.release();
    }
}
