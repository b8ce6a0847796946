/*
 * Chooses the Camera 2 device to use and answers capability and orientation questions about it.
 * selectCamera walks the CameraManager's id list, keeps the first back-facing camera and accepts
 * it only when its hardware level is FULL, LIMITED or, from API 24, LEVEL_3; the accepted camera
 * becomes cameraProperties. CameraProperties reads most values once at construction and reads
 * stream configuration and other keys on demand through one CameraCharacteristicsReader shared by
 * this whole object. The outer getters return 0, false or null while no camera is selected. The
 * rotation helpers combine the sensor orientation with a display rotation through rotationMap.
 */
package com.talbemex.capture.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.WindowManager;

import com.talbemex.capture.camera.blacklist.CameraApiOverride;
import com.talbemex.dms.internal.SdkInitProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Selects a camera through the Camera 2 API and exposes its characteristics.
 */
class CameraSettings {
  private static final String TAG = "com.talbemex.capture.camera.CameraSettings";

  /**
   * The selected camera, or null when none has been selected or the selection failed.
   */
  private CameraProperties cameraProperties = null;


  /**
   * Cache of the last getSensorOrientation result.
   */
  private int sensorOrientation = 0;
  private CameraManager cameraManager = null;
  /**
   * One reader is reused for every camera id, so each load replaces the characteristics that any
   * CameraProperties built from it reads on demand.
   */
  private CameraCharacteristicsReader characteristicsReader = null;
  /**
   * Maps Surface.ROTATION_* constants to degrees; a key that is not mapped reads as 0.
   */
  private final SparseIntArray rotationMap = new SparseIntArray();
  /**
   * Image format whose output sizes getBestPreviewSize searches.
   */
  private final int imageFormat;


  CameraSettings(int imageFormat) {
    rotationMap.append(Surface.ROTATION_0, 0);
    rotationMap.append(Surface.ROTATION_90, 90);
    rotationMap.append(Surface.ROTATION_180, 180);
    rotationMap.append(Surface.ROTATION_270, 270);
    this.imageFormat = imageFormat;
  }

  /**
   * The reader is kept; the next selectCamera fetches the manager again and reselects.
   */
  public void reset() {
    cameraManager = null;
    sensorOrientation = 0;
    cameraProperties = null;

  }

  static class CameraProperties {
    private final CameraCharacteristicsReader characteristicsReader;
    private final Rect activeArraySize;
    private final Integer maxAfRegions;
    private final Integer maxAeRegions;
    private final Integer maxAwbRegions;
    private final int hardwareLevel;
    private final Range<Integer> sensitivityRange;
    private final boolean edgeModesAvailable;
    private final int sensorOrientation;
    private final boolean flashAvailable;
    private final int lensFacing;

    private Integer maxIso;

