/*
 * Shows a form that creates a new group or edits an existing one, covering name, description,
 * photo, language, privacy and layout. onCreateView picks the mode: a positive group id in the
 * arguments whose membership is found in the local cache means edit, and anything else means
 * create. The matching toolbar button is then wired to onCreateClicked or onSaveClicked. Both
 * paths validate the name and send a multipart request built from the current view state, mapping
 * the chosen language name back to its code and the checked radio buttons to visibility and layout
 * strings. A photo goes from the camera or gallery through the Aviary editor and returns to
 * onActivityResult, which decodes it into profileBitmap for upload.
 */
package com.fennera.tsu.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import com.android.volley.Response;
import com.aviary.android.feather.headless.utils.MegaPixels;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.RightPanelPagerActivity;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.Membership;
import com.fennera.tsu.api.request.TsuError;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.shared.Utils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateOrEditGroupFragment extends BaseFragment {

    @InjectView(R.id.image_photo) ImageView photoImageView;
    @InjectView(R.id.text_name) TextView nameTextView;
    @InjectView(R.id.text_desc) TextView descTextView;
    @InjectView(R.id.container_public_group) View publicGroupContainer;
    @InjectView(R.id.container_closed_group) View closedGroupContainer;
    @InjectView(R.id.spinner_languages) Spinner languagesSpinner;
    /**
     * Index 0 is public, 1 is private and 2 is closed. getSelectedVisibility, updateViewWith and
     * onPrivacyRadioButtonClicked all rely on this order.
     */
    @InjectViews({R.id.radio_public_group, R.id.radio_private_group, R.id.radio_closed_group}) List<RadioButton> privacyRadioButtons;
    @InjectViews({R.id.radio_grid_layout, R.id.radio_list_layout}) List<RadioButton> layoutRadioButtons;
    /**
     * Null in create mode. In edit mode it holds the cached membership being edited, and
     * onSaveClicked reads its group id.
     */
    private Membership membership;



    private static final String IMAGE_DIRECTORY_NAME = "tsu";
    /**
     * Maps each English language name to its two-letter code. As a TreeMap its keys iterate
     * alphabetically, which is the order the spinner shows, so a spinner position equals an
     * entry's position in iteration.
     */
    private final SortedMap<String, String> languages = new TreeMap<String, String>();
    private static final int MEDIA_TYPE_IMAGE = 2;
    /**
     * Set false each time the photo popup opens and true once any of its items is picked.
     */
    boolean chosen = false;
    /**
     * Photo to upload. It stays null until an Aviary result is decoded and is recycled in
     * onDestroy.
     */
    Bitmap profileBitmap = null;
    /**
     * The request codes let onActivityResult tell gallery, camera and Aviary results apart.
     */
    private static final int PICK_GALLERY_PROFILE = 100;
    private static final int PICK_CAMERA_PROFILE = 102;
    private static final int AVIARY_PROFILE = 105;

    /**
     * Holds the camera's target file or the gallery pick. The Aviary no-change branch reloads the
     * image from it.
     */
    private Uri cameraProfileFileUri = null;
    private static final String KEY_ID_GROUP = "id_group";
    private static final String TAG = CreateOrEditGroupFragment.class.getSimpleName();



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target across a recreation of the fragment, because onActivityResult
        // reads the camera photo from this field rather than from the result intent.
        outState.putParcelable("cameraProfileFileUri", cameraProfileFileUri);
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle state) {
        // Restores the URI saved in onSaveInstanceState before any activity result is handled.
        if (state != null) {
            cameraProfileFileUri = state.getParcelable("cameraProfileFileUri");
        }
        View v = inf.inflate(R.layout.fragment_create_edit_group, vg, false);
        ButterKnife.inject(this, v);
        // Missing arguments or an id of 0 give create mode. Edit mode also needs the membership to
        // be in the local cache; if the lookup returns null, the form falls back to create.
        long idGroup = getArguments() == null ? 0 : getArguments().getLong(KEY_ID_GROUP, 0);
        membership = idGroup > 0 ? cookies().membership(idGroup).retrieve() : null;
        if (membership == null) {
        	((TopToolBarBaseActivity)getActivity()).setCreateVisible(true, new View.OnClickListener(){
                @Override public void onClick(View v) {
                	onCreateClicked();
                }
            });
        }
        else {
        	((TopToolBarBaseActivity)getActivity()).setSaveVisible(true, new View.OnClickListener(){
                @Override public void onClick(View v) {
                	onSaveClicked();
                }
            });
        }
        // The map must be filled before the adapter is built from its keys and before
        // selectInLanguageSpinner walks it.
        buildLanguageHashMap();
        languagesSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.select_language_item,languages.keySet().toArray(new String[languages.size()])));
        // The defaults are English, public and grid; updateViewWith overrides them in edit mode.
        selectInLanguageSpinner("en");
        privacyRadioButtons.get(0).setChecked(true);
        layoutRadioButtons.get(0).setChecked(true);
        if (membership != null)
        	updateViewWith(membership);

        return v;
    }
	@Override public void onDestroy() {
		// Frees the bitmap memory. The field is then nulled so no later code reaches a recycled
		// bitmap.
		if (profileBitmap != null)
			profileBitmap.recycle();
		profileBitmap = null;
		super.onDestroy();
	}
	
	/**
	 * Offers camera and gallery only. The gif entry of the shared menu is hidden, so its case
	 * below does nothing.
	 */
	@OnClick(R.id.image_photo) void pickFromPopup(View v) {
		PopupMenu popup = new PopupMenu(getActivity(), v);
		popup.getMenuInflater().inflate(R.menu.popup_pick_from, popup.getMenu());
		MenuItem gif = popup.getMenu().findItem(R.id.gif);
		gif.setVisible(false);
		chosen = false;
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override public boolean onMenuItemClick(MenuItem item) {
				chosen = true;
				switch(item.getItemId()) {
				case R.id.camera:
					startCamera();
					break;
				case R.id.gif:
					break;
				case R.id.gallery:
					pickGallery();
					break;
				}
				return true;
			}
		});
		popup.show();
	}
	
	/**
	 * A container and its radio id map to the same choice. All three buttons are unchecked first
	 * and one is rechecked, so for any of the six ids exactly one ends up checked; for example,
	 * container_closed_group checks index 2.
	 */
	@OnClick({R.id.container_public_group, R.id.container_closed_group,
					R.id.radio_public_group, R.id.radio_closed_group,
					R.id.container_private_group, R.id.radio_private_group})
	void onPrivacyRadioButtonClicked(View v) {
		for (RadioButton r : privacyRadioButtons) 
			r.setChecked(false);
		switch (v.getId()) {
		case R.id.container_public_group:
		case R.id.radio_public_group:
			privacyRadioButtons.get(0).setChecked(true);
			break;
		case R.id.container_closed_group:
		case R.id.radio_closed_group:
			privacyRadioButtons.get(2).setChecked(true);
			break;
		case R.id.container_private_group:
		case R.id.radio_private_group:
			privacyRadioButtons.get(1).setChecked(true);
			break;
		}
	}

	/**
	 * Sets both buttons explicitly so grid and list stay mutually exclusive. Any id not listed
	 * leaves both unchanged.
	 */
	@OnClick({R.id.container_grid, R.id.container_list,
				R.id.radio_grid_layout, R.id.radio_list_layout})
	void onLayoutRadioButtonClicked(View v) {
		switch (v.getId()) {
		case R.id.container_grid:
		case R.id.radio_grid_layout:
			layoutRadioButtons.get(0).setChecked(true);
			layoutRadioButtons.get(1).setChecked(false);
			break;
		case R.id.container_list:
		case R.id.radio_list_layout:
			layoutRadioButtons.get(1).setChecked(true);
			layoutRadioButtons.get(0).setChecked(false);
			break;
		}
		
	}
    
    /**
     * Walks the sorted entries, counting positions until the code matches. For "en" it stops at
     * the position of "English" and selects it, while an unknown code leaves the spinner's
     * selection as it was.
     */
    private void selectInLanguageSpinner(String languageCode) {
    	int i = 0;
        for (Map.Entry<String, String> entry : languages.entrySet()) {
        	if (languageCode.equals(entry.getValue())) {
        		languagesSpinner.setSelection(i);
        		break;
        	}
        	i++;
        }
	}
	/**
	 * Clears first so a repeated onCreateView starts from an empty map. Keys are display names and
	 * must be unique, because a second put with the same name would replace the earlier code.
	 * Insertion order is irrelevant since the TreeMap sorts.
	 */
	private void buildLanguageHashMap() {
		languages.clear();
		languages.put("Turkmen","tk");
		languages.put("Kurdish","ku");
		languages.put("Haitian; Haitian Creole","ht");
		languages.put("Danish","da");
		languages.put("Turkish","tr");
		languages.put("Hiri Motu","ho");
		languages.put("Yoruba","yo");
		languages.put("Northern Sami","se");
		languages.put("South Ndebele","nr");
		languages.put("North Ndebele","nd");
		languages.put("Swedish","sv");
		languages.put("Occitan","oc");
		languages.put("Galician","gl");
		languages.put("Khmer","km");
		languages.put("Herero","hz");
		languages.put("Twi","tw");
		languages.put("Wolof","wo");
		languages.put("Tonga (Tonga Islands)","to");
		languages.put("Hebrew (modern)","he");
		languages.put("Kongo","kg");
		languages.put("Esperanto","eo");
		languages.put("Afar","aa");
		languages.put("Belarusian","be");
		languages.put("Urdu","ur");
		languages.put("Malagasy","mg");
		languages.put("Macedonian","mk");
		languages.put("Ukrainian","uk");
		languages.put("Lithuanian","lt");
		languages.put("Fijian","fj");
		languages.put("Uzbek","uz");
		languages.put("Irish","ga");
		languages.put("Lao","lo");
		languages.put("Luxembourgish, Letzeburgesch","lb");
		languages.put("Croatian","hr");
		languages.put("Catalan; Valencian","ca");
		languages.put("Avaric","av");
		languages.put("Aragonese","an");
		languages.put("Slovak","sk");
		languages.put("Kikuyu, Gikuyu","ki");
		languages.put("Breton","br");
		languages.put("Kashmiri","ks");
		languages.put("Chechen","ce");
		languages.put("Sindhi","sd");
		languages.put("Tagalog","tl");
		languages.put("Chamorro","ch");
		languages.put("Akan","ak");
		languages.put("Vietnamese","vi");
		languages.put("Dutch","nl");
		languages.put("Romanian, Moldavian, Moldovan","ro");
		languages.put("Albanian","sq");
		languages.put("Chichewa; Chewa; Nyanja","ny");
		languages.put("Amharic","am");
		languages.put("Bengali","bn");
		languages.put("Marshallese","mh");
		languages.put("Cornish","kw");
		languages.put("Welsh","cy");
		languages.put("Tswana","tn");
		languages.put("Bulgarian","bg");
		languages.put("Afrikaans","af");
		languages.put("Hungarian","hu");
		languages.put("Samoan","sm");
		languages.put("Tigrinya","ti");
		languages.put("Sardinian","sc");
		languages.put("Chinese","zh");
		languages.put("Telugu","te");
		languages.put("Swati","ss");
		languages.put("Serbian","sr");
		languages.put("Sanskrit (Sa\u1E41sk\u1E5Bta)","sa");
		languages.put("Bambara","bm");
		languages.put("Walloon","wa");
		languages.put("Tahitian","ty");
		languages.put("Yiddish","yi");
		languages.put("Shona","sn");
		languages.put("Bashkir","ba");
		languages.put("Nuosu","ii");
		languages.put("Interlingua","ia");
		languages.put("Ojibwe, Ojibwa","oj");
		languages.put("Ewe","ee");
		languages.put("Inuktitut","iu");
		languages.put("Guaran\u00ed","gn");
		languages.put("Faroese","fo");
		languages.put("Hindi","hi");
		languages.put("Latvian","lv");
		languages.put("Xhosa","xh");
		languages.put("Icelandic","is");
		languages.put("Avestan","ae");
		languages.put("Malayalam","ml");
		languages.put("French","fr");
		languages.put("Komi","kv");
		languages.put("German","de");
		languages.put("Tatar","tt");
		languages.put("Quechua","qu");
		languages.put("Cree","cr");
		languages.put("Tamil","ta");
		languages.put("Maltese","mt");
		languages.put("Kwanyama, Kuanyama","kj");
		languages.put("Armenian","hy");
		languages.put("Somali","so");
		languages.put("Kinyarwanda","rw");
		languages.put("Hausa","ha");
		languages.put("Thai","th");
		languages.put("Kirghiz, Kyrgyz","ky");
		languages.put("Indonesian","id");
		languages.put("Tajik","tg");
		languages.put("Sango","sg");
		languages.put("Ido","io");
		languages.put("Burmese","my");
		languages.put("Venda","ve");
		languages.put("Ndonga","ng");
		languages.put("Corsican","co");
		languages.put("Norwegian Bokm\u00e5l","nb");
		languages.put("Malay","ms");
		languages.put("Southern Sotho","st");
		languages.put("Norwegian","no");
		languages.put("Basque","eu");
		languages.put("Nepali","ne");
		languages.put("Marathi (Mar\u0101\u1E6Dh\u012B)","mr");
		languages.put("Javanese","jv");
		languages.put("Panjabi, Punjabi","pa");
		languages.put("Gujarati","gu");
		languages.put("Finnish","fi");
		languages.put("Czech","cs");
		languages.put("Portuguese","pt");
		languages.put("Sundanese","su");
		languages.put("Kirundi","rn");
		languages.put("Chuvash","cv");
		languages.put("Kannada","kn");
		languages.put("English","en");
		languages.put("Swahili","sw");
		languages.put("Russian","ru");
		languages.put("Latin","la");
		languages.put("Azerbaijani","az");
		languages.put("Bosnian","bs");
		languages.put("Assamese","as");
		languages.put("Abkhaz","ab");
		languages.put("Romansh","rm");
		languages.put("Korean","ko");
		languages.put("Japanese","ja");
		languages.put("M\u0101ori","mi");
		languages.put("Volap\u00fck","vo");
		languages.put("Estonian","et");
		languages.put("Aymara","ay");
		languages.put("Igbo","ig");
		languages.put("Georgian","ka");
		languages.put("Uighur, Uyghur","ug");
		languages.put("Tibetan Standard, Tibetan, Central","bo");
		languages.put("Oromo","om");
		languages.put("Lingala","ln");
		languages.put("Italian","it");
		languages.put("Mongolian","mn");
		languages.put("Tsonga","ts");
		languages.put("P\u0101li","pi");
		languages.put("Luganda","lg");
		languages.put("Kalaallisut, Greenlandic","kl");
		languages.put("Inupiaq","ik");
		languages.put("Navajo, Navaho","nv");
		languages.put("Luba-Katanga","lu");
		languages.put("Spanish; Castilian","es");
		languages.put("Nauru","na");
		languages.put("Kanuri","kr");
		languages.put("Bislama","bi");
		languages.put("Sinhala, Sinhalese","si");
		languages.put("Oriya","or");
		languages.put("Norwegian Nynorsk","nn");
		languages.put("Arabic","ar");
		languages.put("Pashto, Pushto","ps");
		languages.put("Divehi; Dhivehi; Maldivian;","dv");
		languages.put("Interlingue","ie");
		languages.put("Scottish Gaelic; Gaelic","gd");
		languages.put("Polish","pl");
		languages.put("Slovene","sl");
		languages.put("Old Church Slavonic, Church Slavic, Church Slavonic, Old Bulgarian, Old Slavonic","cu");
		languages.put("Limburgish, Limburgan, Limburger","li");
		languages.put("Ossetian, Ossetic","os");
		languages.put("Bihari","bh");
		languages.put("Fula; Fulah; Pulaar; Pular","ff");
		languages.put("Persian","fa");
		languages.put("Zhuang, Chuang","za");
		languages.put("Manx","gv");
		languages.put("Kazakh","kk");
		languages.put("Western Frisian","fy");
		languages.put("Greek, Modern","el");
	}
	/**
	 * Fills the form from the cached group. "restricted" checks closed at index 2, "exclusive"
	 * checks private at index 1, and any other value checks public at index 0.
	 */
	private void updateViewWith(Membership membership) {
		nameTextView.setText(membership.getGroup().getName());
		descTextView.setText(membership.getGroup().getDescription());
		if ("restricted".equals(membership.getGroup().getVisibility())) {
			privacyRadioButtons.get(0).setChecked(false);
			privacyRadioButtons.get(1).setChecked(false);
			privacyRadioButtons.get(2).setChecked(true);
			// A restricted group loses the public option. An exclusive group below keeps only the
			// private option visible.
			publicGroupContainer.setVisibility(View.GONE);
		}
		else if ("exclusive".equals(membership.getGroup().getVisibility())) {
			privacyRadioButtons.get(0).setChecked(false);
			privacyRadioButtons.get(1).setChecked(true);
			privacyRadioButtons.get(2).setChecked(false);
			publicGroupContainer.setVisibility(View.GONE);
			closedGroupContainer.setVisibility(View.GONE);
		}
		else {
			privacyRadioButtons.get(0).setChecked(true);
			privacyRadioButtons.get(1).setChecked(false);
			privacyRadioButtons.get(2).setChecked(false);
		}
		selectInLanguageSpinner(membership.getGroup().getLanguageCode());
		// Any layout other than "grid", including null, checks list at index 1 and unchecks grid.
		layoutRadioButtons.get("grid".equals(membership.getGroup().getLayout()) ? 0 : 1).setChecked(true);
		layoutRadioButtons.get("grid".equals(membership.getGroup().getLayout()) ? 1 : 0).setChecked(false);
		
        // Loads the current picture from its URL into the view only. profileBitmap changes only
        // when a new photo comes back from the editor.
        Utils.setImageGroup(getActivity(), photoImageView, membership.getGroup().getPictureUrl(), true, 0);
	}
    /**
     * Sends only when validation passes. The toolbar progress is shown before sending and hidden
     * in both the success and error callbacks.
     */
    private void onCreateClicked() {
        if (isFieldWellFilled()) {
            ((TopToolBarBaseActivity)getActivity()).setProgressVisible(true);
            // The spinner holds display names, so languages.get turns the chosen name back into
            // its code. Visibility and layout come from the checked radio buttons, and the request
            // is forced to multipart.
            RequestFactory.createGroup().withParam()
                .token(data().getPreference("auth_token"))
                .name(nameTextView.getText().toString())
                .desc(descTextView.getText().toString())
                .image(compressPicture())
        		.languageCode(languages.get((String)languagesSpinner.getSelectedItem()))
        		.visibility(getSelectedVisibility())
        		.layout(getSelectedLayout())
                .end()
                .forceMultiPart()
                .succeedAndAttached(this, new Response.Listener<Membership>(){
                    @Override public void onResponse(Membership membership) {
                    	// Stores the new membership in the user's membership list, under its group
                    	// id and as the last created membership, and stores the group under its
                    	// id, before leaving the screen.
                    	cookies().userMemberships().add(membership, TAG);
                    	cookies().membership(membership.getGroup().getId()).save(membership, TAG);
                    	cookies().group(membership.getGroup().getId()).save(membership.getGroup(), TAG);
                    	cookies().createdMembership().save(membership, TAG);
                        ((TopToolBarBaseActivity)getActivity()).setProgressVisible(false);
                        // An "open" group goes to the invite-friends panel with the id under
                        // "key_id". Any other visibility goes to the pager invite screen with the
                        // id under "id".
                        if ("open".equals(membership.getGroup().getVisibility()))
    	                    startActivitySliding(new Intent(getActivity(), RightPanelActivity.class)
    	                    	.putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.INVITE_FRIENDS_AS_GROUP_ADMIN)
    	                    	.putExtra("key_id", membership.getGroup().getId()));
                        else
	                    	startActivitySliding(new Intent(getActivity(), RightPanelPagerActivity.class)
	                    		.putExtra("type", RightPanelPagerActivity.TYPE_SREEN_DOUBLE.INVITE_TO_GROUP)
	                    		.putExtra("id", membership.getGroup().getId()));
	                    // Finishes the host activity, so back navigation does not return to this
	                    // form.
	                    getActivity().finish();
                    }
                })
                .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity)getActivity()) {
                    @Override public void onError(TsuError error) {
                        // Runs the base listener's handling first, then hides the progress
                        // indicator so the form can be sent again.
                        super.onError(error);
                        ((TopToolBarBaseActivity)getActivity()).setProgressVisible(false);
                    }
                })
                .send();
        }
    }
    
    /**
     * Reachable only in edit mode, where onCreateView found a membership, so membership is
     * non-null here. It sends the same fields as create plus the group id.
     */
    private void onSaveClicked() {
        if (isFieldWellFilled()) {
            ((TopToolBarBaseActivity)getActivity()).setProgressVisible(true);
            RequestFactory.editGroup().withParam()
    			.groupId(membership.getGroup().getId())
                .token(data().getPreference("auth_token"))
                .name(nameTextView.getText().toString())
                .desc(descTextView.getText().toString())
                .image(compressPicture())
        		.languageCode(languages.get((String)languagesSpinner.getSelectedItem()))
        		.visibility(getSelectedVisibility())
        		.layout(getSelectedLayout())
                .end()
                .forceMultiPart()
                .succeedAndAttached(this, new Response.Listener<Membership>(){
                    @Override public void onResponse(Membership membership) {
                    	// Only the group cache is refreshed with the server's reply before the
                    	// activity closes.
                    	cookies().group(membership.getGroup().getId()).save(membership.getGroup(), TAG);
                        ((TopToolBarBaseActivity)getActivity()).setProgressVisible(false);
	                    getActivity().finish();
                    }
                })
                .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity)getActivity()) {
                    @Override public void onError(TsuError error) {
                        super.onError(error);
                        ((TopToolBarBaseActivity)getActivity()).setProgressVisible(false);
                    }
                })
                .send();
        }

    }
	/**
	 * Returns true only for a name of at least two characters that has no standalone tsu word, and
	 * each failure shows its own snack. For example, "" shows the need-name message and "A" shows
	 * the too-short one.
	 */
	public boolean isFieldWellFilled() {
		boolean ok = false;
		if (nameTextView.getText().length() == 0) {
			showSnack(getString(R.string.error_group_need_name));
		}
		else if (nameTextView.getText().length() < 2) {
			showSnack(getString(R.string.error_group_need_name_sup_1_char));
		}
		else {
			// rejects names containing the word "tsu" (or "tsū")
			Pattern p = Pattern.compile("(^ts(u|\u016b)( |$)|.* ts(u|\u016b)( |$))", Pattern.CASE_INSENSITIVE);
			// find scans the whole name, ignoring case. "Tsu fans" and "My tsu" match because the
			// word sits at the start or after a space and is followed by a space or the end.
			// "Tsunami" and "my-tsu" do not match.
			Matcher m = p.matcher(nameTextView.getText());
			if (m.find())
				showSnack(getString(R.string.error_group_name_contains_tsu));
			else
				ok = true;
		}

		return ok;
	}
	/**
	 * Falls through to "restricted" when neither public nor private is checked, so closed at index
	 * 2 and no selection both yield it.
	 */
	public String getSelectedVisibility() {
		return privacyRadioButtons.get(0).isChecked() ? "open" :
					privacyRadioButtons.get(1).isChecked() ? "exclusive" :
						 "restricted";
	}
	/**
	 * Anything other than a checked grid button yields "list".
	 */
	public String getSelectedLayout() {
		return layoutRadioButtons.get(0).isChecked() ? "grid" : "list";
	}
	/**
	 * Returns a path under the public Pictures folder, or null when the folder cannot be created
	 * or type is not MEDIA_TYPE_IMAGE. The file itself is not created here, and System.nanoTime
	 * makes the names differ between calls.
	 */
	private static File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {

			File mediaFile = null;
			if (type == MEDIA_TYPE_IMAGE){
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "IMG_"+ System.nanoTime() + ".jpeg");
			}
			return mediaFile;
		}
		return null;
	}


	/**
	 * The result returns to onActivityResult under PICK_GALLERY_PROFILE, with the picked image's
	 * URI in the intent data.
	 */
	private void pickGallery() {
		// choose picture from photo gallery
		Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
		getIntent.setType("image/*");

		Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.setType("image/*");

		Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickIntent });
		startActivityForResult(getIntent, PICK_GALLERY_PROFILE);
	}

	/**
	 * Stores the target URI before launching so onActivityResult can find the photo. If no path
	 * could be made, it shows a snack and launches nothing.
	 */
	private void startCamera() {
		Intent imageIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		cameraProfileFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		if (cameraProfileFileUri == null) {
			showSnack(getString(R.string.no_image_selected));
			return;
		}
		imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraProfileFileUri);
		// start the image capture Intent
		startActivityForResult(imageIntent, PICK_CAMERA_PROFILE);
	}
	
	/**
	 * Wraps the file from getOutputMediaFile as a file URI and passes a null file through as null.
	 */
	Uri getOutputMediaFileUri(int type) {
		File mediaFile = getOutputMediaFile(type);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	/**
	 * Hands profileBitmap, as it stands at send time, to Utils to get the file for the upload.
	 */
	File compressPicture() {
		return Utils.getFileFromBitmpap(profileBitmap, false);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Gallery and camera results both feed the Aviary editor. Only the editor's result updates
		// profileBitmap and the preview.
		switch (requestCode) {
		case PICK_GALLERY_PROFILE:
			if (resultCode == Activity.RESULT_OK) {
				final Uri selectedImage = data.getData();
				// The gallery URI replaces the camera one, so the no-change branch below reloads
				// the picked image.
				cameraProfileFileUri = selectedImage;
				callAviary(cameraProfileFileUri);
			}
			else
				showSnack(getString(R.string.no_image_selected));
			break;
		case PICK_CAMERA_PROFILE:
			if (resultCode == Activity.RESULT_OK) {
				callAviary(cameraProfileFileUri);
			}
			else
				showSnack(getString(R.string.no_image_selected));
			break;
		// The bitmap-changed extra decides which image to use. When true, the edited file at the
		// returned URI's path is decoded. Otherwise the image at cameraProfileFileUri is decoded
		// again, and a failed decode keeps the previous bitmap and preview.
		case AVIARY_PROFILE:
			if (data != null) {
				// original image path
				Uri mImageUri = data.getData();

				// if true the image has been changed
				Bundle extra = data.getExtras();
				if (null != extra) {
					boolean changed = extra.getBoolean("bitmap-changed");
					if (changed) {
						// image has been changed by the user
                        profileBitmap = BitmapFactory.decodeFile(mImageUri.getPath());
                        photoImageView.setImageDrawable(Utils.getRoundedBitmap(getActivity(), profileBitmap, false));
					}
					else {
						// image was not modified, load the original picture
                        Bitmap profileBitmapTmp = Utils.decodeUri(getActivity(), cameraProfileFileUri);
                        if (profileBitmapTmp != null) {
                            profileBitmap = profileBitmapTmp;
                            photoImageView.setImageDrawable(Utils.getRoundedBitmap(getActivity(), profileBitmap, false));
                        }
					}
				}
			}
			break;
		}
	}

	/**
	 * Opens the Aviary editor on uri, passing the Mp4 megapixel setting as its ordinal for the
	 * output size. The edited result comes back under AVIARY_PROFILE.
	 */
	void callAviary(Uri uri) {
		Intent newIntent = new Intent(getActivity(), FeatherActivity.class);
		newIntent.setData(uri);
		newIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_secret));
		newIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_secret));
		newIntent.putExtra("output-hires-megapixels", MegaPixels.Mp4.ordinal());
		startActivityForResult(newIntent, AVIARY_PROFILE);
	}
	/**
	 * Create mode: without arguments, onCreateView reads an id of 0.
	 */
	public static Fragment newGroup() {
		return new CreateOrEditGroupFragment();
	}
	/**
	 * Edit mode: stores the group id under KEY_ID_GROUP so onCreateView can look up the cached
	 * membership.
	 */
	public static Fragment edit(long idGroup) {
		CreateOrEditGroupFragment f = new CreateOrEditGroupFragment();
		Bundle b = new Bundle();
		b.putLong(KEY_ID_GROUP, idGroup);
		f.setArguments(b);
		return f;
	}
}
