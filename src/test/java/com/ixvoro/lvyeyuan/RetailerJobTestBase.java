package com.ixvoro.lvyeyuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/** Alert dialogs and stored rows for the retailer, flow and farmer screens. */
public abstract class RetailerJobTestBase extends OutletTestBase {

	/** Waits for an alert with this title and presses one of its buttons (AlertDialog.BUTTON_...). */
	protected static void answer(final String title, int button) {
		// Only the latest alert is checked, and only while it is showing.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets what the button posted run before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for an alert with this message. */
	protected static void alerted(final String message) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}

	/** Stores a row the way the screens of other jobs would have (farmers, meetings). */
	protected static JsonObject stored(String table, String idField, String... fieldsAndValues) {
		JsonObject r = new JsonObject();
		// Arguments come as name, value pairs. An odd count throws on the last name.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			r.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		// Callers read the key field from the returned row.
		return server.store().insert(table, idField, r);
	}

	protected static String field(String table, String idField, String id, String field) {
		return Store.str(server.store().find(table, idField, id), field);
	}
}
