package com.selvavik.hotel.widget;

import android.content.Context;

import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.tinker.util.InnmallAppContext;

import java.util.LinkedList;

/**
 * Keeps the shown progress dialogs in order, newest last; message updates always go to the last
 * one.
 */
public class ProgressdialogFactory {

	private static LinkedList<CustomProgressDialog> dialogs = new LinkedList<CustomProgressDialog>();

	public static CustomProgressDialog showDialog(Context context, String message, InnmallTask task) {
		synchronized (dialogs) {
			CustomProgressDialog dialog = new CustomProgressDialog(context, message, task);
			dialogs.add(dialog);
			dialog.show();
			return dialog;
		}
	}

	/**
	 * Moves the dialog to the end of the list, marking it as the most recent one.
	 * This method can be used for pre created dialog
	 * @param dialog
	 */
	public static void addDialog(CustomProgressDialog dialog) {
		synchronized (dialogs) {
			// Removing first keeps a dialog listed only once, so re-adding it just moves it to the
			// end.
			dialogs.remove(dialog);
			dialogs.add(dialog);
		}

	}



	/**
	 * Update the message of the last dialog
	 */
	public static void updateDialogMessage(final String msg) {
		InnmallAppContext.getInstance().post(new Runnable() {

			@Override
			public void run() {
				// The last dialog is chosen when the posted runnable runs, not when this is
				// called; an empty list makes it a no-op.
				CustomProgressDialog dialog = dialogs.isEmpty() ? null : dialogs.getLast();
				if (dialog != null) {
					dialog.setMessage(msg);
				}
			}
		});

	}

	public static void removeDialog(CustomProgressDialog dialog) {

		synchronized (dialogs) {
			dialogs.remove(dialog);
		}
	}
}
