/*
 * Handles a successful upload-URL reply by starting PostVideoService with that URL and the video
 * path read from the fragment through access$1000, then hides progress, reports success and leaves
 * the screen. The service gets both values as intent extras, so the upload continues apart from
 * this fragment.
 */
package com.fennera.tsu.fragments;

import android.content.Intent;

import com.android.volley.Response;
import com.fennera.tsu.api.model.UploadVideoAnswer;
import com.fennera.tsu.videocreator.PostVideoService;

class CreatePostFragmentNew$16 implements Response.Listener<UploadVideoAnswer> {
    final CreatePostFragmentNew fragment;

    CreatePostFragmentNew$16(CreatePostFragmentNew cpfn) {
        this.fragment = cpfn;
    }

    @Override
    public void onResponse(UploadVideoAnswer uploadVideoAnswer) {
        this.fragment.getActivity().startService(new Intent(this.fragment.getActivity(), PostVideoService.class).putExtra("upload_url", uploadVideoAnswer.getUploadUrl()).putExtra("video_path", CreatePostFragmentNew.access$1000(this.fragment)));
        this.fragment.hideProgress();
        // -1 is Activity.RESULT_OK; the result is set before onBackPressed because an activity
        // delivers its result when it finishes.
        this.fragment.getActivity().setResult(-1);
        this.fragment.getActivity().onBackPressed();
    }
}
