/*
 * Abstract FileHolder subtype that adds nothing beyond passing the file up.
 */
package unnamed;

import java.io.File;

/**
 * Base for types that are backed by a {@link File}.
 */
public abstract class FileBackedResource extends FileHolder {

  public FileBackedResource(File file) {
    super(file);
  }


}
