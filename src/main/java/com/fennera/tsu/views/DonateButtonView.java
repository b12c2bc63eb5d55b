/*
 * Button-like text view that lets the user send money to another user or to a charity. A tap,
 * after a connectivity check, fetches the caller's pending balance and then builds a dialog asking
 * for an amount and a password. Valid input is posted to the server, and the result is shown
 * either in that dialog or as a snackbar. setupDonate must supply the recipient id and name first,
 * and setCharity picks the wording. The dialog and its error label are kept in fields because the
 * callbacks in donate reach back into them.
 */
package com.fennera.tsu.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.shared.AmountFilter;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.webservice.TSUServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DonateButtonView extends TextView implements View.OnClickListener{

	/**
	 * Set by setupDonate: userId is the recipient sent to the server, and username appears in
	 * titles and snackbars.
	 */
	private String userId = null, username = null;
	private boolean isCharity = false; 
	public DonateButtonView(Context context) {
		super(context);
		ctx = context;
	}

	public DonateButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	public DonateButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
	}
	
	private Context ctx;
	
	public void setupDonate(String userId, String username){
		this.userId = userId;
		this.username = username;
	}
	
	public void setCharity(boolean charity){
		this.isCharity = charity;
		// Also sets the button text, so this call decides both the label and the analytics and
		// result wording.
		this.setText(isCharity?"Make Donation":"Transfer Funds");
	}
	
	@Override
	public void onClick(View v) {
		// Without a connection only a snackbar is shown and no request is made.
		if(TSUServerRequest.checkForConnection(ctx))
			getBankDataFromServer();
		else
			Utils.showSnack(ctx, ctx.getString(R.string.no_internet));
	}
	
	/**
	 * Built anew on each balance fetch; donate's callbacks dismiss whichever dialog was created
	 * last.
	 */
	Dialog dialog;

	TextView errorTV;
	/**
	 * Posts the recipient, the amount string and the password, showing a progress indicator until
	 * one of the two callbacks arrives.
	 */
	private void donate(String type, final String friendId, final String amount, final String password){
		// The event is tracked only when the view's context is a BaseActivity.
		if(getContext() instanceof BaseActivity){
			((BaseActivity) getContext()).trackGA(getContext().getString(R.string.ga_user_relationships),getContext().getString(R.string.ga_money),isCharity ? getContext().getString(R.string.ga_donate) : getContext().getString(R.string.ga_transfer));
		}
		Utils.showProgress(getContext());
		TSUServerRequest.postDonate(getContext(), friendId, amount, password, new Response.Listener<JSONObject>() {
	          @Override
	          public void onResponse(JSONObject response) {
	              try {
	            	  Utils.hideProgress(getContext());
	                  // getString throws when "message" is missing, and the catch below then only
	                  // hides the progress indicator. Success is judged by the absence of an
	                  // "error" key, not by the message text.
	                  String res = response.getString("message");
	                  if(res != null){
	                	  if(!response.has("error")){
	                    		dialog.dismiss();
	                  			Utils.trackGA(ctx, ctx.getString(R.string.ga_engagement),ctx.getString(R.string.ga_money),isCharity ? ctx.getString(R.string.ga_donate) : ctx.getString(R.string.ga_transfer));
	                    		Utils.showSnack(ctx, (isCharity ? "Donation":"Transfer") + " to " + username + " was successful");
	                    	}
	                  	  else{
	                  		// On a server-side error the dialog stays open, so the user can
	                  		// correct the amount or password and submit again.
	                  		errorTV.setVisibility(View.VISIBLE);
	                      	errorTV.setText(res);
	                  	  }
	                  }
	              } catch (Exception e) {
	            	  Utils.hideProgress(getContext());
	              }
	          }
	      }, new Response.ErrorListener(){
	    	  public void onErrorResponse(com.android.volley.VolleyError error) {
	    		  // A transport or HTTP failure closes the dialog and reports through
	    		  // Utils.showError.
	    		  dialog.dismiss();
	              Utils.showError(ctx, error);
	              Utils.hideProgress(getContext());
	              error.printStackTrace();
	          }
	      });
	}

	void getBankDataFromServer(){
		Utils.showProgress(getContext());
		TSUServerRequest.requestBankData(ctx, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
            	Utils.hideProgress(getContext());
            	try{
                	// A missing data object or pending_balance lands in the JSONException handler,
                	// which shows the no-funds message instead of a dialog.
                	final double balance = response.getJSONObject("data").getDouble("pending_balance");
                	// Find screen size
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int width = metrics.widthPixels;
                    int height = metrics.heightPixels;

                    dialog = new Dialog(ctx);
                    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mView = inflater.inflate(R.layout.donate_dialog, null);
                    // On a 1080-pixel-wide screen the dialog content is at least 972 pixels wide.
                    mView.setMinimumWidth((int) (width * 0.9f)); // set the width of the dialog here

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(mView);
					TextView titleTV = (TextView) dialog.findViewById(R.id.donate_dialog_title);
					errorTV = (TextView) dialog.findViewById(R.id.error_text);
					titleTV.setText((isCharity ? ctx.getString(R.string.make_donation):ctx.getString(R.string.transfer_funds)) + " to " + username);
					TextView balanceLeftTV = (TextView) dialog.findViewById(R.id.amount_left);
					// The balance is concatenated as a double, so 12.5 shows as "You have $12.5
					// available.".
					balanceLeftTV.setText("You have $"+ balance + " available.");

					final EditText amountET = (EditText) dialog.findViewById(R.id.amount_to_donate);
					final EditText passwordET = (EditText) dialog.findViewById(R.id.password_donate);
					passwordET.setTypeface(Typeface.DEFAULT);
					// Masks the typed password while keeping the default typeface set just above.
					passwordET.setTransformationMethod(new PasswordTransformationMethod());
					// AmountFilter controls which keystrokes the amount field accepts.
					amountET.setKeyListener(new AmountFilter());
					Button dialogButton = (Button) dialog.findViewById(R.id.donate_btn);
					dialogButton.setText(isCharity ? ctx.getString(R.string.make_donation):ctx.getString(R.string.transfer_funds));
					dialogButton.setOnClickListener(new OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	final String amountStr = amountET.getText().toString();
			            	final String passwordStr = passwordET.getText().toString();
			            	// Checks run in order and each one ends at its failure: empty amount,
			            	// empty password, then the numeric range.
			            	if(amountStr == null || amountStr.equals("")){
			            		errorTV.setVisibility(View.VISIBLE);
			            		errorTV.setText(ctx.getString(R.string.error_transfer_null));
			            	}
			            	else{
			            		if(passwordStr == null || passwordStr.equals("")){
				            		errorTV.setVisibility(View.VISIBLE);
				            		errorTV.setText(ctx.getString(R.string.current_password_required));
				            	}
			            		else{
					            	double amt = 0;
				            		try{
				            			amt = Double.parseDouble(amountStr);
				            		}
				            		catch (NumberFormatException e) {
					            		errorTV.setVisibility(View.VISIBLE);
					            		errorTV.setText(ctx.getString(R.string.error_transfer_null));
									}
				            		// Amounts below one cent, such as 0.005, are rejected, as is
				            		// anything above the fetched balance: with a balance of 12.5,
				            		// an amount of 13 fails and 12.5 passes.
				            		if(amt < 0.01){
					            		errorTV.setVisibility(View.VISIBLE);
					            		errorTV.setText(ctx.getString(R.string.error_transfer_minimum_amount));
					            	}
				            		else if(amt > balance){
					            		errorTV.setVisibility(View.VISIBLE);
					            		errorTV.setText(ctx.getString(R.string.error_tranfer_greater));
					            	}
					            	else{
						            	InputMethodManager imm = (InputMethodManager) ctx.getSystemService(
											      Context.INPUT_METHOD_SERVICE);
										// The keyboard is hidden before the request starts.
										imm.hideSoftInputFromWindow(amountET.getWindowToken(), 0);
						            	// The amount is sent as the string the user typed, not as
						            	// the parsed double.
						            	donate("Transfer", userId, amountStr, passwordStr);
					            	}
			            		}
			            	}
			            }
			        });
			        dialog.show();
                } catch (JSONException e) {
                	Utils.showSnack(getContext(), getContext().getString(R.string.no_funds));
                	Utils.hideProgress(getContext());
                }
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// A failed balance fetch only hides the progress indicator; no message or dialog
            	// appears.
            	Utils.hideProgress(getContext());
            }
        });
	}
    
    /**
     * Runs the same flow as onClick, for callers that start the transfer without a view.
     */
    public void click(){
		if(TSUServerRequest.checkForConnection(ctx))
			getBankDataFromServer();		
		else
			Utils.showSnack(ctx, ctx.getString(R.string.no_internet));
	}
}
