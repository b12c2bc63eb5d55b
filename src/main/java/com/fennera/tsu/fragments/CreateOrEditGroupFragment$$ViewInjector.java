/*
 * Binds the fragment's view fields and click handlers by looking each id up in source through
 * ButterKnife's Finder. inject must run after the layout is inflated and before the fragment reads
 * any of these fields, and reset undoes only the field assignments. Six privacy ids all route to
 * onPrivacyRadioButtonClicked and four layout ids to onLayoutRadioButtonClicked, so those handlers
 * tell the views apart by id. The two radio lists are built in a fixed order that the fragment
 * indexes into.
 */
package com.fennera.tsu.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

public class CreateOrEditGroupFragment$$ViewInjector
{
  /**
   * Looks up every id in source. A required id that is missing from the layout stops injection
   * with an error that quotes the description string, so the ids here must match the inflated
   * layout.
   */
  public static void inject(ButterKnife.Finder finder, final CreateOrEditGroupFragment target, Object source)
  {
    // The photo view is stored as a field and also made clickable, so one lookup serves both
    // roles.
    View photoView = finder.findRequiredView(source, R.id.image_photo, "field 'photoImageView' and method 'pickFromPopup'");
    target.photoImageView = ((ImageView)photoView);
    // DebouncingOnClickListener collapses rapid repeated clicks, so a double tap opens the pick
    // popup only once.
    photoView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        target.pickFromPopup(view);
      }
    });
    target.nameTextView = ((TextView)finder.findRequiredView(source, R.id.text_name, "field 'nameTextView'"));
    target.descTextView = ((TextView)finder.findRequiredView(source, R.id.text_desc, "field 'descTextView'"));
    // The public and closed containers are kept on target because updateViewWith hides them for
    // some group visibilities.
    View publicContainerView = finder.findRequiredView(source, R.id.container_public_group, "field 'publicGroupContainer' and method 'onPrivacyRadioButtonClicked'");
    target.publicGroupContainer = publicContainerView;
    publicContainerView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        target.onPrivacyRadioButtonClicked(view);
      }
    });
    View closedContainerView = finder.findRequiredView(source, R.id.container_closed_group, "field 'closedGroupContainer' and method 'onPrivacyRadioButtonClicked'");
    target.closedGroupContainer = closedContainerView;
    closedContainerView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        target.onPrivacyRadioButtonClicked(view);
      }
    });
    target.languagesSpinner = ((Spinner)finder.findRequiredView(source, R.id.spinner_languages, "field 'languagesSpinner'"));
    // The private container is looked up only for its click listener. Unlike the public and closed
    // containers, it is never stored on target.
    View privateContainerView = finder.findRequiredView(source, R.id.container_private_group, "method 'onPrivacyRadioButtonClicked'");
    privateContainerView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        target.onPrivacyRadioButtonClicked(view);
      }
    });
    // Clicks on the radio buttons themselves go to the same handler as their containers, which
    // then sets the checked state by hand.
    View publicRadioView = finder.findRequiredView(source, R.id.radio_public_group, "method 'onPrivacyRadioButtonClicked'");
    publicRadioView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        target.onPrivacyRadioButtonClicked(view);
      }
    });
    View closedRadioView = finder.findRequiredView(source, R.id.radio_closed_group, "method 'onPrivacyRadioButtonClicked'");
    closedRadioView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        target.onPrivacyRadioButtonClicked(view);
      }
    });
    View privateRadioView = finder.findRequiredView(source, R.id.radio_private_group, "method 'onPrivacyRadioButtonClicked'");
    privateRadioView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        target.onPrivacyRadioButtonClicked(view);
      }
    });
    View gridContainerView = finder.findRequiredView(source, R.id.container_grid, "method 'onLayoutRadioButtonClicked'");
    gridContainerView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        target.onLayoutRadioButtonClicked(view);
      }
    });
    View listContainerView = finder.findRequiredView(source, R.id.container_list, "method 'onLayoutRadioButtonClicked'");
    listContainerView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        target.onLayoutRadioButtonClicked(view);
      }
    });
    View gridRadioView = finder.findRequiredView(source, R.id.radio_grid_layout, "method 'onLayoutRadioButtonClicked'");
    gridRadioView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        target.onLayoutRadioButtonClicked(view);
      }
    });
    View listRadioView = finder.findRequiredView(source, R.id.radio_list_layout, "method 'onLayoutRadioButtonClicked'");
    listRadioView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        target.onLayoutRadioButtonClicked(view);
      }
    });
    // The order public, private, closed fixes indices 0, 1 and 2, which the fragment uses to read
    // and set privacy. The same views are fetched a second time here after already getting
    // listeners above.
    target.privacyRadioButtons = ButterKnife.Finder.listOf((RadioButton)finder.findRequiredView(source, R.id.radio_public_group, "privacyRadioButtons"), (RadioButton)finder.findRequiredView(source, R.id.radio_private_group, "privacyRadioButtons"), (RadioButton)finder.findRequiredView(source, R.id.radio_closed_group, "privacyRadioButtons"));
    // Index 0 is grid and index 1 is list, matching getSelectedLayout.
    target.layoutRadioButtons = ButterKnife.Finder.listOf((RadioButton)finder.findRequiredView(source, R.id.radio_grid_layout, "layoutRadioButtons"), (RadioButton)finder.findRequiredView(source, R.id.radio_list_layout, "layoutRadioButtons"));
  }

  /**
   * Drops the references to the bound views. The click listeners set by inject stay on the views
   * themselves.
   */
  public static void reset(CreateOrEditGroupFragment target)
  {
    target.photoImageView = null;
    target.nameTextView = null;
    target.descTextView = null;
    target.publicGroupContainer = null;
    target.closedGroupContainer = null;
    target.languagesSpinner = null;
    target.privacyRadioButtons = null;
    target.layoutRadioButtons = null;
  }
}
