package life.knowledge4.videotrimmer.interfaces;

/** Stand-in for K4L Video Trimmer 1.x's OnK4LVideoListener. */
public interface OnK4LVideoListener {

    void onVideoPrepared();
}
