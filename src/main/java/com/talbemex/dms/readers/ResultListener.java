package com.talbemex.dms.readers;

/**
 * Receives reader results and errors. Calls come on the thread that read the frame or audio.
 */
public interface ResultListener {
    void onError(BaseReader.ReaderError errorCode, BaseReader.ResultType resultType);

    void onReaderResult(ReaderResult readerResult, BaseReader.ResultType resultType);
}
