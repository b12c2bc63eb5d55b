/*
 * Lays out a grid of feed posts in which each list item is one row of up to three FeedItems shown
 * in three fixed cells. A cell with no media URL becomes a text card: the author's name in bold
 * plus the post text, a link preview or a "view post" fallback. A cell with media becomes a
 * thumbnail that Jaqen loads at no more than a third of the screen width, with a video marker when
 * the post has video. Slots past the row's size or holding null are blanked. Tapping any filled
 * cell passes that post's id to the listener.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.views.adapter.listener.OnActivityFeedListener;

import java.util.List;

public class GridAdapter extends ArrayAdapter<List<FeedItem>> {
	/**
	 * Template for text cards. Both placeholders are replaced by plain string substitution, and
	 * the result is parsed by Html.fromHtml.
	 */
	String html = "<b><font color=\"#000000\">{0}</font></b><br/>{1}";
	private final OnActivityFeedListener listener;
	private final Activity context;
	/**
	 * The same list given to the superclass; getCount reads its size directly.
	 */
	private List<List<FeedItem>> imageUrls;
	Display display;
	/**
	 * Pixel size cap for each thumbnail. For example, a screen 1080 px wide gives 360.
	 */
	int third;

	public GridAdapter(Activity context, List<List<FeedItem>> imageUrls,
			OnActivityFeedListener listener) {
		super(context, R.layout.item_diary_feed, imageUrls);
		this.listener = listener;
		this.context = context;
		this.imageUrls = imageUrls;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		third = size.x / 3;

	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		View rowView = convertView;
		if (convertView == null) {
			vh = new ViewHolder();
			rowView = context.getLayoutInflater().inflate(
					R.layout.item_diary_feed, null);

			vh.imageView1 = (ImageView) rowView.findViewById(R.id.imageView1);
			vh.imageView2 = (ImageView) rowView.findViewById(R.id.imageView2);
			vh.imageView3 = (ImageView) rowView.findViewById(R.id.imageView3);
			vh.textView1 = (TextView) rowView.findViewById(R.id.textView1);
			vh.textView2 = (TextView) rowView.findViewById(R.id.textView2);
			vh.textView3 = (TextView) rowView.findViewById(R.id.textView3);

			vh.video1 = rowView.findViewById(R.id.video1);
			vh.video2 = rowView.findViewById(R.id.video2);
			vh.video3 = rowView.findViewById(R.id.video3);

			rowView.setTag(vh);
		}

		vh = (ViewHolder) rowView.getTag();
		final List<FeedItem> row = getItem(position);

		// Cancels loads still pending for a recycled row, so an image requested for its old item
		// cannot land on the new one.
		Jaqen.with(context).cancelLoad(vh.imageView1);
		Jaqen.with(context).cancelLoad(vh.imageView2);
		Jaqen.with(context).cancelLoad(vh.imageView3);

		// A null row blanks all three cells.
		if (null != row) {
			// The size check lets short rows, such as a final row of one or two posts, skip the
			// missing slots without indexing past the end.
			if (row.size() >= 1 && null != row.get(0)) {
				// No media URL means the cell shows a text card instead of a thumbnail.
				if (null == row.get(0).getMediaUrl()) {
					vh.textView1.setVisibility(View.VISIBLE);
					vh.imageView1.setVisibility(View.GONE);
					vh.video1.setVisibility(View.INVISIBLE);

					String user = row.get(0).getUser().getFull_name();
					String content = row.get(0).getContent();
					// Content that is empty or the literal text "null" is replaced by the link
					// preview URL when the post has a usable link. Otherwise it becomes the
					// localized "view post" text.
					if ("null".equals(content) || "".equals(content)) {
						if (row.get(0).getHas_link()
								&& row.get(0).getLinkPreview() != null
								&& row.get(0).getLinkPreview().getLink() != null
								&& !"".equals(row.get(0).getLinkPreview()
										.getLink())
								&& !"null".equals(row.get(0).getLinkPreview()
										.getLink())) {
							content = row.get(0).getLinkPreview().getLink();
						} else {
							content = context.getString(R.string.view_post);
						}
					}
					vh.textView1.setText(Html.fromHtml(html.replace("{0}", user)
							.replace("{1}", content)));

					vh.textView1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							listener.onItemClicked(row.get(0).getId());
						}
					});
				} else {
					// The video marker is shown only for video posts and kept INVISIBLE otherwise,
					// so it still takes its place in the layout.
					vh.video1
							.setVisibility(row.get(0).getHas_video() ? View.VISIBLE
									: View.INVISIBLE);
					// Placeholder behind the thumbnail while it loads: none for video, a GIF
					// placeholder for GIFs, and the default picture otherwise.
					vh.imageView1
							.setBackgroundResource(row.get(0).getHas_video() ? 0
									: (row.get(0).getHas_gif() ? R.drawable.default_gif
											: R.drawable.default_picture));
					vh.imageView1.setVisibility(View.VISIBLE);
					vh.textView1.setVisibility(View.GONE);
					Jaqen.with(context).load(row.get(0).getMediaUrl())
							.maxSize(third, third).into(vh.imageView1);

					vh.imageView1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							listener.onItemClicked(row.get(0).getId());
						}
					});
				}
			} else {
				// The image is made INVISIBLE rather than GONE, so the empty slot keeps its width
				// and the other cells stay in their columns.
				vh.video1.setVisibility(View.INVISIBLE);
				vh.textView1.setVisibility(View.GONE);
				vh.imageView1.setVisibility(View.INVISIBLE);
			}
			// Same text-or-thumbnail logic as the first cell, applied to the second post.
			if (row.size() >= 2 && null != row.get(1)) {
				if (null == row.get(1).getMediaUrl()) {
					vh.imageView2.setVisibility(View.GONE);
					vh.textView2.setVisibility(View.VISIBLE);
					vh.video2.setVisibility(View.INVISIBLE);

					String user = row.get(1).getUser().getFull_name();
					String content = row.get(1).getContent();
					if ("null".equals(content) || "".equals(content)) {
						if (row.get(1).getHas_link()
								&& row.get(1).getLinkPreview() != null
								&& row.get(1).getLinkPreview().getLink() != null
								&& !"".equals(row.get(1).getLinkPreview()
										.getLink())
								&& !"null".equals(row.get(1).getLinkPreview()
										.getLink())) {
							content = row.get(1).getLinkPreview().getLink();
						} else {
							content = context.getString(R.string.view_post);
						}
					}
					vh.textView2.setText(Html.fromHtml(html.replace("{0}", user)
							.replace("{1}", content)));

					vh.textView2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							listener.onItemClicked(row.get(1).getId());
						}
					});
				} else {
					vh.video2
							.setVisibility(row.get(1).getHas_video() ? View.VISIBLE
									: View.INVISIBLE);
					vh.imageView2
							.setBackgroundResource(row.get(1).getHas_video() ? 0
									: (row.get(1).getHas_gif() ? R.drawable.default_gif
											: R.drawable.default_picture));
					vh.imageView2.setVisibility(View.VISIBLE);
					vh.textView2.setVisibility(View.GONE);
					// Unlike the first cell, this load also center-crops the image.
					Jaqen.with(context).load(row.get(1).getMediaUrl())
							.maxSize(third, third).centerCrop()
							.into(vh.imageView2);

					vh.imageView2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							listener.onItemClicked(row.get(1).getId());
						}
					});
				}
			} else {
				vh.video2.setVisibility(View.INVISIBLE);
				vh.textView2.setVisibility(View.GONE);
				vh.imageView2.setVisibility(View.INVISIBLE);
			}
			// Same logic again for the third post in the row.
			if (row.size() >= 3 && null != row.get(2)) {
				if (null == row.get(2).getMediaUrl()) {
					vh.imageView3.setVisibility(View.GONE);
					vh.textView3.setVisibility(View.VISIBLE);
					vh.video3.setVisibility(View.INVISIBLE);
					

					String user = row.get(2).getUser().getFull_name();
					String content = row.get(2).getContent();
					if ("null".equals(content) || "".equals(content)) {
						if (row.get(2).getHas_link()
								&& row.get(2).getLinkPreview() != null
								&& row.get(2).getLinkPreview().getLink() != null
								&& !"".equals(row.get(2).getLinkPreview()
										.getLink())
								&& !"null".equals(row.get(2).getLinkPreview()
										.getLink())) {
							content = row.get(2).getLinkPreview().getLink();
						} else {
							content = context.getString(R.string.view_post);
						}
					}
					vh.textView3.setText(Html.fromHtml(html.replace("{0}", user)
							.replace("{1}", content)));

					vh.textView3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							listener.onItemClicked(row.get(2).getId());
						}
					});
				} else {
					vh.video3
							.setVisibility(row.get(2).getHas_video() ? View.VISIBLE
									: View.INVISIBLE);
					vh.imageView3
							.setBackgroundResource(row.get(2).getHas_video() ? 0
									: (row.get(2).getHas_gif() ? R.drawable.default_gif
											: R.drawable.default_picture));
					vh.imageView3.setVisibility(View.VISIBLE);
					vh.textView3.setVisibility(View.GONE);
					Jaqen.with(context.getApplicationContext())
							.load(row.get(2).getMediaUrl())
							.maxSize(third, third).centerCrop()
							.into(vh.imageView3);

					vh.imageView3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							listener.onItemClicked(row.get(2).getId());
						}
					});
				}
			} else {
				vh.video3.setVisibility(View.INVISIBLE);
				vh.textView3.setVisibility(View.GONE);
				vh.imageView3.setVisibility(View.INVISIBLE);
			}
		} else {
			// Each cell is blanked the same way an absent slot is blanked above.
			vh.video1.setVisibility(View.INVISIBLE);
			vh.textView1.setVisibility(View.GONE);
			vh.imageView1.setVisibility(View.INVISIBLE);

			vh.video2.setVisibility(View.INVISIBLE);
			vh.textView2.setVisibility(View.GONE);
			vh.imageView2.setVisibility(View.INVISIBLE);

			vh.video3.setVisibility(View.INVISIBLE);
			vh.textView3.setVisibility(View.GONE);
			vh.imageView3.setVisibility(View.INVISIBLE);
		}

		return rowView;
	}

	static class ViewHolder {
		ImageView imageView1;
		ImageView imageView2;
		ImageView imageView3;

		TextView textView1;
		TextView textView2;
		TextView textView3;

		View video1;
		View video2;
		View video3;
	}
}
