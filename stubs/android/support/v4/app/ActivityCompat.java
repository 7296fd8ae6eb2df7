// Stand-in for the support library's v4 ActivityCompat, not the real library.
package android.support.v4.app;

import android.support.v4.content.ContextCompat;

/**
 * Empty, unlike the real class, which adds static helpers such as requestPermissions.
 */
public class ActivityCompat extends ContextCompat {
}
