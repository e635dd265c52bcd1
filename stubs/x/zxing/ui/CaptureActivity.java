/*
 * Stand-in for the QR scanner library's CaptureActivity, which needs a phone's camera: it
 * finishes at once without a result.
 */
package x.zxing.ui;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
