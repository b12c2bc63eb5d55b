/*
 * Lets the signed-in user edit account details: it loads the profile from the server into the
 * form, validates the fields locally, asks the server whether the username is free, and only then
 * posts the settings. Save runs validateFields, then checkValidusername, then
 * updateGeneralSettings, and each step starts the next only when it passes. The birthdate lives in
 * the calendar field, which is set from the loaded profile or the date picker and is read by both
 * the age check and the save request. savedEmail holds the email as loaded, so the save reply can
 * tell whether the address changed.
 */
package com.fennera.tsu.activities.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsGeneralActivity extends TopToolBarBaseActivity implements
		DatePickerDialog.OnDateSetListener {
	private EditText userName, confirmPassword, newPassword, currentPassword,
			firstName, lastName, email;
	private Spinner gender;
	private static TextView birthDate;
	/**
	 * Shared by the picker dialog, tooYoung and the save request.
	 */
	private Calendar calendar;
	/**
	 * Fixed year-month-day pattern used both to parse the server birthday and to format the one
	 * sent back; for example, month index 2 and day 5 of year Y is sent as Y-03-05.
	 */
	private DateFormat dateFormat;
	/**
	 * Only used to display a picked date, in long style for the device locale; a loaded birthday
	 * is shown through Utils.getPresentableDate instead.
	 */
	private DateFormat localeFormat;
	private Switch hide;
	/**
	 * Stays null when the profile has no usable email, in which case any email counts as changed
	 * after saving.
	 */
	private String savedEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_general);
		setToolBarTitle(getString(R.string.general));
		// The form stays hidden until the profile request answers, whether it succeeds or fails;
		// with no connection it is never shown.
		findViewById(R.id.root).setVisibility(View.GONE);
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		localeFormat = DateFormat.getDateInstance(DateFormat.LONG,
				Locale.getDefault());
		birthDate = (TextView) findViewById(R.id.settings_birthdate);
		userName = (EditText) findViewById(R.id.settings_username);
		firstName = (EditText) findViewById(R.id.settings_firstname);
		lastName = (EditText) findViewById(R.id.settings_lastname);
		email = (EditText) findViewById(R.id.settings_email);
		hide = (Switch) findViewById(R.id.hide_birthdate);
		newPassword = (EditText) findViewById(R.id.settings_newPwd);
		confirmPassword = (EditText) findViewById(R.id.settings_confirmPwd);
		currentPassword = (EditText) findViewById(R.id.settings_Pwd);

		// Each of the three password boxes gets the default typeface and a masking transformation.
		currentPassword.setTypeface(Typeface.DEFAULT);
		currentPassword.setTransformationMethod(new PasswordTransformationMethod());
		newPassword.setTypeface(Typeface.DEFAULT);
		newPassword.setTransformationMethod(new PasswordTransformationMethod());
		confirmPassword.setTypeface(Typeface.DEFAULT);
		confirmPassword.setTransformationMethod(new PasswordTransformationMethod());

		gender = (Spinner) findViewById(R.id.settings_gender);
		// The callback fills the views bound above, so they must be looked up before this call.
		getProfileData();
		findViewById(R.id.saveGeneralBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Starts the validate, check-username, update chain; a failed local check sends
				// nothing.
				validateFields();
			}
		});
	}

	private void getProfileData() {
		if (!TSUServerRequest.checkForConnection(this)) {
			showSnack(getString(R.string.no_internet));
			return;
		} else {
			showProgress();
			// Requests the user whose id is stored in the preferences under "id".
			TSUServerRequest.requestUserDetails(SettingsGeneralActivity.this,
					null, data().getLongPreference("id"),
					new Response.Listener<JSONObject>() {
				@Override
						public void onResponse(JSONObject response) {
							// The form is shown before parsing, so it appears even when the body
							// cannot be read.
							findViewById(R.id.root).setVisibility(View.VISIBLE);
							hideProgress();
							try {
								JSONObject infos = response
										.getJSONObject("data");
								// A field is filled only when the key exists and its value is
								// neither empty nor the text "null", which optString yields for a
								// JSON null; otherwise the field keeps the layout's content.
								if (infos.has("username")
										&& infos.optString("username") != null
										&& !"".equals(infos
												.optString("username"))
										&& !"null".equals(infos
												.optString("username"))) {
									userName.setText(infos
											.optString("username"));
								}
								if (infos.has("firstname")
										&& infos.optString("firstname") != null
										&& !"".equals(infos
												.optString("firstname"))
										&& !"null".equals(infos
												.optString("firstname"))) {
									firstName.setText(infos
											.optString("firstname"));
								}
								if (infos.has("lastname")
										&& infos.optString("lastname") != null
										&& !"".equals(infos
												.optString("lastname"))
										&& !"null".equals(infos
												.optString("lastname"))) {
									lastName.setText(infos
											.optString("lastname"));
								}
								if (infos.has("email")
										&& infos.optString("email") != null
										&& !"".equals(infos.optString("email"))
										&& !"null".equals(infos
												.optString("email"))) {
									email.setText(infos.optString("email"));
									// Set only here, so that a later save can compare the email it
									// sent against the loaded one.
									savedEmail = infos.optString("email");
								}
								if (infos.has("is_birthday_private")) {
									// optBoolean yields false for a value it cannot read as a
									// boolean.
									hide.setChecked(infos
											.optBoolean("is_birthday_private"));
								}
								// The birthday must match yyyy-MM-dd; a value that does not parse
								// throws, and the catch then skips the rest of this handler,
								// including the picker listener and the gender selection.
								if (infos.has("birthday")
										&& infos.optString("birthday") != null
										&& !"".equals(infos
												.optString("birthday"))
										&& !"null".equals(infos
												.optString("birthday"))) {
									// calendar starts as today and is replaced here only when a
									// birthday exists. Without a server birthday, the age check
									// and the save use the date picked below, or today's.
									calendar.setTime(dateFormat
											.parse(infos.optString("birthday")));
									birthDate
											.setText(Utils
													.getPresentableDate(infos
															.optString("birthday")));
								}

								// The date picker opens from the loaded birthday, or from
								// today when the profile has none.
								birthDate
											.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DatePickerDialog.newInstance(
											SettingsGeneralActivity.this,
											calendar.get(Calendar.YEAR),
											calendar.get(Calendar.MONTH),
											calendar.get(Calendar.DAY_OF_MONTH))
												.show(getFragmentManager(),
														"datePicker");
								}
							});
								if (infos.has("gender")
										&& infos.optString("gender") != null
										&& !"".equals(infos
												.optString("gender"))
										&& !"null".equals(infos
												.optString("gender"))) {
									// Selects the entry of R.array.gender that equals the server
									// value, compared case-sensitively; with no match the spinner
									// keeps its initial selection.
									String[] Gender = getResources()
											.getStringArray(R.array.gender);
									for (int i = 0; i < Gender.length; i++) {
										if (Gender[i].equals(infos
												.optString("gender")))
											gender.setSelection(i);
									}
								}
							} catch (Exception e) {
							}
						}
		}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							hideProgress();
							findViewById(R.id.root).setVisibility(View.VISIBLE);
							// A 401 ends the session through data().logout; other errors only hide
							// the progress and show the form.
							if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
								data().logout(SettingsGeneralActivity.this);
							}
							error.printStackTrace();
						}
					});
		}

	}

	/**
	 * Builds the form parameters and posts them; it is reached only after validateFields and the
	 * username check pass.
	 */
	void updateGeneralSettings() {
		if (!TSUServerRequest.checkForConnection(this)) {
			showSnack(getString(R.string.no_internet));
			return;
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			try {
				// Checked before any parameter is added, so no request goes out without the
				// current password.
				if(currentPassword.getText().toString().isEmpty()){
					showSnack(getString(R.string.current_password_required));
					return;
				}
				params.put("user[current_password]", currentPassword.getText().toString());
				params.put("user[email]", email.getText().toString());
				params.put("user[firstname]", firstName.getText().toString());
				params.put("user[lastname]", lastName.getText().toString());
				params.put("user[username]", userName.getText().toString());
				// Sent as the text true or false.
				params.put("user[is_birthday_private]", hide.isChecked() + "");
				// Example: an empty new password with confirm "abc" skips the length check but
				// fails the match; both set to "abcdefgh" passes, and both values are sent. When
				// both are empty, neither key is sent.
				if(!newPassword.getText().toString().isEmpty() || !confirmPassword.getText().toString().isEmpty()){
					if(!newPassword.getText().toString().isEmpty() && newPassword.getText().toString().length() < 8){
						showSnack(getString(R.string.err_new_pwd_length));
						return;
					}
					if(!newPassword.getText().toString().equals(confirmPassword.getText().toString())){
						showSnack(getString(R.string.password_not_match));
						return;
					}
					params.put("user[password_confirmation]", confirmPassword.getText().toString());
					params.put("user[password]", newPassword.getText().toString());
				}
				// The spinner's selected text is sent; these are the same strings matched when
				// loading.
				params.put("user[gender]", gender.getSelectedItem().toString());
				// If neither the profile nor the picker set a birthday, this sends the date on
				// which the activity was created.
				params.put("user[birthdate]", dateFormat.format(calendar.getTime()));
			} catch (Exception ignored) {
			}
			showProgress();
			TSUServerRequest.requestSettingsGeneral(SettingsGeneralActivity.this,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							hideProgress();
							try {
								// If "data" is missing, optJSONObject yields null and this call
								// throws, so the catch shows the server's "message" instead, or a
								// generic text when there is none.
								data().setPreference(
										"full_name",
										jsonObject.optJSONObject("data")
												.optString("full_name"));
								data().setPreference(
										"username",
										jsonObject.optJSONObject("data")
												.optString("username"));
								// Compares against the email as loaded, so only a real change gets
								// the confirm-mail notice.
								if (!email.getText().toString().equals(savedEmail)) {
									Toast.makeText(
											SettingsGeneralActivity.this,
											getString(R.string.changed_save_but_confirm_mail),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											SettingsGeneralActivity.this,
											getString(R.string.saved),
											Toast.LENGTH_SHORT).show();
								}
								// The screen closes only after a reply that carries "data".
								finish();
							} catch (Exception e) {
								try {
									String errorMessage = jsonObject
											.getString("message");
									showSnack(errorMessage);
								} catch (JSONException e1) {
									e1.printStackTrace();
									showSnack(getString(R.string.sorry_something_is_wrong));
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideProgress();
							// On failure the form stays open with its input intact.
							if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
								data().logout(SettingsGeneralActivity.this);
							}
							error.printStackTrace();
						}
					}, params);
		}
	}

	/**
	 * Checks run in this order and stop at the first failure, so only one message shows: empty
	 * fields first, then minimum lengths of 2, 2 and 5 characters, then the email pattern, then
	 * the age.
	 */
	private void validateFields() {
		if ("".equals(firstName.getText().toString())) {
			showSnack(getString(R.string.err_enter_firstname));
		} else if ("".equals(lastName.getText().toString())) {
			showSnack(getString(R.string.err_enter_lastname));
		} else if ("".equals(userName.getText().toString())) {
			showSnack(getString(R.string.err_enter_username));
		} else if ("".equals(email.getText().toString())) {
			showSnack(getString(R.string.err_enter_email));
		} else if (firstName.getText().toString().length() < 2) {
			showSnack(getString(R.string.err_firstname_length));
		} else if (lastName.getText().toString().length() < 2) {
			showSnack(getString(R.string.err_lastname_length));
		} else if (userName.getText().toString().length() < 5) {
			showSnack(getString(R.string.err_username_length));
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
			showSnack(getString(R.string.enter_valid_email));
		} else if (tooYoung()) {
			showSnack(getString(R.string.err_too_young_general));
		} else {
			checkValidusername(userName.getText().toString());
		}
	}

	/**
	 * True when the birthdate is later than the moment exactly 13 years ago; for example, a
	 * birthdate 12 years back returns true and one 14 years back returns false.
	 */
	private boolean tooYoung() {
		Calendar checkYear = Calendar.getInstance();
		checkYear.add(Calendar.YEAR, -13);
		return checkYear.before(calendar);
	}

	/**
	 * Only a name that is neither reserved nor taken continues to updateGeneralSettings; the
	 * outcome is acted on inside the callback.
	 */
	public boolean checkValidusername(String uname) {
		if (!TSUServerRequest.checkForConnection(SettingsGeneralActivity.this)) {
			showSnack(getString(R.string.no_internet));
		} else {
			showProgress();
			TSUServerRequest.checkUserName(SettingsGeneralActivity.this, uname,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							hideProgress();
							try {
								// A reply missing either flag throws and is reported as a failed
								// check.
								if (jsonObject.getBoolean("is_reserved") || !jsonObject.getBoolean("is_unique")) {
									showSnack(getString(R.string.username_not_available));
								} else {
									updateGeneralSettings();
								}
							} catch (JSONException e) {
								showSnack(getString(R.string.err_checking_username));
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
								data().logout(SettingsGeneralActivity.this);
							}
							hideProgress();
							error.printStackTrace();
							showSnack(getString(R.string.err_checking_username));
						}
					});
		}
		return false;
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
			int dayOfMonth) {
		// The month comes back in the same zero-based form that was passed to newInstance from
		// calendar, so it goes straight into set; the time-of-day fields are left as they were.
		calendar.set(year, monthOfYear, dayOfMonth);
		birthDate.setText(localeFormat.format(calendar.getTime()));
	}
}
