/*
 * Decides which CameraSurfaceView drives the camera and which CameraHelper each view belongs to.
 * activeSurfaces keeps the owning surface at its head. Activation moves a view to the head and
 * stops the previous owner; deactivation stops the view and hands the camera to the new head.
 * Helpers built without a view wait in pendingHelpers until a view calling findHelperForSurface
 * claims one, and from then on helperBySurface holds the pairing. Each view's cameraStarted flag
 * is set and cleared here together with its start and stop calls.
 */
package com.talbemex.capture.camera;

import android.graphics.SurfaceTexture;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CameraSurfaceRepository {

    private static CameraSurfaceRepository instance;

    /**
     * push adds at the front and remove() takes from the front, so the most recently registered
     * pending helper is claimed first: registering helpers A then B gives [B, A], and the next
     * view gets B.
     */
    private final Deque<CameraHelper> pendingHelpers = new ArrayDeque<>();
    private final Deque<CameraSurfaceView> activeSurfaces = new ArrayDeque<>();
    private final Map<CameraSurfaceView, CameraHelper> helperBySurface = new HashMap<>();

    private CameraSurfaceRepository() {
        // singleton
    }

    static CameraSurfaceRepository getInstance() {
        if (instance == null) {
            instance = new CameraSurfaceRepository();
        }
        return instance;
    }

    void registerHelper(CameraHelper helper, CameraSurfaceView surfaceView) {
        if (surfaceView == null) {
            pendingHelpers.push(helper);
        } else {
            helperBySurface.put(surfaceView, helper);
        }
    }

    void deactivateSurface(CameraSurfaceView surfaceView) {

        logActiveSurfaces();

        if (surfaceView.cameraStarted) {
            surfaceView.stopCamera();
            surfaceView.cameraStarted = false;
        }

        // Texture, mapping and pending entry are dropped only when the departing view is the
        // owner; a view further back is just removed from the list below and keeps its mapping.
        CameraSurfaceView firstSurface = activeSurfaces.peek();
        if (firstSurface != null && firstSurface.equals(surfaceView)) {
            // release resources of this surface
            SurfaceTexture texture = firstSurface.surfaceTexture;
            if (texture != null) {
                texture.release();
            }

            activeSurfaces.remove(firstSurface);
            final CameraHelper cameraHelper = helperBySurface.remove(firstSurface);
            pendingHelpers.remove(cameraHelper);
        }

        // The new head, if there is one, is bound to its helper and started unless already
        // running, so the camera passes to the surface next in line.
        if (!activeSurfaces.isEmpty()) {
            activeSurfaces.remove(surfaceView);
            CameraSurfaceView firstActive = activeSurfaces.peek();
            if (firstActive != null) {
                CameraHelper helper = findHelperForSurface(firstActive);
                if (helper != null) {
                    helper.attachSurfaceView(firstActive);
                }
                if (!firstActive.cameraStarted) {
                    firstActive.startCamera();
                    firstActive.cameraStarted = true;
                }
            }
        }
        logActiveSurfaces();
    }

    CameraHelper findHelperForSurface(CameraSurfaceView surfaceView) {
        CameraHelper helper = helperBySurface.get(surfaceView);
        if (helper == null && pendingHelpers.peek() != null) {
            helper = pendingHelpers.remove();
            helperBySurface.put(surfaceView, helper);
        }
        return helper;
    }

    void activateSurface(CameraSurfaceView surfaceView) {

        logActiveSurfaces();

        if (activeSurfaces.isEmpty()) {
            activeSurfaces.push(surfaceView);
        } else {
            CameraSurfaceView firstActive = activeSurfaces.peek();
            // Re-activating the current owner leaves the list unchanged. Activating a different
            // view stops the owner, which stays in the list behind the new head so that
            // deactivation can fall back to it.
            if (firstActive != null && !surfaceView.equals(firstActive)) {
                // stop the current active surface
                if (firstActive.cameraStarted) {
                    firstActive.stopCamera();
                    firstActive.cameraStarted = false;
                }
                activeSurfaces.remove(surfaceView);
                // promote this active surface
                activeSurfaces.push(surfaceView);
            }
        }
        final CameraHelper cameraHelper = findHelperForSurface(surfaceView);
        if (cameraHelper != null) {
            cameraHelper.attachSurfaceView(surfaceView);
        }

        if (!surfaceView.cameraStarted) {
            surfaceView.startCamera();
            surfaceView.cameraStarted = true;
        }
        logActiveSurfaces();
    }

    void removeHelper(CameraHelper helper) {

        pendingHelpers.remove(helper);
        // Iterator.remove() lets entries be deleted during iteration without a
        // ConcurrentModificationException. One helper may own several surfaces; each is dropped
        // and its texture released.
        final Iterator<Map.Entry<CameraSurfaceView, CameraHelper>> iter = helperBySurface.entrySet().iterator();
        while (iter.hasNext()) {
            final Map.Entry<CameraSurfaceView, CameraHelper> nextEntry = iter.next();
            final CameraHelper nextHelper = nextEntry.getValue();
            if (nextHelper.equals(helper)) {
                final CameraSurfaceView nextSurface = nextEntry.getKey();
                activeSurfaces.remove(nextSurface);
                // release resources for this surface
                SurfaceTexture texture = nextSurface.surfaceTexture;
                if (texture != null) {
                    texture.release();
                }
                iter.remove();
            }
        }
    }

    private void logActiveSurfaces() {
        StringBuilder sb = new StringBuilder();
        sb.append("Surf: active surfaces: ");
        if (activeSurfaces.isEmpty()) {
            sb.append("none");
        } else {
            for (CameraSurfaceView surf : activeSurfaces) {
                sb.append("\n\t").append(surf);
            }
        }
        Log.i("CameraSurfaceRepository", "Surf: " + sb.toString());
    }
}
