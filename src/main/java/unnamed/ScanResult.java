/*
 * What a finished scan returned: the decoded text and format, the raw bytes, the orientation, the
 * error correction level, the saved image's path and the result intent itself. contents is null
 * when the scan was cancelled.
 */
package unnamed;

import android.content.Intent;

public final class ScanResult {
    public final String contents;
    public final String format;
    public final byte[] rawBytes;
    public final Integer orientation;
    public final String errorCorrectionLevel;
    public final String imagePath;
    public final Intent intent;
    public final int kind;

    public ScanResult(String contents, String format, byte[] rawBytes, Integer orientation, String errorCorrectionLevel,
            String imagePath, Intent intent, int kind) {
        this.contents = contents;
        this.format = format;
        this.rawBytes = rawBytes;
        this.orientation = orientation;
        this.errorCorrectionLevel = errorCorrectionLevel;
        this.imagePath = imagePath;
        this.intent = intent;
        this.kind = kind;
    }
}
