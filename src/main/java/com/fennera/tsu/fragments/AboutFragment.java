/*
 * Shows a user's profile details as a clickable list. onCreateView loads a banner ad, shows
 * progress and requests the user whose id comes from the activity intent. On success each
 * filled-in field becomes a one-key JSONObject row, and life events are spliced in near the top.
 * After a short delay the rows go to an AboutAdapter that reports clicks back here. Link rows open
 * their URL in WebViewActivity through the shared data store.
 */
package com.fennera.tsu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.WebViewActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.LifeEvent;
import com.fennera.tsu.api.model.User;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.parser.GsonParser;
import com.fennera.tsu.views.adapter.AboutAdapter;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AboutFragment extends BaseFragment implements OnItemClickListener<JSONObject>
{

	/**
	 * Key for the position argument in newInstance; onSaveInstanceState writes under the same key.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";

	private View appView;

	LinearLayout layout;

	private ListView listView;

	private AboutAdapter adapter;

	private final String livesIn = "";

	public AboutFragment()
	{
	}

	public static Fragment newInstance(int position)
	{
		AboutFragment f = new AboutFragment();

		Bundle b = new Bundle();
		b.putInt(KEY_CONTENT, position);

		f.setArguments(b);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		appView = inflater.inflate(R.layout.fragment_profile_listview, container, false);

		AdView mAdView = (AdView) appView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		listView = (ListView) appView.findViewById(R.id.listView);

		showProgress();

		// The "currentUserId" intent extra wins; the stored "id" preference is only the fallback
		// when the extra is absent.
		getAboutUser(getActivity().getIntent().getLongExtra("currentUserId", data().getLongPreference("id")));

		return appView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_CONTENT, "");
	}

	void getAboutUser(long currentUserId)
	{
		// The request needs a live activity for its error listener cast and for the attached
		// callbacks.
		if (getActivity() == null || !isAdded())
			return;

		// inAllCases hides the progress indicator whether the request succeeds or fails.
		RequestFactory.aboutUser().withParam().id(currentUserId).end().inAllCases(new Runnable()
		{
			@Override
			public void run()
			{
				hideProgress();
			}
		}).succeedAndAttached(this, new Response.Listener<User>()
		{
			@Override
			public void onResponse(final User user)
			{

				try
				{
					final List<JSONObject> items = new ArrayList<JSONObject>();

					// The key of each row tells the adapter and onItemClicked what kind of row it
					// is; the bio row also carries the picture URL.
					if (user.getBio() != null)
					{
						items.add(new JSONObject().put("bio", user.getBio()).put("picurl", user.getProfilePicture()));
					}

					if (user.getCurrentLocation() != null)
					{
						items.add(new JSONObject().put("current_location", user.getCurrentLocation()));
					}

					if (user.getRelationshipStatus() != null)
					{
						items.add(new JSONObject().put("relationship_status", user.getRelationshipStatus()));
					}

					if (user.getHometown() != null)
					{
						items.add(new JSONObject().put("hometown", user.getHometown()));
					}

					if (user.getBirthday() != null && !user.isBirthdayPrivate())
					{
						items.add(new JSONObject().put("birthday", user.getBirthday()));
					}

					if (user.getPhone() != null)
					{
					}

					if (user.getWebsite() != null)
					{
						items.add(new JSONObject().put("website", user.getWebsite()));
					}

					if (user.getYoutube() != null)
					{
						// YouTube and Pinterest get a string resource prefixed, Tumblr one
						// appended; the joined text is what onItemClicked opens.
						items.add(new JSONObject().put("youtube", getString(R.string.youtube_channel) + user.getYoutube()));
					}

					if (user.getPinterest() != null)
					{
						items.add(new JSONObject().put("pinterest", getString(R.string.pinterest_help) + user.getPinterest()));
					}

					if (user.getTumblr() != null)
					{
						items.add(new JSONObject().put("tumblr", user.getTumblr() + getString(R.string.tumblr_help)));
					}

					// Active jobs go right after the bio, the first education entry after that
					boolean alreadyStudies = false;
					for (LifeEvent lifeEvent : user.getLifeEvents())
					{
						if ("work".equals(lifeEvent.getType()) && lifeEvent.isActive())
						{
							// Math.min keeps the index in range: with an empty list a job goes to
							// 0. With [bio, location], a job lands at 1: [bio, job, location]. A
							// second active job also goes to 1, before the first.
							items.add(Math.min(1, items.size()), new JSONObject(new GsonParser().serialize(lifeEvent)));
						}
						else if ((("education".equals(lifeEvent.getType())) && !alreadyStudies))
						{
							alreadyStudies = true;
							// Only the first education event is added; with [bio, job, location]
							// it lands at 2: [bio, job, education, location].
							items.add(Math.min(2, items.size()), new JSONObject(new GsonParser().serialize(lifeEvent)));
						}
					}

					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// The fragment can be detached during the 500 ms delay, so attachment
							// is checked again before touching the list.
							if (getActivity() == null || !isAdded())
								return;

							hideProgress();

							adapter = new AboutAdapter(getActivity(), items, AboutFragment.this);
							listView.setAdapter(adapter);
						}
					}, 500);

				}
				catch (Exception e)
				{
				}
			}
		}).errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity())).send();
	}

	@Override
	public void onItemClicked(JSONObject item)
	{
		String url = null;
		// The first matching key decides; rows with none of these keys leave url null and the
		// click does nothing.
		if (item.has("youtube"))
		{
			url = item.optString("youtube");
		}
		else if (item.has("pinterest"))
		{
			url = item.optString("pinterest");
		}
		else if (item.has("tumblr"))
		{
			url = item.optString("tumblr");
		}
		else if (item.has("website"))
		{
			url = item.optString("website");
		}

		if (url != null)
		{
			data().setCurrentUrl(url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url);
			startActivitySliding(new Intent(getActivity(), WebViewActivity.class));
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		trackScreen("about");
	}
}