    /**
     * Fields are read once here from whatever the reader holds at this moment, while stream
     * configuration and getCharacteristic reads happen later through the same reader.
     */
    CameraProperties(CameraCharacteristicsReader characteristicsReader) {
      this.characteristicsReader = characteristicsReader;
      activeArraySize = characteristicsReader.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
      maxAfRegions = characteristicsReader.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
      maxAeRegions = characteristicsReader.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
      maxAwbRegions = characteristicsReader.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
      // A missing hardware level counts as LEGACY, which isHardwareLevelSupported rejects.
      hardwareLevel = characteristicsReader.getInt(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
      sensitivityRange = characteristicsReader.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
      if (sensitivityRange != null ) {
        // With a threshold the max value is that percentage of the device defined upper, otherwise it's the upper itself.
        if( Camera2Wrapper.sensitivityThreshold > 0) {
          // Example: an upper bound of 3200 with a threshold of 50 gives (int)(3200 * 50 / 100) =
          // 1600.
          maxIso = (int)(sensitivityRange.getUpper() * (float)Camera2Wrapper.sensitivityThreshold / 100.0f);
        } else {
          maxIso = sensitivityRange.getUpper();
        }
      }

      flashAvailable = characteristicsReader.getBoolean(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
      // True only when EDGE_MODE_OFF is among the listed edge modes; a missing list gives false.
      edgeModesAvailable = characteristicsReader.containsValue(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES, CameraMetadata.EDGE_MODE_OFF);

      final Integer sensorOrientationValue = characteristicsReader.characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
      if (sensorOrientationValue != null) {
        sensorOrientation = sensorOrientationValue.intValue();
      } else {
        sensorOrientation = 0;
      }

      // A camera with no LENS_FACING value is treated as front-facing, so selectCamera skips it.
      lensFacing = characteristicsReader.getInt(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_FRONT);
    }

    /**
     * A null region count means the key is absent and counts as no support; the same holds for the
     * AF and AWB counts.
     */
    int getMaxAeRegions() {
      return (maxAeRegions == null) ? 0 : maxAeRegions;
    }

    int getMaxAfRegions() {
      return (maxAfRegions == null) ? 0 : maxAfRegions;
    }

    int getMaxAwbRegions() {
      return (maxAwbRegions == null) ? 0 : maxAwbRegions;
    }

    /**
     * Returns the RAW_SENSOR output with the largest area, or null when there is no stream
     * configuration map or it lists no RAW_SENSOR output.
     */
    Size getLargestOutputSize() {
      StreamConfigurationMap scaler = characteristicsReader.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
      Size[] sizes = scaler != null ? scaler.getOutputSizes(ImageFormat.RAW_SENSOR) : null;
      if (sizes != null) {
        List<Size> choices = Arrays.asList(sizes);
        return Collections.max(choices, new SizeAreaComparator());
      }
      return null;
    }

    int getLensFacing() {
      return lensFacing;
    }

    int getSensorOrientation() {
      return sensorOrientation;
    }

    /**
     * maxIso stays null when the camera has no sensitivity range, so callers check
     * hasSensitivityRange first, as canZoomTo does.
     */
    int getMaxSensitivity() {
      return maxIso;
    }

    Rect getActiveArraySize() {
      return activeArraySize;
    }

    boolean hasSensitivityRange() {
      return sensitivityRange != null;
    }

    /**
     * LEGACY returns false; LEVEL_3 returns true only on API 24 and above.
     */
    boolean isHardwareLevelSupported() {
      boolean ret = hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL ||
              hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED;
      if (Build.VERSION.SDK_INT >= 24) {
        ret = ret || hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3;
      }
      return ret;
    }

    boolean isEdgeModesAvailable() {
      return edgeModesAvailable;
    }

    boolean isFrontFacing() {
      return lensFacing == CameraMetadata.LENS_FACING_FRONT;
    }



    /**
     * Reflects the shared reader, so it is true whenever that reader holds characteristics for the
     * camera it loaded last.
     */
    boolean isReady() {
      return characteristicsReader.isLoaded();
    }

    boolean isBackFacing() {
      return lensFacing == CameraMetadata.LENS_FACING_BACK;
    }


    boolean isFlashAvailable() {
      return flashAvailable;
    }

    /**
     * Returns false when there is no configuration map, the surface is null, or the device lacks
     * isOutputSupportedFor; isSurfaceSupported treats each case as unsupported.
     */
    private boolean isOutputSupported(Surface surface) {

      StreamConfigurationMap scaler = characteristicsReader.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
      if (scaler != null && surface != null) {
        try {
          return scaler.isOutputSupportedFor(surface);
        } catch (UnsupportedOperationException ex) {
          Log.i(TAG, "Device does not implement isOutputSupportedFor()");
        }
      }
      return false;
    }

    /**
     * Picks the size whose area is closest to the requested one, ignoring aspect ratio. For a
     * 1920x1080 request (2,073,600) with 1280x720 and 2048x1536 on offer, the differences are
     * 1,152,000 and 1,072,128, so 2048x1536 wins. On equal differences the earlier size is kept.
     */
    Size findClosestSize(Point size, int imageFormat) {
      StreamConfigurationMap scaler = characteristicsReader.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
      if (scaler != null) {
        Size[] sizes = scaler.getOutputSizes(imageFormat);
        Size idealSize = new Size(size.x, size.y);

        int bestDiff = Integer.MAX_VALUE;

        // No output sizes for the format gives null; a single size is returned without comparison.
        if (sizes.length == 0) {
          return null;
        }

        Size bestSize = sizes[0];

        if( sizes.length == 1) {
          return bestSize;
        }

        // Hold resolution as integer in order to compare in more easy way
        int idealArea = idealSize.getWidth()
                * idealSize.getHeight();

        for (Size currentSize : sizes) {
          int currentArea = currentSize.getWidth()
                  * currentSize.getHeight();
          // Calculate the difference size
          int diff = Math.abs(currentArea - idealArea);
          // The nearest size from requested size
          if (bestDiff > diff) {
            bestSize = currentSize;
            bestDiff = diff;

          }
        }

        return bestSize;
      }
      return null;
    }


    String getCameraId() {
      return characteristicsReader.getCameraId();
    }

    /**
     * Example: with maxIso 1600, an ISO of 1900 raises it to 1900, while 1800 leaves it at 1600
     * because 1600 + 200 is not below 1800. Nothing changes when there is no sensitivity range.
     */
    void updateSensitivity(int isoValue) {

      // Only raise the maximum when the new value exceeds it by more than 200.
      if( maxIso != null && (maxIso + 200 < isoValue)) {
        maxIso = isoValue;
      }

    }

    <T> T getCharacteristic(CameraCharacteristics.Key<T> key) {
      return characteristicsReader.get(key);
    }
  }

  /**
   * Reads values from the characteristics of one camera.
   */
  static class CameraCharacteristicsReader {
    private CameraCharacteristics characteristics;
    private String cameraId;

    /**
     * Returns false when no characteristics are loaded, the key has no value, or reading throws.
     */
    boolean containsValue(CameraCharacteristics.Key<int[]> key, int value) {
      if (characteristics != null) {
        try {
          int[] values = characteristics.get(key);
          if (values != null) {
            for (int current : values) {
              if (current == value) {
                return true;
              }
            }
            return false;
          }
        } catch (Exception ex) {
        }
      }
      return false;
    }

    /**
     * cameraId is cleared first, so after any failed load getCameraId returns null. On
     * CameraAccessException the characteristics are dropped too and the exception rethrown; other
     * exceptions leave the previous characteristics in place.
     */
    void load(CameraManager manager, String id) throws CameraAccessException {
      cameraId = null;
      try {
        characteristics = manager.getCameraCharacteristics(id);
        cameraId = id;
      } catch (CameraAccessException ex) {
        characteristics = null;
        throw ex;
      }
    }

    boolean isLoaded() {
      return characteristics != null;
    }

    String getCameraId() {
      return cameraId;
    }

    /**
     * Returns defaultValue when nothing is loaded or the key has no value; getBoolean follows the
     * same rule.
     */
    int getInt(CameraCharacteristics.Key<Integer> key, int defaultValue) {
      if (characteristics != null) {
        Integer value = characteristics.get(key);
        if (value != null) {
          defaultValue = value;
        }
      }
      return defaultValue;
    }

    boolean getBoolean(CameraCharacteristics.Key<Boolean> key, boolean defaultValue) {
      if (characteristics != null) {
        Boolean value = characteristics.get(key);
        if (value != null) {
          defaultValue = value;
        }
      }
      return defaultValue;
    }

    <T> T get(CameraCharacteristics.Key<T> key) {
      return characteristics != null ? characteristics.get(key) : null;
    }
  }

  /**
   * Front camera: the display rotation itself; back camera: its complement. With the display at
   * ROTATION_90 a front camera gives 90 and a back camera (360 - 90) % 360 = 270; at ROTATION_0
   * both give 0. Returns 0 without a selected camera or a window service.
   */
  int getDisplayOrientation() {
    final WindowManager wm =
            (WindowManager) SdkInitProvider.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    if (wm != null && cameraProperties != null) {
      int rotation = wm.getDefaultDisplay().getRotation();
      if (cameraProperties.getLensFacing() == CameraCharacteristics.LENS_FACING_FRONT) {
        return (rotationMap.get(rotation) + 360) % 360;
      } else {
        return (360 - rotationMap.get(rotation)) % 360;
      }
    } else {
      return 0;
    }

  }

  /**
   * Compares two {@code Size}s based on their areas.
   */
  static class SizeAreaComparator implements Comparator<Size> {

    @Override
    public int compare(Size lhs, Size rhs) {
      // We cast here to ensure the multiplications won't overflow
      return Long.signum(
              (long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
    }
  }


  /**
   * Each call discards the previous selection and starts again. The scan stops at the first
   * back-facing id, and if that camera's hardware level is unsupported no other camera is tried. A
   * CameraAccessException or IllegalArgumentException on any id ends the scan with no camera
   * selected.
   */
  boolean selectCamera() {

    if(characteristicsReader == null) {
      characteristicsReader = new CameraCharacteristicsReader();
    }

    // Make sure we start from a known state
    cameraProperties = null;

    if(cameraManager == null) {
      cameraManager = (CameraManager) SdkInitProvider.getAppContext().
              getSystemService(Context.CAMERA_SERVICE);
    }

    CameraProperties candidate = null;

    if (cameraManager != null) {
      try {
        final String[] cameraIds = cameraManager.getCameraIdList();


        if( cameraProperties == null ) {
          for (String cameraId : cameraIds) {

            // Loading overwrites the shared reader, so after the loop it holds the candidate's
            // characteristics when one was found.
            characteristicsReader.load(cameraManager, cameraId);
             CameraProperties properties =
                    new CameraProperties(characteristicsReader);

            // We only want back facing cameras.
            if(properties.isBackFacing()) {
                candidate = properties;
                break;
            }
          }
        }


        // Only use this camera if its hardware level is supported
        if( candidate  != null && candidate.isHardwareLevelSupported()) {
            cameraProperties = candidate;
        }

      } catch (CameraAccessException ex) {
        // the camera cannot be accessed; no camera is selected
      } catch (IllegalArgumentException ex) {
        // the camera characteristics cannot be read; no camera is selected
      }
    } else {
      // Without a camera service the error reaches the wrapper only if one exists; the method
      // still returns false.
      Camera2Wrapper cameraWrapper = Camera2Wrapper.get();
      if (cameraWrapper != null) {
        cameraWrapper.onError(null, CameraHelper.CameraError.Error_Camera_Not_Available);
      }
    }

    return cameraProperties != null;
  }

  /**
   * True when a back camera at a supported hardware level (FULL, LIMITED, LEVEL_3) is selected,
   * selecting one first if none is.
   */
  boolean hasCamera2Support() {
    return cameraProperties != null || selectCamera();
  }

  /**
   * Also refreshes the cached sensorOrientation field, resetting it to 0 when no camera is
   * selected.
   */
  int getSensorOrientation() {

    sensorOrientation = (cameraProperties != null) ? cameraProperties.getSensorOrientation() : 0;

    return sensorOrientation;
  }

  String getCameraId() {
    return cameraProperties != null ? cameraProperties.getCameraId() : null;
  }

  Size getLargestRawSize() {
    return cameraProperties != null ? cameraProperties.getLargestOutputSize() : null;
  }


  Rect getActiveArraySize() {
    return cameraProperties != null ? cameraProperties.getActiveArraySize() : null;
  }


  boolean supportsAeRegions() {
    return (cameraProperties != null) ? cameraProperties.getMaxAeRegions() > 0 : false;
  }

  boolean supportsAfRegions() {
    return (cameraProperties != null) ? cameraProperties.getMaxAfRegions() > 0 : false;
  }

  boolean supportsAwbRegions() {
    return (cameraProperties != null) ? cameraProperties.getMaxAwbRegions() > 0 : false;
  }

  boolean supportsEdgeEnhancement() {
    return (cameraProperties != null) ? cameraProperties.isEdgeModesAvailable() : false;
  }



  boolean hasFlash() {
    return (cameraProperties != null) ? cameraProperties.isFlashAvailable() : false;
  }

  /**
   * Returns null when no camera is selected or the format has no output sizes.
   */
  Size getBestPreviewSize(Point dispSize) {
    return (cameraProperties != null) ?
            cameraProperties.findClosestSize(dispSize, imageFormat) :
            null;
  }

  <T> T getCharacteristic(CameraCharacteristics.Key<T> key) {
    return (cameraProperties != null) ? cameraProperties.getCharacteristic(key) : null;
  }

  /**
   * For Camera2 API the sensitivity is used as zoom. When a sensitivity threshold is set, the
   * level must stay below the camera's maximum sensitivity.
   *
   * @param zoomLevel aka iso value
   * @return true if the level may be used
   */
  boolean canZoomTo(int zoomLevel) {
    // Without a positive threshold every level is allowed, even for a camera with no sensitivity
    // range.
    if(Camera2Wrapper.sensitivityThreshold <= 0) {
      return true;
    }
    // Example: upper bound 3200 and threshold 50 give a maximum of 1600, so 1599 is allowed and
    // 1600 refused, until setSensitivity raises the maximum.
    if(cameraProperties != null && cameraProperties.hasSensitivityRange()) {
      // Compares against maxIso, the threshold's share of the device's upper bound. A level
      // equal to the maximum is also refused.
      if (zoomLevel >= cameraProperties.getMaxSensitivity()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true when the surface is supported, and false when no camera can be selected or an
   * access error was reported to a wrapper. An unsupported surface does not return: it forces the
   * Camera 1 API, relaunches the app's launch activity and kills this process.
   */
  boolean isSurfaceSupported(final Surface surface) {
    if(cameraProperties == null || !cameraProperties.isReady()) {
      selectCamera();
    }
    if (cameraProperties != null) {
      try {
        CameraHelper.CameraError result;
        try {
          if (!cameraProperties.isOutputSupported(surface)) {
            // Thrown so the outer catch takes the Camera 1 relaunch path; any other exception
            // becomes an access error instead.
            throw new UnsupportedOperationException();
          }
          result = CameraHelper.CameraError.None;
        } catch (Exception e) {
          if (e instanceof UnsupportedOperationException) {
            throw e;
          }
          result = CameraHelper.CameraError.Error_Access_Exception;
        }
        // When no wrapper exists the access error is not reported and the method returns true.
        if (CameraHelper.CameraError.None != result) {
          Camera2Wrapper cameraWrapper = Camera2Wrapper.get();
          if (cameraWrapper != null) {
            cameraWrapper.onError(null, result);
            return false;
          }
        }
        return true;
      } catch (UnsupportedOperationException e) {
        // Force the Camera 1 API and relaunch the app
        CameraApiOverride.getInstance().setForceCamera1(true);
        Intent launchIntent = SdkInitProvider.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(SdkInitProvider.getAppContext().getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkInitProvider.getAppContext().startActivity(launchIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
      }


    }

    return false;
  }

  void setSensitivity(int isoValue) {
    if(cameraProperties != null) {
      cameraProperties.updateSensitivity(isoValue);
    }
  }

  /**
   * Adds the device rotation to the sensor orientation for a back camera and subtracts it for a
   * front camera, then wraps into 0 to 359. Examples: sensor 90, back, ROTATION_270 gives 90 + 270
   * = 360, so 0; sensor 270, front, ROTATION_90 gives 270 - 90 = 180. Without a selected camera
   * the result is 0.
   */
  int getImageRotation(int deviceOrientation) {
    int rotation = 0;
    if (cameraProperties != null) {
      rotation = cameraProperties.getSensorOrientation();
      int orientation = rotationMap.get(deviceOrientation);
      if (cameraProperties.isFrontFacing()) {
        orientation = -orientation;
      }
      rotation += orientation;
    }

    return (rotation + 360) % 360;
  }
}
