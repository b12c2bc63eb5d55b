/*
 * Moves the link-preview picture index held by the enclosing fragment one step forward, wrapping
 * to 0 after the last entry, and loads that entry's link_image_path into postImageView with Jaqen.
 * With three pictures and the index at 2, access$1208 raises it to 3, which is above 2 (length -
 * 1), so access$1202 resets it to 0.
 */
package com.fennera.tsu.fragments;

import android.view.View;

import com.fennera.tsu.jaqen.Jaqen;

import org.json.JSONArray;

class CreatePostFragmentNew$10$1 implements View.OnClickListener {
    final CreatePostFragmentNew$10 parent;
    final JSONArray pictures;

    CreatePostFragmentNew$10$1(CreatePostFragmentNew$10 parent, JSONArray pictures)
    {
      this.parent = parent;
      this.pictures = pictures;
    }

    @Override
    public void onClick(View v)
    {
      CreatePostFragmentNew.access$1208(this.parent.fragment);
      if (CreatePostFragmentNew.access$1200(this.parent.fragment) > this.pictures.length() - 1) {
        CreatePostFragmentNew.access$1202(this.parent.fragment, 0);
      }
      // An entry with no path or an empty one still moves the index but keeps the previous image,
      // and nothing loads once the fragment has left its activity.
      if ((this.pictures.optJSONObject(CreatePostFragmentNew.access$1200(this.parent.fragment)).has("link_image_path")) && (!"".equals(this.pictures.optJSONObject(CreatePostFragmentNew.access$1200(this.parent.fragment)).optString("link_image_path")))
          && this.parent.fragment.getActivity() != null && this.parent.fragment.isAdded())
        Jaqen.with(this.parent.fragment.getActivity()).load(this.pictures.optJSONObject(CreatePostFragmentNew.access$1200(this.parent.fragment)).optString("link_image_path")).into(this.parent.fragment.postImageView);
    }
}
