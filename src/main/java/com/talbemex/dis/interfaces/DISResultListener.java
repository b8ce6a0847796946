package com.talbemex.dis.interfaces;

import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.ReaderResult;
import com.talbemex.dms.resolver.ResolvedContent;

import java.util.List;

/**
 * Receives the detector view's results. The image and audio callbacks return the payloads the
 * view should resolve (null for none); resolved content arrives in onResolved. Calls come on the
 * reader and resolver threads.
 */
public interface DISResultListener {
    void onResolved(ResolvedContent result);

    List<Payload> onImageResult(ReaderResult result);

    List<Payload> onAudioResult(ReaderResult result);
}
