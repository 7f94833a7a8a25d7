package net.ypresto.androidtranscoder.format;

/** Stand-in for android-transcoder 0.2.x's OutputFormatUnavailableException. */
public class OutputFormatUnavailableException extends RuntimeException {

    public OutputFormatUnavailableException(String detailMessage) {
        super(detailMessage);
    }
}
