// Stand-in for Luban's compress listener (top.zibin.luban.OnCompressListener; Luban is not served by a registry the
// build uses). Called on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    /** Compression of a file starts. */
    void onStart();

    /** The compressed file (the source itself when it was small enough to keep). */
    void onSuccess(File file);

    void onError(Throwable e);
}
