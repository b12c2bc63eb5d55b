/*
 * Pages a fixed four-step tutorial in a ViewPager, each page built from item_tuto with an image, a
 * title and an info text. The info text has {0} replaced by the saved username or, when none is
 * stored, a placeholder handle string.
 */
package com.fennera.tsu.views.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.shared.SessionData;

public class TutoAdapter extends PagerAdapter {

    private Context context;
    private int[] urlsImage;
    private int[] infos, titles;

    public TutoAdapter(Context context, int[] infos, int[] titles, int[] urlsImage) {
        this.context = context;
        this.urlsImage = urlsImage;
        this.infos = infos;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // Fixed at four, so each of the three arrays must hold at least four resource ids or
        // instantiateItem will index past the end.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.item_tuto, null);

        ImageView imgIcon = (ImageView) v.findViewById(R.id.tuto_image);
        TextView txtInfo = (TextView) v.findViewById(R.id.tuto_info);
        TextView txtTitle = (TextView) v.findViewById(R.id.tuto_title);

        imgIcon.setImageResource(urlsImage[position]);

        String s = SessionData.getInstance(context).getPreference("username");
        if ("".equals(s)) {
            s = context.getString(R.string.yourhandle);
        }

        txtInfo.setText(context.getString(infos[position]).replace("{0}", s));
        txtTitle.setText(titles[position]);

        ((ViewPager) container).addView(v, 0);

        return v;
    }

    /**
     * Removes the same view that instantiateItem added, since the key object is that view.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
