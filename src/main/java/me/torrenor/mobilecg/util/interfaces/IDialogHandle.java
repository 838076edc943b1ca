/*
 * Declares dialog helpers that show progress, confirm, OK, list, update and permission dialogs,
 * each show method taking a Context. Close methods exist for the progress, normal and share
 * dialogs. Most kinds come in overloads that take their text either as Strings or as int values,
 * with boolean flags such as isAllowCancel added one at a time. Results come back through
 * DialogCallback, DialogListCallback or NormalCallback.
 */
package me.torrenor.mobilecg.util.interfaces;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Map;

import me.torrenor.mobilecg.listener.DialogCallback;
import me.torrenor.mobilecg.listener.DialogListCallback;
import me.torrenor.mobilecg.listener.NormalCallback;

public interface IDialogHandle {
	public void showProgressDialog(Context context, String message);

	void showProgressDialog(Context context, int resId);

	public void closeProgressDialog();

	public void showNormalDialog(Context context, String title, String msg,
								 String confirmText, String cancelText, boolean isAllowCancel,
								 boolean cancelable, boolean showCancelBtn, DialogCallback callback);

	/**
	 * Both showOkDialog overloads return an AlertDialog, unlike the other show methods.
	 */
	public AlertDialog showOkDialog(Context context, int title, int msg, int ok, boolean isAllowCancel, DialogCallback dialogCallback);

	void showNormalUpdateDialog(Context context, DialogListCallback dialogListCallback);

	/**
	 * Same as the next overload without the canceledOnTouchOutside flag.
	 */
	void showNormalDialog(Context context, int title, int message,
						  int confirmText, int cancelText, boolean isAllowCancel,
						  DialogCallback dialogCallback);

	void showNormalDialog(Context context, int title, int message,
						  int confirmText, int cancelText, boolean isAllowCancel,
						  boolean canceledOnTouchOutside, DialogCallback dialogCallback);

	/**
	 * Mixes an int title with a String message.
	 */
	public void showNormalDialog(Context context, int title, String message,
								 int confirmText, int cancelText, boolean isAllowCancel,
								 boolean canceledOnTouchOutside, DialogCallback dialogCallback);

	public void closeNormalDialog();

	public AlertDialog showOkDialog(Context context, String title, String msg, String ok, boolean isAllowCancel, DialogCallback dialogCallback);

	void showProgressDialog(Context context, int resId, boolean isAllowCancel);

	void showProgressDialog(Context context, String message, boolean isAllowCancel);

	void showListDialog(Context context, String title, String[] items, boolean isAllowCancel, DialogListCallback dialogListCallback);

	/**
	 * The permission dialogs also take a Map of String pairs and report through a NormalCallback.
	 */
	public void showAudioPermissionDialog(Context activity,NormalCallback pcb, Map<String, String> params);

	public void showCameraPermissionDialog(Context activity, NormalCallback pcb, Map<String, String> params);

	public void closeShareDialog();

	/**
	 * Same as the earlier showListDialog without the isAllowCancel flag.
	 */
	public void showListDialog(Context context, String title, String[] items, DialogListCallback dialogListCallback);
}
