package com.talbemex.capture.camera;

/**
 * Auto focus state of the shared camera, as last reported by the camera.
 */
enum FocusState {
    Focusing,
    Inactive,
    Focused,
    Unfocused
}
