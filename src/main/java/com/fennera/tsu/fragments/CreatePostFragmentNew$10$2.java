/*
 * Moves the link-preview picture index held by the enclosing fragment one step back, wrapping to
 * the last entry when it drops below 0, and loads that entry's link_image_path into postImageView
 * with Jaqen. With three pictures and the index at 0, access$1210 lowers it to -1, which is below
 * 0, so access$1202 sets it to 2.
 */
package com.fennera.tsu.fragments;

import android.view.View;

import com.fennera.tsu.jaqen.Jaqen;

import org.json.JSONArray;

class CreatePostFragmentNew$10$2 implements View.OnClickListener {
    final CreatePostFragmentNew$10 parent;
    final JSONArray pictures;

    CreatePostFragmentNew$10$2(CreatePostFragmentNew$10 parent, JSONArray pictures)
    {
      this.parent = parent;
      this.pictures = pictures;
    }

    @Override
    public void onClick(View v)
    {
      CreatePostFragmentNew.access$1210(this.parent.fragment);
      if (CreatePostFragmentNew.access$1200(this.parent.fragment) < 0) {
        CreatePostFragmentNew.access$1202(this.parent.fragment, this.pictures.length() - 1);
      }
      // An entry with no path or an empty one still moves the index but keeps the previous image,
      // and nothing loads once the fragment has left its activity.
      if ((this.pictures.optJSONObject(CreatePostFragmentNew.access$1200(this.parent.fragment)).has("link_image_path")) && (!"".equals(this.pictures.optJSONObject(CreatePostFragmentNew.access$1200(this.parent.fragment)).optString("link_image_path")))
          && this.parent.fragment.getActivity() != null && this.parent.fragment.isAdded())
        Jaqen.with(this.parent.fragment.getActivity()).load(this.pictures.optJSONObject(CreatePostFragmentNew.access$1200(this.parent.fragment)).optString("link_image_path")).into(this.parent.fragment.postImageView);
    }
}
