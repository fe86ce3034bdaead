/*
 * Builds a cancelable confirm dialog titled with R.string.tips that shows the given message;
 * pressing OK calls the listener's positiveButtonClicked.
 */
package cn.brirovia.photohider.international;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DeleteTipDialog extends AlertDialog.Builder {

	protected DeleteTipDialog(Context context, int resId,
			final PositiveButtonClickedListener listener) {
		super(context);
		setCancelable(true);
		setTitle(R.string.tips);
		setMessage(resId);
		setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				listener.positiveButtonClicked();
			}
		});
		// With a null listener, Cancel only closes the dialog.
		setNegativeButton(R.string.cancel, null);
	}

	public interface PositiveButtonClickedListener {
		void positiveButtonClicked();
	}
}
