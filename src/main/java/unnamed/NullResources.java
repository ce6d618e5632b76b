/*
 * Abstract Resources subclass whose constructor passes null to the superclass.
 */
package unnamed;

import android.content.res.Resources;

public abstract class NullResources extends Resources {

	public static final int NONE = 0x0;

	protected NullResources() {
		super(null);
	}

}
