/*
 * Immutable value object carrying five longs that place a photo and a video: a start position and
 * size for each, plus the photo's presentation time in microseconds. equals, hashCode and toString
 * all cover the same five fields, so two instances built from the same numbers behave as one in
 * comparisons or as map keys.
 */
package unnamed;


public final class MotionPhotoMetadata implements MetadataEntry {

  /** Start position of the photo. */
  public final long photoStartPosition;

  /** Size of the photo. */
  public final long photoSize;

  /** Timestamp of the photo. */
  public final long photoPresentationTimestampUs;

  /** Start position of the video. */
  public final long videoStartPosition;

  /** Size of the video. */
  public final long videoSize;

  /**
   * Creates an instance.
   *
   * @param photoStartPosition See {@link #photoStartPosition}.
   * @param photoSize See {@link #photoSize}.
   * @param photoPresentationTimestampUs See {@link #photoPresentationTimestampUs}.
   * @param videoStartPosition See {@link #videoStartPosition}.
   * @param videoSize See {@link #videoSize}.
   */
  public MotionPhotoMetadata(
      long photoStartPosition,
      long photoSize,
      long photoPresentationTimestampUs,
      long videoStartPosition,
      long videoSize) {
    this.photoStartPosition = photoStartPosition;
    this.photoSize = photoSize;
    this.photoPresentationTimestampUs = photoPresentationTimestampUs;
    this.videoStartPosition = videoStartPosition;
    this.videoSize = videoSize;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    // The getClass comparison, rather than instanceof, means only another MotionPhotoMetadata can
    // be equal.
    if (other == null || getClass() != other.getClass()) {
      return false;
    }
    MotionPhotoMetadata that = (MotionPhotoMetadata) other;
    return photoStartPosition == that.photoStartPosition
        && photoSize == that.photoSize
        && photoPresentationTimestampUs == that.photoPresentationTimestampUs
        && videoStartPosition == that.videoStartPosition
        && videoSize == that.videoSize;
  }

  @Override
  public int hashCode() {
    // Starts from 17 and folds in each field as 31 * result + hash, in field order, so swapping
    // two values generally changes the result; it uses the same fields as equals.
    int result = 17;
    result = 31 * result + NumberHashes.hashLong(this.photoStartPosition);
    result = 31 * result + NumberHashes.hashLong(this.photoSize);
    result = 31 * result + NumberHashes.hashLong(this.photoPresentationTimestampUs);
    result = 31 * result + NumberHashes.hashLong(this.videoStartPosition);
    result = 31 * result + NumberHashes.hashLong(this.videoSize);
    return result;
  }

  @Override
  public String toString() {
    // Gives a one-line form naming every field, e.g. "Motion photo metadata: photoStartPosition=0,
    // photoSize=10, ...".
    return "Motion photo metadata: photoStartPosition="
        + photoStartPosition
        + ", photoSize="
        + photoSize
        + ", photoPresentationTimestampUs="
        + photoPresentationTimestampUs
        + ", videoStartPosition="
        + videoStartPosition
        + ", videoSize="
        + videoSize;
  }

}
